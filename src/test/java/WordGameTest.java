import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Keypad;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The word game, started as the phone starts it and played through its screens.
 */
public class WordGameTest {
    private static Dictionary d;

    @BeforeClass
    public static void startPhone(){
        Headless.main(new String[]{"--appclassloader", "system", "Dictionary"});
        d=(Dictionary)MIDletBridge.getCurrentMIDlet();
    }

    @Before
    public void openGameMenu(){
        d.registered=false;
        d.menuScreen();
        Keypad.select((List)screen("Dictionary"), "Word Game");
    }

    @Test
    public void wordGameShowsItsThreeModes(){
        List menu=(List)screen("Select");
        assertEquals(3, menu.size());
        assertEquals("Fill In Gaps", menu.getString(0));
        assertEquals("Making Word", menu.getString(1));
        assertEquals("Mind Test", menu.getString(2));
    }

    /** Waits until the phone shows a screen with this title. */
    static Displayable screen(final String title){
        until(() -> d.display.getCurrent()!=null&&title.equals(d.display.getCurrent().getTitle()));
        return d.display.getCurrent();
    }

    /** Waits up to 20 seconds for the condition. */
    static void until(BooleanSupplier condition){
        long end=System.currentTimeMillis()+20000;
        while(!condition.getAsBoolean()){
            assertTrue("timed out", System.currentTimeMillis()<end);
            try{
                Thread.sleep(50);
            }catch(InterruptedException e){
                throw new AssertionError(e);
            }
        }
    }
}
