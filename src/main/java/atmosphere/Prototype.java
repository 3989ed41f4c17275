/*
 * Lazily built singleton application that sets up the camera, a cube-mapped sky and a directional
 * sun. It then creates the planet and attaches the renderer, HUD and music states that draw on it.
 * Other classes reach assets, input, audio, camera and the GUI node through getInstance. Each
 * frame, simpleUpdate swings the sun's direction around the planet.
 */
package atmosphere;

import com.jme3.app.SimpleApplication;
import com.jme3.light.DirectionalLight;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.post.HDRRenderer;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Sphere;
import com.jme3.texture.Image;
import com.jme3.texture.TextureCubeMap;

public class Prototype
        extends SimpleApplication
{
    /**
     * The single shared instance. main and every state call getInstance, so they all see the same
     * application.
     */
    private static Prototype instance;
    private DirectionalLight sun;
    private Planet           planet;

    public static final Vector3f PLANET_POSITION = new Vector3f( 0f, 0f, 0f );
    /**
     * The HUD also reads this radius to turn camera distance into altitude.
     */
    public static final float    PLANET_RADIUS   = 200f;
    public static final Vector3f         lightPosition    = new Vector3f( 0f, 0f, -2000f );
    /**
     * From the light at (0, 0, -2000) toward the origin, which normalizes to (0, 0, 1).
     */
    public static final Vector3f         LIGHT_DIRECTION  = PLANET_POSITION.subtract( lightPosition ).normalize();
    /**
     * Sun angle in radians, starting near pi.
     */
    float                                angle       = 3.14159f;
    private HDRRenderer                  hdrRender;

    public static void main( String[] args )
    {
        Prototype app = getInstance();

        app.start();
    }

    private Prototype()
    {
    }

    public static Prototype getInstance()
    {
        if ( instance == null )
        {
            instance = new Prototype();
        }
        return instance;
    }

    @Override
    public void simpleInitApp()
    {
        rootNode.setCullHint( Spatial.CullHint.Never );
        
        // initialize 3D environment
        setupCamera();
        setupSkyBox( "blue-glow-1024" );
        setupLights();
        // initialize planet
        planet = new Planet( PLANET_RADIUS, PLANET_POSITION );
        // The planet must exist before these states are attached. The renderer also receives the
        // sun created in setupLights, so lights must be set up first.
        stateManager.attach( new PlanetRendererState( planet, sun ) );
        stateManager.attach( new PlanetUIState( planet ) );
        stateManager.attach( new JukeboxState() );
    }

    private void HDRInit()
    {
        hdrRender = new HDRRenderer( assetManager, renderer );
        hdrRender.setSamples( 0 );
        hdrRender.setMaxIterations( 0 ); // no bloom
        hdrRender.setExposure( 0.0005f );
        hdrRender.setThrottle( 0.5f );
        viewPort.addProcessor( hdrRender );
    }

    @Override
    public void simpleUpdate( float tpf )
    {
        //rotate the sun
        angle += tpf * 0.01d;
        // The y component stays at about 1.57 while x and z scale by the radius, so the sun stays
        // almost level. At angle pi, the direction is about (0, 0.0079, -1).
        sun.setDirection( new Vector3f( -FastMath.sin( angle ) * PLANET_RADIUS,
                                        FastMath.HALF_PI,
                                        FastMath.cos( angle ) * PLANET_RADIUS ).normalize() );
    }


    /**
     * Initialize lights.
     */
    public void setupLights()
    {

        sun = new DirectionalLight();
        sun.setDirection( LIGHT_DIRECTION );
        sun.setColor( ColorRGBA.White );
        rootNode.addLight( sun );
    }

    /**
     * Initialize sky box.
     */
    public void setupSkyBox( String name )
    {
        // A small sphere in the Sky bucket is drawn behind everything else, so its radius of 10
        // does not limit how far away it appears.
        Mesh sphere = new Sphere( 32, 32, 10.0f );
        sphere.setStatic();

        Spatial geometry = new Geometry( "SkyBox", sphere );
        geometry.setQueueBucket( RenderQueue.Bucket.Sky );
        geometry.setShadowMode( RenderQueue.ShadowMode.Off );

        Image cube = assetManager.loadTexture( "Textures/" + name + ".dds" ).getImage();
        TextureCubeMap cubemap = new TextureCubeMap( cube );

        Material mat = new Material( assetManager, "Common/MatDefs/Misc/Sky.j3md" );
        // With SphereMap false, Sky.j3md samples the texture as a cube map.
        mat.setBoolean( "SphereMap", false );
        mat.setTexture( "Texture", cubemap );
        mat.setVector3( "NormalScale", new Vector3f( 1, 1, 1 ) );

        geometry.setMaterial( mat );
        rootNode.attachChild( geometry );
    }

    /**
     * Initialize the camera.
     */
    public void setupCamera()
    {
        // A far plane of 20000 keeps the sky and the light position at 2000 inside the view
        // volume.
        cam.setFrustumFar( 20000.0f );
        flyCam.setMoveSpeed( 10.0f );
        farView();
    }

    public void closeView()
    {
        // At (200, 0, 200), the camera is about 282.8 from the centre, so about 82.8 above the 200
        // radius. It faces toward the light position.
        cam.setLocation( new Vector3f( PLANET_POSITION.x + 200f, PLANET_POSITION.y, PLANET_POSITION.z + 200f ) );
        cam.lookAt( lightPosition, cam.getUp() );
    }

    public void farView()
    {
        // At (400, 0, 400), the camera is about 565.7 from the centre, or about 365.7 above the
        // surface, and faces the planet centre.
        cam.setLocation( new Vector3f( PLANET_POSITION.x + 400f, PLANET_POSITION.y, PLANET_POSITION.z + 400f ) );
        cam.lookAt( PLANET_POSITION, cam.getUp() );
    }

    public void atmosphericSpeed()
    {
        flyCam.setMoveSpeed( 2f );
    }

    public void outerSpaceSpeed()
    {
        flyCam.setMoveSpeed( 10f );
    }
}
