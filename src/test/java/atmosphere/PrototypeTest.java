/*
 * Checks that starting the program attaches and initializes the renderer, UI and jukebox states,
 * puts a child named SkyBox under the root node, and logs nothing at SEVERE. The program is shared
 * by all tests, so the SEVERE list also holds anything logged while earlier tests ran.
 */
package atmosphere;

import com.jme3.app.state.AppState;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class PrototypeTest
{
    @Test
    public void startAttachesTheStatesAndTheSkyBox() throws Exception
    {
        Prototype app = RunningProgram.app();

        List<AppState> states = RunningProgram.onRenderThread( () -> Arrays.asList(
                app.getStateManager().getState( PlanetRendererState.class ),
                app.getStateManager().getState( PlanetUIState.class ),
                app.getStateManager().getState( JukeboxState.class ) ) );
        for ( AppState state : states )
        {
            assertNotNull( state );
            // The assertion message names the state that failed.
            assertTrue( state.isInitialized(), state.getClass().getSimpleName() );
        }
        assertTrue( RunningProgram.onRenderThread( () -> app.getRootNode().getChild( "SkyBox" ) != null ) );
        assertEquals( List.of(), RunningProgram.SEVERE );
    }
}
