/*
 * Holds the scattering parameters of one planet and turns them into the values its shaders take.
 * The constructor fixes both radii and the position, then computes the derived fields once. The
 * setters only store a parameter, so a caller must call updateCalculations afterwards; until then
 * the derived getters return values from the old parameters. The getters hand out the live
 * vectors, so a change made through getWavelength also waits for updateCalculations before it
 * reaches invWavelength4.
 */
package atmosphere;

import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

/**
 * Parameters of the vertex-based atmospheric scattering model of O'Neil (GPU Gems 2, chapter 16),
 * and the values derived from them that the shaders take.
 */
public class Planet
{
    /**
     * Both radii are set only by the constructor; no setter changes them afterwards.
     */
    private float    innerRadius;
    private float    outerRadius;
    private Vector3f position;
    private float    scaleDepth = 0.25f;
    private float    Kr         = 0.0025f;
    private float    Km         = 0.0010f;
    private float    ESun       = 20f;
    private float    g          = -0.990f;
    /**
     * Wavelengths in micrometres: x red, y green, z blue.
     */
    private Vector3f wavelength = new Vector3f( 0.650f, 0.570f, 0.475f );
    private int      nSamples   = 3;
    private float    exposure   = 2f;

    // Derived values, refreshed by updateCalculations.
    private Vector3f invWavelength4 = new Vector3f();
    private float    KrESun;
    private float    KmESun;
    private float    Kr4PI;
    private float    Km4PI;
    private float    g2;
    private float    scale;
    private float    scaleOverScaleDepth;

    /**
     * The radius must be positive: with zero, outerRadius - innerRadius is zero and scale becomes
     * infinite.
     */
    public Planet( float radius, Vector3f position )
    {
        innerRadius = radius;
        // The atmosphere is 2.5% of the radius thick.
        outerRadius = radius * 1.025f;
        this.position = position;
        updateCalculations();
    }

    /**
     * Recomputes what the shaders take from the current parameters.
     */
    public void updateCalculations()
    {
        // Each channel is 1 / wavelength^4, so shorter wavelengths weigh more: red 0.650 gives
        // about 5.60, while blue 0.475 gives about 19.6.
        invWavelength4.set( 1f / FastMath.pow( wavelength.x, 4f ),
                            1f / FastMath.pow( wavelength.y, 4f ),
                            1f / FastMath.pow( wavelength.z, 4f ) );
        KrESun = Kr * ESun;
        KmESun = Km * ESun;
        // With the defaults, Kr4PI is 0.0025 × 4π ≈ 0.0314 and KrESun is 0.0025 × 20 = 0.05.
        Kr4PI = Kr * 4f * FastMath.PI;
        Km4PI = Km * 4f * FastMath.PI;
        g2 = g * g;
        // With a radius of 200, scale is 1 / 5 = 0.2 and scaleOverScaleDepth is 0.2 / 0.25 = 0.8.
        scale = 1f / ( outerRadius - innerRadius );
        scaleOverScaleDepth = scale / scaleDepth;
    }

    public float getInnerRadius()
    {
        return innerRadius;
    }

    public float getOuterRadius()
    {
        return outerRadius;
    }

    public Vector3f getPosition()
    {
        return position;
    }

    public float getScaleDepth()
    {
        return scaleDepth;
    }

    public float getKr()
    {
        return Kr;
    }

    /**
     * Like every setter here, this only stores the value; KrESun and Kr4PI keep their old values
     * until updateCalculations runs.
     */
    public void setKr( float Kr )
    {
        this.Kr = Kr;
    }

    public float getKm()
    {
        return Km;
    }

    public void setKm( float Km )
    {
        this.Km = Km;
    }

    public float getESun()
    {
        return ESun;
    }

    public void setESun( float ESun )
    {
        this.ESun = ESun;
    }

    public float getG()
    {
        return g;
    }

    public void setG( float g )
    {
        this.g = g;
    }

    public Vector3f getWavelength()
    {
        return wavelength;
    }

    /**
     * Changes the shared wavelength vector in place; a holder of getWavelength's result sees the
     * change at once, but invWavelength4 sees it only after updateCalculations.
     */
    public void setRed( float red )
    {
        wavelength.x = red;
    }

    public void setGreen( float green )
    {
        wavelength.y = green;
    }

    public void setBlue( float blue )
    {
        wavelength.z = blue;
    }

    public int getnSamples()
    {
        return nSamples;
    }

    public void setSamples( int nSamples )
    {
        this.nSamples = nSamples;
    }

    public float getExposure()
    {
        return exposure;
    }

    public void setExposure( float exposure )
    {
        this.exposure = exposure;
    }

    /**
     * Returns the field itself, which updateCalculations overwrites in place with set, so a holder
     * of this vector sees each refresh.
     */
    public Vector3f getInvWavelength4()
    {
        return invWavelength4;
    }

    public float getKrESun()
    {
        return KrESun;
    }

    public float getKmESun()
    {
        return KmESun;
    }

    public float getKr4PI()
    {
        return Kr4PI;
    }

    public float getKm4PI()
    {
        return Km4PI;
    }

    public float getG2()
    {
        return g2;
    }

    public float getScale()
    {
        return scale;
    }

    public float getScaleOverScaleDepth()
    {
        return scaleOverScaleDepth;
    }
}
