/*
 * Drives the running program and reads the atmosphere material's parameters. It checks that the
 * renderer follows the camera, the far-view and ESun keys, and the sun's direction. Each
 * onRenderThread call first waits a frame, so the values read there have already passed through
 * the renderer's update.
 */
package atmosphere;

import com.jme3.light.DirectionalLight;
import com.jme3.material.Material;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class PlanetRendererStateTest
{
    @Test
    public void scatteringFollowsTheCameraTheKeysAndTheSun() throws Exception
    {
        Prototype app = RunningProgram.app();
        Material sky = RunningProgram.onRenderThread(
                () -> ( (Geometry) app.getRootNode().getChild( "Atmosphere" ) ).getMaterial() );
        PlanetUIState ui = RunningProgram.onRenderThread(
                () -> app.getStateManager().getState( PlanetUIState.class ) );

        // Inside the outer radius (205) the ray starts at the camera and the fly camera slows down.
        RunningProgram.onRenderThread( () ->
        {
            app.getCamera().setLocation( new Vector3f( 0f, 0f, 203f ) );
            return true;
        } );
        // 203 lies inside 205, so FromSpace is false and the height equals the camera's distance
        // of 203. The move speed is expected to be 2 inside and 10 outside.
        assertEquals( List.of( false, 203f, 2f ), RunningProgram.onRenderThread( () -> List.of(
                sky.getParam( "FromSpace" ).getValue(), sky.getParam( "CameraHeight" ).getValue(),
                app.getFlyByCamera().getMoveSpeed() ) ) );

        // KrESun is read in the same task as the key press, before any update pushes the new
        // value, so it holds the value from before the press.
        float KrESun = RunningProgram.onRenderThread( () ->
        {
            ui.onAction( "[END] Far view", true, 0f );
            ui.onAction( "ESun", true, 0f );
            return (Float) sky.getParam( "KrESun" ).getValue();
        } );
        assertEquals( List.of( true, 10f ), RunningProgram.onRenderThread( () -> List.of(
                sky.getParam( "FromSpace" ).getValue(), app.getFlyByCamera().getMoveSpeed() ) ) );
        // One press adds 0.1 to ESun, so Kr * ESun grows by 0.1 * 0.0025.
        assertEquals( KrESun + 0.00025f,
                      (Float) RunningProgram.onRenderThread( () -> sky.getParam( "KrESun" ).getValue() ), 1e-6f );

        // The first local light on the root node is taken as the sun; clone keeps the vector as
        // read in this frame.
        Vector3f[] light = RunningProgram.onRenderThread( () -> new Vector3f[]
        {
            ( (DirectionalLight) app.getRootNode().getLocalLightList().get( 0 ) ).getDirection().negate(),
            ( (Vector3f) sky.getParam( "LightDir" ).getValue() ).clone()
        } );
        assertTrue( light[ 0 ].distance( light[ 1 ] ) < 1e-3f, light[ 1 ] + " is not toward " + light[ 0 ] );
    }
}
