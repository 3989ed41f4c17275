/*
 * Checks the UI keys in two ways. First, on a Planet and PlanetUIState made directly with no
 * running program, where a key acts at once on the Planet and its derived values. Then on the
 * running program, where the view keys move the camera and the HUD's BitmapText lines show the
 * result.
 */
package atmosphere;

import com.jme3.font.BitmapText;
import com.jme3.scene.Spatial;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class PlanetUIStateTest
{
    @Test
    public void keysStepTheParametersAndWhatTheShadersTake()
    {
        Planet planet = new Planet( Prototype.PLANET_RADIUS, Prototype.PLANET_POSITION );
        PlanetUIState ui = new PlanetUIState( planet );

        // SHIFT is held and CTRL is pressed once with no release, so the ESun step is ten times
        // 0.1 downward: 20 − 1 = 19. KrESun then becomes 19 × 0.0025 = 0.0475.
        ui.onAction( "[SHIFT] decreases value", true, 0f );
        ui.onAction( "[CTRL] stepx10", true, 0f );
        ui.onAction( "ESun", true, 0f );
        assertEquals( 19f, planet.getESun(), 1e-4f );
        assertEquals( 19f * 0.0025f, planet.getKrESun(), 1e-6f );

        // SHIFT is released while CTRL stays in effect, so Samples goes from 3 + 10 to 13.
        ui.onAction( "[SHIFT] decreases value", false, 0f );
        ui.onAction( "Samples", true, 0f );
        assertEquals( 13, planet.getnSamples() );

        // Red goes from 0.65 + 0.01 to 0.66, and the derived value follows at once: 1 / 0.66^4 ≈
        // 5.27.
        ui.onAction( "Red", true, 0f );
        assertEquals( 1f / (float) Math.pow( 0.66, 4 ), planet.getInvWavelength4().x, 1e-3f );
    }

    @Test
    public void viewKeysMoveTheCameraAndTheHudShowsItWithTheParameters() throws Exception
    {
        Prototype app = RunningProgram.app();
        PlanetUIState ui = RunningProgram.onRenderThread(
                () -> app.getStateManager().getState( PlanetUIState.class ) );

        press( ui, "[HOME] Close view" );
        assertTrue( hud( app ).contains( "Height: 82.84" ), hud( app ).toString() );
        press( ui, "[END] Far view" );
        List<String> hud = hud( app );
        // 365.69 matches the distance of (400, 0, 400) from the origin, 565.69, less a radius of
        // 200.
        assertTrue( hud.containsAll( List.of( "XYZ: (400 : 0 : 400)", "Height: 365.69", "Samples[P]: 3",
                                              "Red[R]: 0.65", "Exposure[X]: 2" ) ), hud.toString() );
    }

    private static void press( PlanetUIState ui, String key ) throws Exception
    {
        RunningProgram.onRenderThread( () ->
        {
            ui.onAction( key, true, 0f );
            return true;
        } );
    }

    /**
     * Only BitmapText children of the GUI node count, and their order is not checked.
     */
    private static List<String> hud( Prototype app ) throws Exception
    {
        return RunningProgram.onRenderThread( () ->
        {
            List<String> texts = new ArrayList<>();
            for ( Spatial child : app.getGuiNode().getChildren() )
            {
                if ( child instanceof BitmapText )
                {
                    texts.add( ( (BitmapText) child ).getText() );
                }
            }
            return texts;
        } );
    }
}
