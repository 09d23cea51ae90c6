/*
 * Plays one game through the shared MIDlet from level choice to pause and continue. The tests run
 * in job order, and each one picks up the session that the one before left. Session states read by
 * reflection are 10 play, 11 pause, 12 game over or game complete, 13 level complete and 14
 * picture. PICTURE and BLOCK are the colours the tests look for on screen. The helpers drop
 * pieces, fill the board so no piece can fall, and finish a level by setting the score before a
 * landing.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 5-10: a game from the level choice through level complete, game over, game complete and pause. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
    private static final int PICTURE = 0xE0A090, BLOCK = 0xC08030;

    @BeforeClass
    public static void toMainMenu() throws Exception
    {
        Emulator.start();
        Emulator.toMainMenu();
    }

    private static Object boardField(String name) throws Exception
    {
        return Emulator.get(BoardLayout.class, Emulator.board(), name);
    }

    /** Drops the falling piece and waits until it has landed and the next one falls. */
    private static void dropAndLand() throws Exception
    {
        Tetromino piece = Emulator.piece();
        Emulator.press(Emulator.DOWN);
        // The wait relies on the same Tetromino object going back to row 0 when the next piece
        // spawns, and on piecePlaced being cleared once it has.
        Emulator.waitFor("the piece to land", () -> piece.row == 0 && !(Boolean) boardField("piecePlaced"));
    }

    /** Fills every cell from row 2 down, but for column 0, so no row is full and no new piece can fall. */
    private static void topOut() throws Exception
    {
        boolean[][] filled = Emulator.puzzle().filled;
        for (int x = 1; x < 12; x++)
            for (int y = 2; y < 15; y++)
                filled[x][y] = true;
        // A square respawned over the filled rows has no room to fall, which leads to game over.
        Emulator.piece().spawn((byte) 0);
    }

    private static void completeLevel(int score) throws Exception
    {
        // The new score is checked when the dropped piece lands, so the level ends at that
        // landing.
        Emulator.board().score = score;
        Emulator.press(Emulator.DOWN);
        Emulator.waitFor("level complete", () -> Emulator.sessionState() == 13);
        Emulator.press(Emulator.FIRE);
        assertEquals("the level's picture", 14, Emulator.sessionState());
        Emulator.waitFor("the picture", () -> Emulator.pixel(120, 160) == PICTURE);
        Emulator.press(Emulator.SOFT_RIGHT);
    }

    @Test
    public void job05_levelChoiceListsUnlockedLevelsAndStartsTheChosenOne() throws Exception
    {
        // With level 7 unlocked, the list opens with the highest level shown last, at firstVisible
        // 2. DOWN wraps to level 1 and UP wraps back.
        GameData.unlockLevel(7);
        Emulator.press(Emulator.FIRE);
        MainMenuScreen menu = Emulator.menu();
        assertEquals("level choice", 16, Emulator.menuState());
        assertEquals("the highest unlocked level is shown last", 2, Emulator.get(MainMenuScreen.class, menu, "firstVisible"));
        Emulator.press(Emulator.DOWN);
        assertEquals("wraps to level 1", 0, Emulator.get(MainMenuScreen.class, menu, "firstVisible"));
        Emulator.press(Emulator.UP);
        assertEquals(2, Emulator.get(MainMenuScreen.class, menu, "firstVisible"));
        Emulator.press(Emulator.FIRE);
        assertEquals(10, Emulator.sessionState());
        assertEquals(7, Emulator.board().level);
        // levelSpeeds is indexed from 0, so level 7 uses entry 6.
        assertEquals(GameConstants.levelSpeeds[6], boardField("dropSpeed"));
        assertEquals(3000, Emulator.board().score);
    }

    @Test
    public void job06_playMovesRotatesDropsAndClearsRows() throws Exception
    {
        Tetromino piece = Emulator.piece();
        piece.spawn((byte) 2);
        // Holding LEFT for about three more frames moves the piece by repeat, not once.
        Emulator.hold(Emulator.LEFT);
        Emulator.frames(3);
        Emulator.release(Emulator.LEFT);
        int column = piece.column;
        assertTrue("held LEFT moves more than one cell", column < 5);
        Emulator.frames(2);
        assertEquals("released, it stays", column, piece.column);
        Emulator.press(Emulator.UP);
        assertEquals(1, piece.rotation);
        dropAndLand();

        PuzzleBoard board = Emulator.puzzle();
        board.reset();
        // Rows 13 and 14 are full apart from columns 6 and 7, which the square fills when it
        // lands.
        for (int x = 0; x < 12; x++)
            if (x != 6 && x != 7)
                board.filled[x][13] = board.filled[x][14] = true;
        Emulator.piece().spawn((byte) 0);
        byte next = (Byte) boardField("nextPiece");
        int score = Emulator.board().score;
        dropAndLand();
        assertEquals("two rows at once score 10 x 2 x 15 / 10", score + 30, Emulator.board().score);
        for (int x = 0; x < 12; x++)
            assertFalse(Emulator.puzzle().filled[x][13] || Emulator.puzzle().filled[x][14]);
        assertEquals("the piece from the box falls next", next, Emulator.piece().type);
        Emulator.frames(2);
        assertTrue("the next piece is drawn in its box", Emulator.count(136, 210, 232, 290, BLOCK) > 0);

        Emulator.board().score = GameConstants.scoreThresholds[6] + 250;
        Emulator.frames(2);
        // 250 of the level's points give 250 * 76 / 500 = 38 picture-coloured points in the column
        // at x 184 between y 30 and 110.
        assertEquals("half the level's points show half the picture", 250 * 76 / 500, Emulator.count(184, 30, 185, 110, PICTURE));
    }

    @Test
    public void job07_levelCompleteShowsThePictureThenTheNextLevelUnlocked() throws Exception
    {
        completeLevel(GameConstants.scoreThresholds[7]);
        assertEquals(10, Emulator.sessionState());
        assertEquals(8, Emulator.board().level);
        assertEquals(GameConstants.scoreThresholds[7], Emulator.board().score);
        assertEquals(8, GameData.getUnlockedLevel());
    }

    @Test
    public void job08_gameOverRecordsTheScoreAndLeftSoftKeyGoesToTheMenu() throws Exception
    {
        int score = Emulator.board().score;
        topOut();
        Emulator.waitFor("game over", () -> Emulator.sessionState() == 12);
        assertTrue(Emulator.board().gameOver);
        assertEquals("GAME OVER, not GAME COMPLETE", true, Emulator.get(StoryScreen.class, Emulator.session(), "gameLost"));
        // The score is also at the top of the table.
        assertEquals(score, GameData.lastScores[0]);
        assertEquals(score, GameData.scores[0][0]);
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals("main menu", 18, Emulator.menuState());
    }

    @Test
    public void job09_gameCompleteAfterLevelTenAndRightSoftKeyStartsANewGame() throws Exception
    {
        // New game and then level choice. The game starts at level 8, the highest level unlocked,
        // and its level is then set to 10 so that the next completion is the last one.
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        StoryScreen session = Emulator.session();
        Emulator.board().level = 10;
        completeLevel(GameConstants.scoreThresholds[10]);
        assertEquals(12, Emulator.sessionState());
        assertEquals("GAME COMPLETE", false, Emulator.get(StoryScreen.class, session, "gameLost"));
        assertEquals(GameConstants.scoreThresholds[10], GameData.lastScores[0]);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertNotSame(session, Emulator.session());
        assertEquals(10, Emulator.sessionState());
        // A new session starts at level 8, the highest level unlocked.
        assertEquals(8, Emulator.board().level);
    }

    @Test
    public void job10_pauseFromKeyOrPlatformAndContinueResumesTheSameGame() throws Exception
    {
        StoryScreen session = Emulator.session();
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("pause menu", 11, Emulator.sessionState());
        int row = Emulator.piece().row;
        Emulator.frames(5);
        assertEquals("nothing falls while paused", row, Emulator.piece().row);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(10, Emulator.sessionState());
        // Hiding the canvas pauses the game too.
        Emulator.canvas().hideNotify();
        assertEquals(11, Emulator.sessionState());
        Emulator.canvas().showNotify();
        Emulator.press(Emulator.SOFT_RIGHT);
        // pauseApp is called on every poll until the session reports the pause state.
        Emulator.waitFor("the MIDlet paused", () -> { Chicktris.instance.pauseApp(); return Emulator.sessionState() == 11; });
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals("main menu", 18, Emulator.menuState());
        // With a saved game, the main menu has six items and Continue is the first.
        assertEquals("Continue is first of six", true, Emulator.get(MainMenuScreen.class, Emulator.menu(), "hasSave"));
        // DOWN twice reaches settings, and FIRE FIRE opens it and turns sound on. Back on the main
        // menu, UP twice returns to Continue, which must resume the same session.
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE, Emulator.FIRE);
        Emulator.waitFor("sound turned on in the settings", () -> GameData.sfxOn);
        Emulator.press(Emulator.SOFT_RIGHT, Emulator.UP, Emulator.UP, Emulator.FIRE);
        assertSame(session, Emulator.session());
        Emulator.waitFor("play resumed with sound", () -> Emulator.sessionState() == 10);
    }
}
