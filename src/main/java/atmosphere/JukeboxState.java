/*
 * Plays a list of music tracks one after another, fading each in from silence. The first track
 * starts in initialize; each frame, update raises the volume slightly and, once the current node
 * reports Stopped, builds and plays the next track through the shared Prototype singleton. Tracks
 * cycle through the list without end, and cleanup silences and drops the current node.
 */
package atmosphere;

import com.jme3.app.Application;
import com.jme3.app.state.AppState;
import com.jme3.app.state.AppStateManager;
import com.jme3.audio.AudioNode;
import com.jme3.audio.AudioSource;
import com.jme3.renderer.RenderManager;

public class JukeboxState
        implements AppState
{
    private AudioNode musicNode;
    /**
     * Asset paths played in order, wrapping back to the first after the last.
     */
    private String[] jukebox =
    {
        "Sounds/EarthChant.ogg",
        "Sounds/SpaceDrums.ogg"
    };
    /**
     * Index of the next track to play; it only grows, so callers reduce it modulo the list length.
     */
    private int songIndex = 0;

    @Override
    public void initialize( AppStateManager stateManager,
            Application app )
    {
        // Takes track 0 and leaves the index at 1. The third argument requests a streamed source.
        musicNode = new AudioNode( app.getAssetManager(),
                                   jukebox[ songIndex++ ],
                                   true );
        musicNode.setDirectional( false );
        musicNode.setLooping( false );
        musicNode.setVolume( 0f );
        app.getAudioRenderer().playSource( musicNode );
    }

    @Override
    public boolean isInitialized()
    {
        return musicNode != null;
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
        // The fade is a fixed 0.001 per frame and ignores tpf, so reaching 0.6 from zero takes
        // about 600 frames whatever the frame rate.
        float v = musicNode.getVolume();

        if ( v < 0.6f )
        {
            musicNode.setVolume( v + 0.001f );
        }
        if ( musicNode.getStatus() == AudioSource.Status.Stopped )
        {
            // With two tracks the index goes 1, 2, 3, so the tracks play as 0, 1, 0, 1 and so on.
            musicNode = new AudioNode(
                    Prototype.getInstance().getAssetManager(),
                    jukebox[songIndex++ % jukebox.length],
                    true );
            musicNode.setVolume( 0f );
            Prototype.getInstance().getAudioRenderer().playSource( musicNode );
        }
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
        musicNode.setVolume( 0f );
        musicNode.stop();
        // Clearing the node makes isInitialized report false again.
        musicNode = null;
    }
}
