/*
 * Tests GameData's static settings and hi-score table against the loaded MIDlet: a round trip
 * through save and load, the defaults used when the stored marker is wrong, the five-entry score
 * table, and level unlocking. Each test sets the statics it relies on, because the shared state
 * carries over from one test to the next.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The saved settings and the hi-score table. */
public class GameDataTest
{
    @BeforeClass
    public static void startMidlet() throws Exception
    {
        Emulator.startLoaded();
    }

    @Test
    public void saveAndLoadRoundTrip() throws Exception
    {
        GameData.clearScores();
        GameData.addScore(900, 0);
        GameData.addScore(42, 0);
        GameData.unlockLevel(6);
        GameData.difficulty = 3;
        GameData.language = 1;
        GameData.sfxOn = false;
        GameData.hasSavedGame = true;
        // Saving to a byte array and loading after reset shows that every value comes back from
        // the stream.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GameData.save(new DataOutputStream(bytes));

        GameData.reset();
        GameData.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertArrayEquals(new int[] {900, 42, 0, 0, 0}, GameData.scores[0]);
        assertEquals(42, GameData.lastScores[0]);
        assertEquals(6, GameData.getUnlockedLevel());
        assertEquals(3, GameData.difficulty);
        assertFalse(GameData.sfxOn);
        assertTrue(GameData.hasSavedGame);
        assertEquals("the loaded language is applied", "NUEVO JUEGO", TextRenderer.languageStrings[Chicktris.STR_NEWGAME]);
    }

    @Test
    public void settingsWithAWrongMarkerFallBackToDefaults() throws Exception
    {
        RecordStore store = RecordStore.openRecordStore("Chicktris_Settings", true);
        // The record starts with the marker 0x13 where the game writes 0x14.
        byte[] wrong = {0, 0, 0, 0x13, 0, 5, 1, 0, 0, 1, 0};
        store.setRecord(1, wrong, 0, wrong.length);
        store.closeRecordStore();
        // These values differ from the defaults, so a fallback to defaults shows up as sound on,
        // level 1 and language 0.
        GameData.sfxOn = false;
        GameData.unlockLevel(5);

        // loadSettings is private to DisplayCanvas, so it is called by reflection on the running
        // canvas.
        Method load = DisplayCanvas.class.getDeclaredMethod("loadSettings");
        load.setAccessible(true);
        load.invoke(Emulator.canvas());
        assertTrue(GameData.sfxOn);
        assertEquals(1, GameData.getUnlockedLevel());
        assertEquals(0, GameData.language);
        store = RecordStore.openRecordStore("Chicktris_Settings", false);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals("the defaults are saved over it", 0x14, saved.readInt());
    }

    @Test
    public void addScoreKeepsTheBestFiveInOrder()
    {
        GameData.clearScores();
        // Of the six scores, 100 falls off the five-entry table, and the rest are kept in
        // descending order.
        int[] scores = {500, 300, 900, 100, 700, 600};
        for (int score : scores)
            GameData.addScore(score, 0);
        assertArrayEquals(new int[] {900, 700, 600, 500, 300}, GameData.scores[0]);
        // 200 is below all five entries, so the table does not change, but lastScores still
        // records 200.
        GameData.addScore(200, 0);
        assertArrayEquals(new int[] {900, 700, 600, 500, 300}, GameData.scores[0]);
        assertEquals("the last game counts even off the table", 200, GameData.lastScores[0]);
    }

    @Test
    public void unlockLevelOnlyRaisesAndNeverPastTen()
    {
        GameData.clearScores();
        assertEquals(1, GameData.getUnlockedLevel());
        GameData.unlockLevel(3);
        GameData.unlockLevel(2);
        assertEquals(3, GameData.getUnlockedLevel());
        // 11 is past the highest level and is ignored, while 10 is accepted.
        GameData.unlockLevel(11);
        assertEquals(3, GameData.getUnlockedLevel());
        GameData.unlockLevel(10);
        assertEquals(10, GameData.getUnlockedLevel());
    }
}
