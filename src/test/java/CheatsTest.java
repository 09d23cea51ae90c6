/*
 * Starts the MIDlet with a JAD file whose CheatsEnable property is true and checks each cheat code
 * through real key presses. The codes are entered on the main menu and during play, and their
 * effects are read from the canvas, the session state, the score and the record stores.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/** Job 16: with the app property CheatsEnable, '#' and two digits, and * 0 * 0 # # # in play. */
public class CheatsTest
{
    private static final int STAR = '*', POUND = '#';

    @Test
    public void cheatCodesWorkWhenEnabled() throws Exception
    {
        File jad = File.createTempFile("cheats", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("CheatsEnable: true\n");
        out.close();
        Emulator.start("--propertiesjad", jad.getPath());
        Emulator.toMainMenu();

        // On the main menu, #88 turns on the frame-rate display.
        Emulator.press(POUND, '8', '8');
        assertEquals("88 shows the frame rate", true, Emulator.get(DisplayCanvas.class, Emulator.canvas(), "showFps"));

        // the two 8s also moved the menu cursor down twice
        Emulator.press(Emulator.UP, Emulator.UP, Emulator.FIRE, Emulator.FIRE);
        Emulator.press(POUND, '2', '2');
        assertEquals("22 calls pause", 11, Emulator.sessionState());
        // Resumes play so that the next code is typed during a game.
        Emulator.press(Emulator.SOFT_RIGHT);
        int score = Emulator.board().score;
        // This sequence adds 250 points to the score.
        Emulator.press(STAR, '0', STAR, '0', POUND, POUND, POUND);
        assertEquals(score + 250, Emulator.board().score);

        Emulator.press(POUND, '2', '7');
        assertTrue("27 calls destroyApp(true), which saves the game", Emulator.storeExists("Chicktris_Game"));
    }
}
