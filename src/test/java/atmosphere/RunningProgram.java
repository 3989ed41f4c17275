/*
 * Starts the program once for the whole test run and gives tests a way to run a task on the render
 * thread after the states have updated, plus logs of SEVERE records and asset requests. app
 * registers a logging handler before start, then queues a frame-counting control and an asset
 * listener for the first frame, and waits five frames. onRenderThread relies on that frame counter
 * to know a frame has passed.
 */
package atmosphere;

import com.jme3.asset.AssetEventListener;
import com.jme3.asset.AssetKey;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.control.AbstractControl;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The program, started once for all the tests as main starts it, with what it logs as SEVERE and
 * the assets it asks for, in order.
 */
final class RunningProgram
{
    /**
     * Both lists are filled on the program's threads and read by the tests, so they are
     * copy-on-write lists.
     */
    static final List<LogRecord> SEVERE    = new CopyOnWriteArrayList<>();
    static final List<String>    REQUESTED = new CopyOnWriteArrayList<>();
    /**
     * Frames whose states' update has run.
     */
    private static final AtomicLong FRAMES = new AtomicLong();
    private static Prototype     app;

    private RunningProgram()
    {
    }

    /**
     * Synchronized so that two callers cannot start two programs; later calls return the same
     * instance.
     */
    static synchronized Prototype app() throws Exception
    {
        if ( app == null )
        {
            // Registered on the root logger before start, so SEVERE records from startup are kept
            // as well.
            Logger.getLogger( "" ).addHandler( new Handler()
            {
                @Override
                public void publish( LogRecord record )
                {
                    // Compares level values, so any level above SEVERE counts too.
                    if ( record.getLevel().intValue() >= Level.SEVERE.intValue() )
                    {
                        SEVERE.add( record );
                    }
                }

                @Override
                public void flush()
                {
                }

                @Override
                public void close()
                {
                }
            } );
            app = Prototype.getInstance();
            app.start();
            // Queued tasks run at the start of the first frame, before the states are initialized.
            app.enqueue( () -> app.getRootNode().addControl( new AbstractControl()
            {
                @Override
                protected void controlUpdate( float tpf )
                {
                    FRAMES.incrementAndGet();
                }

                @Override
                protected void controlRender( RenderManager rm, ViewPort vp )
                {
                }
            } ) );
            app.enqueue( () -> app.getAssetManager().addAssetEventListener( new AssetEventListener()
            {
                @Override
                public void assetLoaded( AssetKey key )
                {
                }

                @Override
                public void assetRequested( AssetKey key )
                {
                    REQUESTED.add( key.getName() );
                }

                @Override
                public void assetDependencyNotFound( AssetKey parentKey, AssetKey dependentAssetKey )
                {
                }
            } ) );
            // Five frames give the states time to initialize and run before any test reads them.
            frames( 5 );
        }
        return app;
    }

    /**
     * Runs the task at the start of a frame, once the states have updated after what came before.
     * Its result must not be null, and what it checks is asserted on the caller's thread: an error
     * there would stop the program.
     */
    static <T> T onRenderThread( Callable<T> task ) throws Exception
    {
        // Waiting one frame first lets changes made by an earlier task reach the states' update
        // before this task runs.
        frames( 1 );
        // Blocks for at most 30 s on the result; a task that throws surfaces as an
        // ExecutionException from get.
        return app().enqueue( task ).get( 30, TimeUnit.SECONDS );
    }

    private static void frames( int count ) throws InterruptedException
    {
        // The target is counted from the current frame, so frames(1) always waits for at least one
        // new frame.
        long until = FRAMES.get() + count;
        long deadline = System.currentTimeMillis() + 30000;
        while ( FRAMES.get() < until )
        {
            // After 30 s without enough frames this throws instead of waiting forever, for example
            // when the program has stopped.
            if ( System.currentTimeMillis() > deadline )
            {
                throw new IllegalStateException( "The program renders no more frames." );
            }
            Thread.sleep( 1 );
        }
    }
}
