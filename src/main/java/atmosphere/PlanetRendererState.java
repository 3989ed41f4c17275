/*
 * Draws the planet as two spheres at the planet's position, the ground at the inner radius and the
 * atmosphere at the outer, and feeds both materials the scattering values every frame. initialize
 * builds the spheres and attaches them to the prototype's root node. update then measures the
 * camera against the planet centre, switches the fly speed when the camera crosses the outer
 * radius, and copies the Planet's current values into the material parameters. cleanup detaches
 * both spheres. Because the values are pushed every frame, a change to the Planet shows on the
 * next update once updateCalculations has run.
 */
package atmosphere;

import com.jme3.app.Application;
import com.jme3.app.state.AppState;
import com.jme3.app.state.AppStateManager;
import com.jme3.light.DirectionalLight;
import com.jme3.material.Material;
import com.jme3.math.Vector3f;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Sphere;

/**
 * Draws the planet by atmospheric scattering: the ground at the planet's radius and the atmosphere
 * at its outer radius, each lit from the sun through the planet's current parameters.
 */
public class PlanetRendererState
        implements AppState
{
    private static final String GROUND_MATDEF = "MatDefs/Scattering/Ground.j3md";
    private static final String SKY_MATDEF    = "MatDefs/Scattering/Sky.j3md";
    /**
     * Used as both the zSamples and the radialSamples of each sphere.
     */
    private static final int    SPHERE_SAMPLES = 128;

    private Planet           planet;
    private DirectionalLight sun;
    private Prototype        prototype;
    private Geometry         ground;
    private Geometry         sky;
    /**
     * Starts outside, where both preset views are. Update switches it when the camera crosses the
     * outer radius.
     */
    private boolean          inAtmosphere = false;

    public PlanetRendererState( Planet planet, DirectionalLight sun )
    {
        this.planet = planet;
        this.sun = sun;
        // The prototype supplies the root node, the asset manager and the camera, and also
        // provides the two speed switches.
        prototype = Prototype.getInstance();
    }

    @Override
    public void initialize( AppStateManager stateManager, Application app )
    {
        // The geometry names matter: the tests look up the atmosphere by the name "Atmosphere".
        ground = createSphere( "Ground", planet.getInnerRadius(), GROUND_MATDEF );
        sky = createSphere( "Atmosphere", planet.getOuterRadius(), SKY_MATDEF );
        // The atmosphere is blended over the ground and the sky box, so it is drawn after them.
        sky.setQueueBucket( RenderQueue.Bucket.Transparent );
        prototype.getRootNode().attachChild( ground );
        prototype.getRootNode().attachChild( sky );
    }

    private Geometry createSphere( String name, float radius, String matDef )
    {
        Geometry geometry = new Geometry( name, new Sphere( SPHERE_SAMPLES, SPHERE_SAMPLES, radius ) );
        // Both spheres sit at the planet's position, which is also the centre that update measures
        // the camera from.
        geometry.setLocalTranslation( planet.getPosition() );
        geometry.setMaterial( new Material( prototype.getAssetManager(), matDef ) );
        return geometry;
    }

    @Override
    public boolean isInitialized()
    {
        // sky is assigned last in initialize, so a non-null sky means both spheres exist.
        return sky != null;
    }

    @Override
    public String getId()
    {
        return null;
    }

    @Override
    public void setEnabled( boolean active )
    {
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    @Override
    public void stateAttached( AppStateManager stateManager )
    {
    }

    @Override
    public void stateDetached( AppStateManager stateManager )
    {
    }

    @Override
    public void update( float tpf )
    {
        // The camera position relative to the planet centre, as a new vector each frame. Its
        // length is the camera height, e.g. 203 at (0, 0, 203) when the planet is at the origin.
        Vector3f cameraPos = prototype.getCamera().getLocation().subtract( planet.getPosition() );
        float cameraHeight = cameraPos.length();

        // The flag flips only when the inside/outside result differs from the stored value, so the
        // speed calls run once per crossing and not every frame. A height exactly equal to the
        // outer radius counts as outside.
        if ( ( cameraHeight < planet.getOuterRadius() ) != inAtmosphere )
        {
            inAtmosphere = !inAtmosphere;
            if ( inAtmosphere )
            {
                prototype.atmosphericSpeed();
            }
            else
            {
                prototype.outerSpaceSpeed();
            }
        }

        // The light's direction points from the sun, the shaders take the way toward it.
        Vector3f lightDir = sun.getDirection().negate();
        for ( Material mat : new Material[]
        {
            ground.getMaterial(), sky.getMaterial()
        } )
        {
            // Every parameter is set again each frame, so both materials always hold the Planet's
            // current derived values; those values change only after Planet.updateCalculations.
            mat.setVector3( "CameraPos", cameraPos );
            mat.setFloat( "CameraHeight", cameraHeight );
            // The square is taken here once per frame: a height of 203 gives 41209.
            mat.setFloat( "CameraHeight2", cameraHeight * cameraHeight );
            // True while the camera is at or beyond the outer radius.
            mat.setBoolean( "FromSpace", !inAtmosphere );
            mat.setVector3( "LightDir", lightDir );
            mat.setVector3( "InvWavelength", planet.getInvWavelength4() );
            mat.setFloat( "InnerRadius", planet.getInnerRadius() );
            mat.setFloat( "OuterRadius", planet.getOuterRadius() );
            mat.setFloat( "KrESun", planet.getKrESun() );
            mat.setFloat( "KmESun", planet.getKmESun() );
            mat.setFloat( "Kr4PI", planet.getKr4PI() );
            mat.setFloat( "Km4PI", planet.getKm4PI() );
            mat.setFloat( "Scale", planet.getScale() );
            mat.setFloat( "ScaleDepth", planet.getScaleDepth() );
            mat.setFloat( "ScaleOverScaleDepth", planet.getScaleOverScaleDepth() );
            mat.setFloat( "Exposure", planet.getExposure() );
            mat.setInt( "Samples", planet.getnSamples() );
        }
        // Only the sky material receives G and G2.
        sky.getMaterial().setFloat( "G", planet.getG() );
        sky.getMaterial().setFloat( "G2", planet.getG2() );
    }

    @Override
    public void render( RenderManager rm )
    {
    }

    @Override
    public void postRender()
    {
    }

    @Override
    public void cleanup()
    {
        prototype.getRootNode().detachChild( ground );
        prototype.getRootNode().detachChild( sky );
    }
}
