/*
 * Walks through a first run of the game in one MIDlet instance shared by every test. Because of
 * NAME_ASCENDING, the job numbers set the order, and each test starts on the screen and with the
 * cursor where the one before left them. Menu states are read by reflection: 21 language choice,
 * 20 sound question, 18 main menu, 16 level choice, 12 settings, 13 hi-scores, 14 help, 15 about,
 * 17 exit question, 19 reset question. savedSettings reads the settings record straight from the
 * record store to check what was written.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1-4 and 12-15, in the order a player meets them on a first run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirstRunTest
{
    private static Chicktris midlet;

    @BeforeClass
    public static void startMidlet() throws Exception
    {
        midlet = Emulator.start();
    }

    /** The saved settings: language, music and sound, as GameData.save writes them. */
    private static boolean[] savedSettings(int[] language) throws Exception
    {
        // Opened with false, so the check fails if the game has not created the store.
        RecordStore store = RecordStore.openRecordStore("Chicktris_Settings", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // The record must begin with the marker 0x14. The two bytes after it are skipped, then
        // come the language byte and two booleans, the second of which the tests read as the sound
        // setting.
        assertEquals(0x14, in.readInt());
        in.readByte();
        in.readByte();
        language[0] = in.readByte();
        return new boolean[] {in.readBoolean(), in.readBoolean()};
    }

    @Test
    public void job01_startLoadsFontsTextsAndSettingsThenShowsLogoSplashAndLanguageChoice() throws Exception
    {
        // Checks that the logo stage comes before the intro ends, and that fonts, language names
        // and first-run settings are already in place by then.
        Emulator.waitFor("the logo", () -> MainMenuScreen.splashStage == 1 && !MainMenuScreen.introDone);
        for (int i = 0; i < 4; i++)
            assertNotNull("font " + i, TextRenderer.fontImages[i]);
        assertArrayEquals(new String[] {"ENGLISH", "ESPA\u00d1OL"}, TextRenderer.languageNames);
        assertTrue("first-run settings are saved", Emulator.storeExists("Chicktris_Settings"));
        Emulator.waitFor("the splash", () -> MainMenuScreen.splashStage == 2);
        assertFalse(MainMenuScreen.introDone);
        Emulator.waitFor("the intro", () -> MainMenuScreen.introDone);
        assertEquals("language choice", 21, Emulator.menuState());
    }

    @Test
    public void job02_languageChoiceLoadsTheChosenLanguage() throws Exception
    {
        // With two languages, three DOWN presses land on the second one, Spanish, which is index
        // 1.
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(1, GameData.language);
        assertEquals("NUEVO JUEGO", TextRenderer.languageStrings[Chicktris.STR_NEWGAME]);
        assertEquals("IDIOMA", TextRenderer.languageStrings[Chicktris.STR_LANG]);
        assertEquals("sound question", 20, Emulator.menuState());
    }

    @Test
    public void job03_soundAnswerIsSavedAndTheMainMenuFollows() throws Exception
    {
        // SOFT_RIGHT answers no to the sound question, so sound stays off.
        Emulator.press(Emulator.SOFT_RIGHT);
        assertFalse(GameData.sfxOn);
        assertEquals("main menu", 18, Emulator.menuState());
        int[] language = new int[1];
        assertFalse("sound off is saved", savedSettings(language)[1]);
        assertEquals(1, language[0]);
    }

    @Test
    public void job04_mainMenuWrapsAndOpensEachScreen() throws Exception
    {
        // no saved game: new game, settings, hi-scores, help, about
        int[] screens = {16, 12, 13, 14, 15};
        // the cursor stays on the second row, where the language choice left it
        Emulator.press(Emulator.UP, Emulator.UP);
        // UP from the first item wraps to about, the last one, which opens state 15.
        Emulator.press(Emulator.FIRE);
        assertEquals("up from the first item wraps to the last", 15, Emulator.menuState());
        Emulator.press(Emulator.SOFT_RIGHT, Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals("down from the last item wraps to the first", 16, Emulator.menuState());
        Emulator.press(Emulator.SOFT_RIGHT);
        // Each pass opens one item, goes back and moves DOWN. After five passes the cursor has
        // wrapped back to new game, and SOFT_RIGHT then asks the exit question.
        for (int i = 0; i < screens.length; i++)
        {
            Emulator.press(Emulator.FIRE);
            assertEquals("item " + i, screens[i], Emulator.menuState());
            Emulator.press(Emulator.SOFT_RIGHT, Emulator.DOWN);
        }
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("exit question", 17, Emulator.menuState());
        // Answering no returns to the main menu.
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(18, Emulator.menuState());
    }

    @Test
    public void job12_settingsToggleSoundAndLanguageAndAreSaved() throws Exception
    {
        // From new game, DOWN selects settings. Inside settings, FIRE on the sound row turns sound
        // on, and the test polls until that happens.
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        assertEquals("settings", 12, Emulator.menuState());
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("sound on", () -> GameData.sfxOn);
        assertTrue("the theme is readied to play", MainMenuScreen.music.prepared);
        // DOWN moves to the language row. RIGHT from Spanish wraps to English, RIGHT again gives
        // Spanish, and LEFT comes back to English, index 0.
        Emulator.press(Emulator.DOWN, Emulator.RIGHT);
        assertEquals("forward from the last language wraps to the first", "NEW GAME", TextRenderer.languageStrings[Chicktris.STR_NEWGAME]);
        Emulator.press(Emulator.RIGHT);
        assertEquals("AJUSTES", TextRenderer.languageStrings[Chicktris.STR_SETTINGS]);
        Emulator.press(Emulator.LEFT);
        assertEquals(0, TextRenderer.languageIndex);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(18, Emulator.menuState());
        int[] language = new int[1];
        assertTrue("sound on is saved", savedSettings(language)[1]);
        assertEquals(0, language[0]);
        // Settings reopens on the sound row, so the second FIRE turns sound off again for the
        // tests that follow.
        Emulator.press(Emulator.FIRE, Emulator.FIRE, Emulator.SOFT_RIGHT);
        assertFalse(GameData.sfxOn);
    }

    @Test
    public void job13_hiScoresResetAsksAndClearsOnYes() throws Exception
    {
        // 700 is added last, so it is also the last score.
        GameData.addScore(300, 0);
        GameData.addScore(700, 0);
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        assertEquals("hi-scores", 13, Emulator.menuState());
        // SOFT_LEFT asks whether to reset, and SOFT_RIGHT answers no, so both scores are still
        // there afterwards.
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals("reset question", 19, Emulator.menuState());
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(13, Emulator.menuState());
        assertArrayEquals(new int[] {700, 300, 0, 0, 0}, GameData.scores[0]);
        assertEquals(700, GameData.lastScores[0]);
        // The first SOFT_LEFT asks and the second answers yes, which clears both the table and the
        // last score.
        Emulator.press(Emulator.SOFT_LEFT, Emulator.SOFT_LEFT);
        assertEquals(13, Emulator.menuState());
        assertArrayEquals(new int[5], GameData.scores[0]);
        assertEquals(0, GameData.lastScores[0]);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(18, Emulator.menuState());
    }

    @Test
    public void job14_helpScrollsWithArrowsWhileThereIsMore() throws Exception
    {
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        assertEquals("help", 14, Emulator.menuState());
        MainMenuScreen menu = Emulator.menu();
        int maxScroll = (Integer) Emulator.get(MainMenuScreen.class, menu, "maxScroll");
        assertTrue("the help text is longer than the screen", maxScroll > 0);
        assertEquals(true, Emulator.get(MainMenuScreen.class, menu, "arrowDownVisible"));
        assertEquals(false, Emulator.get(MainMenuScreen.class, menu, "arrowUpVisible"));
        assertEquals("the down arrow is drawn", 0xE0E040, Emulator.pixel(120, 295));
        // This is one press more than maxScroll, so the offset is seen to stop at maxScroll.
        for (int i = 0; i <= maxScroll; i++)
            Emulator.press(Emulator.DOWN);
        assertEquals(maxScroll, Emulator.get(MainMenuScreen.class, menu, "scrollOffset"));
        assertEquals(false, Emulator.get(MainMenuScreen.class, menu, "arrowDownVisible"));
        assertEquals(true, Emulator.get(MainMenuScreen.class, menu, "arrowUpVisible"));
        Emulator.press(Emulator.SOFT_RIGHT, Emulator.DOWN, Emulator.FIRE);
        assertEquals("about", 15, Emulator.menuState());
        assertTrue("the about text scrolls too", (Integer) Emulator.get(MainMenuScreen.class, menu, "maxScroll") > 0);
        Emulator.press(Emulator.SOFT_RIGHT);
    }

    @Test
    public void job15_exitNoGoesBackYesSavesAndEnds() throws Exception
    {
        // SOFT_RIGHT opens the exit question and the second SOFT_RIGHT answers no, leaving the
        // main menu.
        Emulator.press(Emulator.SOFT_RIGHT, Emulator.SOFT_RIGHT);
        assertEquals(18, Emulator.menuState());
        // The settings store is deleted first, so finding it again afterwards shows that exiting
        // saved it.
        RecordStore.deleteRecordStore("Chicktris_Settings");
        // SOFT_LEFT answers yes to the exit question. The test polls until the emulator's current
        // MIDlet is no longer this one.
        Emulator.press(Emulator.SOFT_RIGHT, Emulator.SOFT_LEFT);
        Emulator.waitFor("the MIDlet to end", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != midlet);
        assertTrue("settings saved on exit", Emulator.storeExists("Chicktris_Settings"));
    }
}
