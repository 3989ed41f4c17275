/*
 * Shows a text overlay of the camera position, altitude and the planet's scattering parameters,
 * and maps keys that step those parameters up or down. initialize registers the key mappings, then
 * builds the labels and stacks them from the top of the screen. update rewrites the label text
 * from the camera and Planet getters every frame. onAction holds shift and ctrl as modifiers in
 * the sign and multiplier fields and applies them to the next parameter key press, then asks the
 * planet to recompute.
 */
package atmosphere;

import com.jme3.app.Application;
import com.jme3.app.state.AppState;
import com.jme3.app.state.AppStateManager;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.input.KeyInput;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.controls.Trigger;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.renderer.RenderManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class PlanetUIState
        implements AppState, ActionListener
{
    /**
     * Each constant is both the label prefix and, for the adjustable ones, the input mapping name.
     * onAction relies on this to match events.
     */
    private static final String UI_XYZ    = "XYZ";
    private static final String UI_HEIGHT = "Height";
    private static final String UI_SAMPLES           = "Samples";
    private static final String UI_KR                = "Kr";
    private static final String UI_KM                = "Km";
    private static final String UI_ESUN              = "ESun";
    private static final String UI_G                 = "G";
    private static final String UI_RED               = "Red";
    private static final String UI_GREEN             = "Green";
    private static final String UI_BLUE              = "Blue";
    private static final String UI_EXPOSURE          = "Exposure";
    /**
     * The last four constants are fixed help lines, never rewritten by update.
     */
    private static final String UI_SHIFT             = "[SHIFT] decreases value";
    private static final String UI_CTRL              = "[CTRL] stepx10";
    private static final String UI_NEAR              = "[HOME] Close view";
    private static final String UI_FAR               = "[END] Far view";

    private static final String FONT = "Interface/Fonts/Console.fnt";
    private BitmapFont font;
    private BitmapText xyz;
    private BitmapText height;
    private BitmapText samples;
    private BitmapText Kr;
    private BitmapText Km;
    private BitmapText ESun;
    private BitmapText G;
    private BitmapText wRed;
    private BitmapText wGreen;
    private BitmapText wBlue;
    private BitmapText exposure;
    private BitmapText shift;
    private BitmapText ctrl;
    private BitmapText near;
    private BitmapText far;
    private Prototype  prototype;
    private Planet     planet;
    private NumberFormat format4;
    private NumberFormat format2;
    /**
     * Set to -1 while a shift key is held, so each step subtracts instead of adding.
     */
    private float        sign = 1;
    /**
     * Set to 10 while a ctrl key is held, so each step is ten times larger.
     */
    private float        multiplier = 1;

    public PlanetUIState( Planet planet )
    {
        // Parameters are shown with up to 4 decimals and positions with up to 2. For example,
        // 0.00025 prints in full, while 12.3456 prints as 12.35.
        format4 = new DecimalFormat();
        format4.setMaximumFractionDigits( 4 );
        format2 = new DecimalFormat();
        format2.setMaximumFractionDigits( 2 );
        this.planet = planet;
        prototype = Prototype.getInstance();
    }

    public void setupHUD()
    {
        font = prototype.getAssetManager().loadFont( FONT );
        xyz = new BitmapText( font, false );
        height = new BitmapText( font, false );
        ESun = new BitmapText( font, false );
        G = new BitmapText( font, false );
        Km = new BitmapText( font, false );
        Kr = new BitmapText( font, false );
        samples = new BitmapText( font, false );
        wBlue = new BitmapText( font, false );
        wGreen = new BitmapText( font, false );
        wRed = new BitmapText( font, false );
        exposure = new BitmapText( font, false );
        shift = new BitmapText( font, false );
        ctrl = new BitmapText( font, false );
        near = new BitmapText( font, false );
        far = new BitmapText( font, false );

        xyz.setColor( ColorRGBA.Gray );
        height.setColor( ColorRGBA.Gray );
        shift.setColor( ColorRGBA.Gray );
        ctrl.setColor( ColorRGBA.Gray );
        near.setColor( ColorRGBA.Gray );
        far.setColor( ColorRGBA.Gray );

        // Counts how many text rows fit on screen. For example, a 600-pixel-high camera and a
        // 16-pixel line give 37, so the first label sits at y 592 and each later label sits one
        // line lower.
        int maxrows = prototype.getCamera().getHeight() / Math.round( xyz.getLineHeight() );

        loadText( xyz, UI_XYZ, font, 0f, maxrows--, 0f );
        loadText( height, UI_HEIGHT, font, 0f, maxrows--, 0f );
        loadText( ESun, UI_ESUN, font, 0f, maxrows--, 0f );
        loadText( G, UI_G, font, 0f, maxrows--, 0f );
        loadText( Kr, UI_KR, font, 0f, maxrows--, 0f );
        loadText( Km, UI_KM, font, 0f, maxrows--, 0f );
        loadText( wRed, UI_RED, font, 0f, maxrows--, 0f );
        loadText( wGreen, UI_GREEN, font, 0f, maxrows--, 0f );
        loadText( wBlue, UI_BLUE, font, 0f, maxrows--, 0f );
        loadText( samples, UI_SAMPLES, font, 0f, maxrows--, 0f );
        loadText( exposure, UI_EXPOSURE, font, 0f, maxrows--, 0f );
        loadText( shift, UI_SHIFT, font, 0f, maxrows--, 0f );
        loadText( ctrl, UI_CTRL, font, 0f, maxrows--, 0f );
        loadText( near, UI_NEAR, font, 0f, maxrows--, 0f );
        loadText( far, UI_FAR, font, 0f, maxrows--, 0f );
        
    }

    /**
     * Places the label at a multiple of its own line size. With x fixed at 0, every label is flush
     * with the left edge, and y is a row index counted up from the bottom.
     */
    private void loadText( BitmapText txt, String text, BitmapFont font, float x, float y, float z )
    {
        // The size must be set before the translation, because getLineHeight depends on it.
        txt.setSize( font.getCharSet().getRenderedSize() );
        txt.setLocalTranslation( txt.getLineWidth() * x, txt.getLineHeight() * y, z );
        txt.setText( text );
        prototype.getGuiNode().attachChild( txt );
    }

    @Override
    public void update( float tpf )
    {
        Vector3f loc = prototype.getCamera().getLocation();

        String x = format2.format( loc.x );
        String y = format2.format( loc.y );
        String z = format2.format( loc.z );
        xyz.setText( UI_XYZ + ": (" + x + " : " + y + " : " + z + ")" );
        // Altitude is the camera's distance from the origin minus the radius, so it holds only
        // while the planet sits at the origin. From the far view (400, 0, 400) it reads about
        // 565.69 - 200 = 365.69.
        height.setText( UI_HEIGHT + ": " + format2.format( loc.length() - Prototype.PLANET_RADIUS ) );
        ESun.setText( UI_ESUN + "[E]: " + format4.format( planet.getESun() ) );
        G.setText( UI_G + "[H]: " + format4.format( planet.getG() ) );
        Km.setText( UI_KM + "[M]: " + format4.format( planet.getKm() ) );
        Kr.setText( UI_KR + "[Y]: " + format4.format( planet.getKr() ) );
        samples.setText( UI_SAMPLES + "[P]: " + planet.getnSamples() );
        wRed.setText( UI_RED + "[R]: " + format4.format( planet.getWavelength().x ) );
        wGreen.setText( UI_GREEN + "[G]: " + format4.format( planet.getWavelength().y ) );
        wBlue.setText( UI_BLUE + "[B]: " + format4.format( planet.getWavelength().z ) );
        exposure.setText( UI_EXPOSURE + "[X]: " + format2.format( planet.getExposure() ) );
    }

    private void setupKeys()
    {
        // Each parameter gets one key, named in brackets on its label. Shift and ctrl map both
        // left and right keys.
        prototype.getInputManager().addMapping( UI_ESUN, new Trigger[]
        {
            new KeyTrigger( KeyInput.KEY_E )
        } );
        prototype.getInputManager().addMapping( UI_G, new Trigger[]
        {
            new KeyTrigger( KeyInput.KEY_H )
        } );
        prototype.getInputManager().addMapping( UI_KM, new Trigger[]
        {
            new KeyTrigger( KeyInput.KEY_M )
        } );
        prototype.getInputManager().addMapping( UI_KR, new Trigger[]
        {
            new KeyTrigger( KeyInput.KEY_Y )
        } );
        prototype.getInputManager().addMapping( UI_SAMPLES, new Trigger[]
        {
            new KeyTrigger( KeyInput.KEY_P )
        } );
        prototype.getInputManager().addMapping( UI_RED, new Trigger[]
        {
            new KeyTrigger( KeyInput.KEY_R )
        } );
        prototype.getInputManager().addMapping( UI_GREEN, new Trigger[]
        {
            new KeyTrigger( KeyInput.KEY_G )
        } );
        prototype.getInputManager().addMapping( UI_BLUE, new Trigger[]
        {
            new KeyTrigger( KeyInput.KEY_B )
        } );
        prototype.getInputManager().addMapping( UI_EXPOSURE, new Trigger[]
        {
            new KeyTrigger( KeyInput.KEY_X )
        } );
        prototype.getInputManager().addMapping( UI_SHIFT, new Trigger[]
        {
            new KeyTrigger( KeyInput.KEY_LSHIFT ),
            new KeyTrigger( KeyInput.KEY_RSHIFT )
        } );
        prototype.getInputManager().addMapping( UI_CTRL, new Trigger[]
        {
            new KeyTrigger( KeyInput.KEY_LCONTROL ),
            new KeyTrigger( KeyInput.KEY_RCONTROL )
        } );
        prototype.getInputManager().addMapping( UI_NEAR, new Trigger[]
        {
            new KeyTrigger( KeyInput.KEY_HOME )
        } );
        prototype.getInputManager().addMapping( UI_FAR, new Trigger[]
        {
            new KeyTrigger( KeyInput.KEY_END )
        } );
        
        // The listener gets both press and release events, which onAction needs in order to track
        // whether the modifiers are held.
        prototype.getInputManager().addListener( this, UI_ESUN, UI_G, UI_KM, UI_KR, UI_SAMPLES,
                                                 UI_RED, UI_GREEN, UI_BLUE, UI_EXPOSURE,
                                                 UI_SHIFT, UI_CTRL, UI_NEAR, UI_FAR );
    }

    @Override
    public void onAction( String name, boolean value, float tpf )
    {
        // Modifier state follows press and release. Releasing either shift key resets sign to 1,
        // even if the other one is still held.
        if ( name.equals( UI_SHIFT ) )
        {
            if ( value )
            {
                sign = -1;
            }
            else
            {
                sign = 1;
            }
        }
        if ( name.equals( UI_CTRL ) )
        {
            if ( value )
            {
                multiplier = 10f;
            }
            else
            {
                multiplier = 1f;
            }
        }
        // Parameter steps happen only on press, not release. With shift and ctrl held, ESun
        // changes by -1 * 0.1 * 10 = -1.0.
        if ( name.equals( UI_ESUN ) && value )
        {
            planet.setESun( planet.getESun() + ( sign * 0.1f * multiplier ) );
        }
        else if ( name.equals( UI_G ) && value )
        {
            planet.setG( planet.getG() + ( sign * 0.0001f * multiplier ) );
        }
        else if ( name.equals( UI_KM ) && value )
        {
            planet.setKm( planet.getKm() + ( sign * 0.00001f * multiplier ) );
        }
        else if ( name.equals( UI_KR ) && value )
        {
            planet.setKr( planet.getKr() + ( sign * 0.00001f * multiplier ) );
        }
        else if ( name.equals( UI_RED ) && value )
        {
            planet.setRed( planet.getWavelength().x + ( sign * 0.001f * multiplier ) );
        }
        else if ( name.equals( UI_GREEN ) && value )
        {
            planet.setGreen( planet.getWavelength().y + ( sign * 0.001f * multiplier ) );
        }
        else if ( name.equals( UI_BLUE ) && value )
        {
            planet.setBlue( planet.getWavelength().z + ( sign * 0.001f * multiplier ) );
        }
        else if ( name.equals( UI_SAMPLES ) && value )
        {
            // Sample count moves in whole steps of plus or minus 1, or plus or minus 10 with ctrl
            // held.
            planet.setSamples( planet.getnSamples() + (int) sign * (int) multiplier );
        }
        else if ( name.equals( UI_EXPOSURE ) && value )
        {
            planet.setExposure( planet.getExposure() + ( sign * 0.01f * multiplier ) );
        }
        else if ( name.equals( UI_NEAR ) && value )
        {
            prototype.closeView();
        }
        else if ( name.equals( UI_FAR ) && value )
        {
            prototype.farView();
        }
        // Runs after every event this listener receives, including modifier changes and key
        // releases, so the planet recomputes even when nothing changed.
        planet.updateCalculations();
    }

    @Override
    public void initialize( AppStateManager stateManager, Application app )
    {
        setupKeys();
        setupHUD();
        // The constructor accepts null, so a missing planet is rejected here, after the keys and
        // labels are already registered.
        if ( planet == null )
        {
            throw new IllegalStateException( "Planet cannot be NULL." );
        }
    }

    @Override
    public boolean isInitialized()
    {
        // The font is loaded only in setupHUD, so this turns true once initialize has run.
        return font != null;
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
        prototype.getInputManager().removeListener( this );
        // Detaches all fifteen labels from the GUI node that loadText attached them to.
        for ( BitmapText txt : new BitmapText[]
        {
            xyz, height, ESun, G, Kr, Km, wRed, wGreen, wBlue, samples, exposure, shift, ctrl, near,
            far
        } )
        {
            txt.removeFromParent();
        }
    }

}
