/*
 * Checks that a game saved when the MIDlet is destroyed survives a restart. It plays until a piece
 * lands, sets a known score, and records the board grid and the piece's type, column, row and
 * rotation. After destroyApp writes both record stores and the emulator restarts, choosing
 * Continue from the main menu must restore these values exactly.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 11: destroyApp saves the game and the settings; after a restart Continue brings the game back. */
public class SaveAndContinueTest
{
    @Test
    public void savedGameComesBackAfterARestart() throws Exception
    {
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        // Blocks until the current piece's row reads 0, so the board holds a landed piece before
        // anything is recorded.
        Emulator.waitFor("the piece to land", () -> Emulator.piece().row == 0);
        Emulator.board().score = 123;
        Emulator.press(Emulator.SOFT_RIGHT);
        boolean[][] filled = Emulator.puzzle().filled;
        Tetromino piece = Emulator.piece();
        // The piece fields are copied into bytes now, because the piece object is replaced after
        // the restart.
        byte[] saved = {piece.type, piece.column, piece.row, piece.rotation};

        Chicktris.instance.destroyApp(true);
        // The save is found by record store name, so both stores must exist before the restart.
        assertTrue(Emulator.storeExists("Chicktris_Game"));
        assertTrue(Emulator.storeExists("Chicktris_Settings"));

        Emulator.restart();
        Emulator.toMainMenu();
        assertEquals("Continue is in the menu", true, Emulator.get(MainMenuScreen.class, Emulator.menu(), "hasSave"));
        Emulator.press(Emulator.FIRE);
        assertEquals(10, Emulator.sessionState());
        assertEquals(123, Emulator.board().score);
        assertEquals(1, Emulator.board().level);
        piece = Emulator.piece();
        assertArrayEquals(saved, new byte[] {piece.type, piece.column, piece.row, piece.rotation});
        // Each of the 12 columns of the filled grid is compared against the one captured before
        // destroyApp.
        for (int x = 0; x < 12; x++)
            assertArrayEquals(filled[x], Emulator.puzzle().filled[x]);
    }
}
