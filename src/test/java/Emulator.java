import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: runs the MIDlet in MicroEmulator inside the test JVM, the way
 * org.microemu.app.Headless does, and presses keys on its canvas as a player would.
 */
final class Emulator
{
    /**
     * The soft key codes match the -6 and -7 that DisplayCanvas keeps from acting as game actions.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    private static Common common;
    private static NoUiDisplayComponent displayComponent;

    /** Starts the MIDlet; the extra arguments go before the MIDlet class (e.g. --propertiesjad). */
    static Chicktris start(String... extra) throws Exception
    {
        // The emulator is set up once per JVM. Later starts reuse it, along with the first call's
        // extra arguments.
        if (common == null)
        {
            displayComponent = new NoUiDisplayComponent();
            final J2SEInputMethod inputMethod = new J2SEInputMethod();
            final J2SEFontManager fontManager = new J2SEFontManager();
            EmulatorContext context = new EmulatorContext()
            {
                private final J2SEDeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                public DisplayComponent getDisplayComponent() { return displayComponent; }
                public InputMethod getDeviceInputMethod() { return inputMethod; }
                public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
                public FontManager getDeviceFontManager() { return fontManager; }
                public InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
                public boolean platformRequest(String url) { return false; }
            };
            common = new Common(context);
            // With in-memory record stores, saved data survives a restart inside the JVM and is
            // gone when the JVM ends. pixel and count assume the 240x320 size.
            List params = new ArrayList(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320", "--appclassloader", "system"));
            params.addAll(Arrays.asList(extra));
            params.add("Chicktris");
            common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        }
        // Cleared so that the wait below cannot succeed on the previous MIDlet.
        Chicktris.instance = null;
        common.initMIDlet(true);
        // canvas is assigned inside the condition, once the new MIDlet has a current displayable.
        waitFor("the MIDlet to start", () -> Chicktris.instance != null
                && (canvas = (DisplayCanvas) Display.getDisplay(Chicktris.instance).getCurrent()) != null);
        return Chicktris.instance;
    }

    /** Starts the MIDlet and waits until its first paint has loaded the fonts, texts and settings. */
    static void startLoaded() throws Exception
    {
        start();
        // loadResources assigns menuScreen last, so once it is present loading has finished.
        waitFor("the resources", () -> menu() != null);
    }

    /**
     * A restart in the same JVM: the record stores stay, and the statics that a new process would
     * start with are set back to their first values.
     */
    static Chicktris restart() throws Exception
    {
        set(DisplayCanvas.class, null, "state", 4);
        set(MainMenuScreen.class, null, "state", (byte) 20);
        // Together with the two fields set above, these bring back the intro and language choice
        // of a first run.
        MainMenuScreen.introDone = false;
        MainMenuScreen.setLanguageChosen(false);
        return start();
    }

    private static DisplayCanvas canvas;

    /** The game's canvas, as the started MIDlet made it current. */
    static DisplayCanvas canvas()
    {
        return canvas;
    }

    /** Presses and releases a key, then lets the game loop handle it. */
    static void press(int... keys) throws Exception
    {
        for (int key : keys)
        {
            hold(key);
            release(key);
        }
    }

    static void hold(int key) throws Exception
    {
        canvas().keyPressed(key);
        // Two frames of 120 ms cover at least two loop passes, so the key is handled before the
        // next one is sent.
        frames(2);
    }

    static void release(int key) throws Exception
    {
        canvas().keyReleased(key);
        frames(2);
    }

    /** Lets the game loop run n passes (at least 100 ms each). */
    static void frames(int n) throws InterruptedException
    {
        // 120 ms per pass leaves a margin over the loop's minimum of 100 ms.
        Thread.sleep(120L * n);
    }

    interface Condition { boolean holds() throws Exception; }

    static void waitFor(String what, Condition c) throws Exception
    {
        // Polls every 20 ms for up to 15 seconds.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20))
            if (c.holds()) return;
        throw new AssertionError("timed out waiting for " + what);
    }

    /** From a fresh start: past the logo and splash, the language (first run) and the sound question. */
    static void toMainMenu() throws Exception
    {
        waitFor("the intro", () -> MainMenuScreen.introDone);
        frames(2);
        // State 21 is the language choice, which appears only on a first run. FIRE takes the
        // highlighted language.
        if (menuState() == 21) press(FIRE);
        // SOFT_RIGHT answers no to the sound question.
        press(SOFT_RIGHT);
    }

    static int menuState() throws Exception
    {
        return ((Byte) get(MainMenuScreen.class, null, "state")).intValue();
    }

    static MainMenuScreen menu() throws Exception
    {
        return (MainMenuScreen) get(DisplayCanvas.class, canvas(), "menuScreen");
    }

    static StoryScreen session() throws Exception
    {
        return (StoryScreen) get(DisplayCanvas.class, canvas(), "gameSession");
    }

    static BoardLayout board() throws Exception
    {
        return (BoardLayout) get(StoryScreen.class, session(), "board");
    }

    static int sessionState() throws Exception
    {
        return ((Byte) get(StoryScreen.class, session(), "state")).intValue();
    }

    static PuzzleBoard puzzle() throws Exception
    {
        return (PuzzleBoard) get(BoardLayout.class, board(), "board");
    }

    static Tetromino piece() throws Exception
    {
        return (Tetromino) get(BoardLayout.class, board(), "piece");
    }

    static Object get(Class c, Object o, String name) throws Exception
    {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Class c, Object o, String name, Object value) throws Exception
    {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** The colour the game last drew at a point of the 240x320 screen. */
    static int pixel(int x, int y)
    {
        int[] rgb = new int[1];
        displayComponent.getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, so results compare with plain 0xRRGGBB colours.
        return rgb[0] & 0xFFFFFF;
    }

    /** How many points of the rectangle [x0, x1) x [y0, y1) the game drew in the colour. */
    static int count(int x0, int y0, int x1, int y1, int colour)
    {
        int n = 0;
        for (int x = x0; x < x1; x++)
            for (int y = y0; y < y1; y++)
                if (pixel(x, y) == colour) n++;
        return n;
    }

    static boolean storeExists(String name)
    {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores returns null when the MIDlet has no stores.
        return names != null && Arrays.asList(names).contains(name);
    }
}
