/*
 * Checks on the running program that the jukebox plays EarthChant, then SpaceDrums, then
 * EarthChant again, with each new track starting near zero volume and SpaceDrums growing louder.
 * The test polls the jukebox's music node, one frame per look, and pairs each new node with the
 * latest sound asset requested.
 */
package atmosphere;

import com.jme3.audio.AudioNode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class JukeboxStateTest
{
    @Test
    public void tracksFollowEachOtherEachFadingInFromSilence() throws Exception
    {
        Prototype app = RunningProgram.app();
        JukeboxState jukebox = RunningProgram.onRenderThread(
                () -> app.getStateManager().getState( JukeboxState.class ) );
        // musicNode is private, so reflection opens it for reading.
        Field musicNode = JukeboxState.class.getDeclaredField( "musicNode" );
        musicNode.setAccessible( true );

        // The placeholder tracks last 3 s each. Watch each new node from its first frame until
        // SpaceDrums has started and EarthChant has come again after it.
        List<String> started = new ArrayList<>();
        List<Float> spaceDrumsVolumes = new ArrayList<>();
        // The node present at the start is not counted; only later changes are recorded.
        Object seen = RunningProgram.onRenderThread( () -> musicNode.get( jukebox ) );
        long deadline = System.currentTimeMillis() + 30000;
        // The loop ends after two recorded starts or after 30 s, whichever comes first.
        while ( started.size() < 2 && System.currentTimeMillis() < deadline )
        {
            AudioNode node = RunningProgram.onRenderThread( () -> (AudioNode) musicNode.get( jukebox ) );
            List<String> sounds = sounds();
            // The newest requested sound is taken as the track the new node plays; this throws an
            // index error if no sound has been requested yet.
            String track = sounds.get( sounds.size() - 1 );
            if ( node != seen )
            {
                seen = node;
                // Changes before SpaceDrums are skipped, so the first entry is always SpaceDrums
                // and the second is the next track after it.
                if ( !started.isEmpty() || track.endsWith( "SpaceDrums.ogg" ) )
                {
                    // A frame or two may pass between two looks: 0.001 a frame.
                    started.add( track + ( node.getVolume() < 0.005f ? " from silence" : " loud" ) );
                }
            }
            else if ( started.size() == 1 )
            {
                // Volumes are sampled while SpaceDrums is still the current node.
                spaceDrumsVolumes.add( node.getVolume() );
            }
        }
        assertEquals( List.of( "Sounds/SpaceDrums.ogg from silence", "Sounds/EarthChant.ogg from silence" ),
                      started );
        // A last sample louder than the first shows the fade-in.
        assertTrue( spaceDrumsVolumes.get( spaceDrumsVolumes.size() - 1 ) > spaceDrumsVolumes.get( 0 ) );
        // The request log keeps its order, so the first three sound requests must be exactly
        // these.
        assertEquals( List.of( "Sounds/EarthChant.ogg", "Sounds/SpaceDrums.ogg", "Sounds/EarthChant.ogg" ),
                      sounds().subList( 0, 3 ) );
    }

    private static List<String> sounds()
    {
        List<String> sounds = new ArrayList<>();
        for ( String name : RunningProgram.REQUESTED )
        {
            if ( name.startsWith( "Sounds/" ) )
            {
                sounds.add( name );
            }
        }
        return sounds;
    }
}
