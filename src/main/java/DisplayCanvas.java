/*
 * Provides the application's single full-screen canvas. A background thread runs a loop of frames
 * at least 100 ms long: it hands queued key events to the current screen, advances that screen
 * with tick and forces one repaint. An int state selects the screen: 4 loads fonts, languages and
 * settings on the first paint, 2 is the main menu, 1 a game session and 3 exiting. Screen key
 * handlers return a transition code, which changeState turns into new screen objects and a new
 * state. Game and settings each live as one record in their own record store, rewritten on every
 * save through the static instance.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class DisplayCanvas extends BaseCanvas implements Runnable {

    public static javax.microedition.lcdui.Display display;

    private Chicktris midlet;
    private MainMenuScreen menuScreen;
    private StoryScreen gameSession;

    private static DisplayCanvas instance;

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Holds the milliseconds the last loop pass took, raised to at least 100 by the loop; it feeds
     * the FPS readout.
     */
    public static long frameTime = 0L;

    /**
     * Starts at 4 so the first paint loads resources.
     */
    private static int state = 4;
    /**
     * Starts true, so pause() does nothing until resume has cleared it.
     */
    private boolean paused = true;
    /**
     * Cleared by the loop once this canvas is current; until then a hidden canvas is not paused by
     * the loop.
     */
    private boolean activated = true;
    private boolean loading = false;
    private boolean showFps = false;
    private int loadPercentage = 0;
    /**
     * Counts ticks in state 3; the MIDlet is destroyed on the second one.
     */
    private int exitCounter = 0;
    /**
     * Set by each paint and cleared by the loop, so at most one frame is drawn per loop pass.
     */
    private boolean frameDrawn = false;

    // pending keys from event handlers
    private int[] pendingKeys = new int[10];
    private boolean[] pendingPressed = new boolean[10];
    /**
     * Counts the queued events in pendingKeys and pendingPressed, at most 10.
     */
    private int pendingCount = 0;
    private int paintCount = 0;

    // cheat system
    private byte cheatState = -3;

    /**
     * display is stored before the thread starts because run reads it right away.
     */
    public DisplayCanvas(javax.microedition.lcdui.Display display, Chicktris midlet) {
        instance = this;
        DisplayCanvas.display = display;
        this.midlet = midlet;
        new Thread(this).start();
    }

    // ---- resource loading ----

    private void loadResources() {
        // Fonts load into slots 1, 0, 2 and 3. A failure skips the remaining fonts, but languages,
        // settings and the menu still load.
        try {
            TextRenderer.loadFont(TextRenderer.openStream("/fonts/ex_ft1.def"), "/fonts/ex_ft1.png", 1);
            TextRenderer.loadFont(TextRenderer.openStream("/fonts/font_s.def"), "/fonts/font_s.png", 0);
            TextRenderer.loadFont(TextRenderer.openStream("/fonts/ex_ft2.def"), "/fonts/ex_ft2.png", 2);
            TextRenderer.loadFont(TextRenderer.openStream("/fonts/font_n.def"), "/fonts/font_n.png", 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Chicktris.loadLanguages();
        loadSettings();
        menuScreen = new MainMenuScreen();
    }

    // ---- input ----

    public final void keyPressed(int keyCode) {
        // Cheat tracking sees every key, even while exiting or loading. At most 10
        // events are queued per loop pass; any further ones are dropped. The loop thread handles
        // them in arrival order.
        handleCheat(keyCode);
        if (state == 3 || loading) return;
        queueKey(keyCode, true);
    }

    /**
     * Releases are queued like presses but do not feed cheat tracking.
     */
    public final void keyReleased(int keyCode) {
        if (state == 3 || loading) return;
        queueKey(keyCode, false);
    }

    private void queueKey(int keyCode, boolean pressed) {
        // Locks the same array the loop locks while draining, so adding and draining never
        // overlap.
        synchronized (pendingKeys) {
            if (pendingCount < 10) {
                pendingKeys[pendingCount] = keyCode;
                pendingPressed[pendingCount] = pressed;
                ++pendingCount;
            }
        }
    }

    private void handleKey(int keyCode, boolean pressed) {
        if (state == 3) return;

        // action stays 0 when getGameAction throws for an unmapped code.
        int action = 0;
        try {
            action = getGameAction(keyCode);
            // soft keys never act as game actions
            if ((action == FIRE || action == LEFT || action == RIGHT)
                    && (keyCode == -7 || keyCode == -6)) {
                action = 0;
            }
        } catch (Exception e) {
            // ignore
        }

        int next = 0;
        switch (state) {
            // Screens return 0 to stay put, or a transition code for changeState.
            case 1: next = gameSession.handleKey(keyCode, action, pressed); break;
            case 2: next = menuScreen.handleKey(keyCode, action, pressed); break;
        }

        if (next != 0) changeState(next);
    }

    // ---- state transitions ----

    private void changeState(int next) {
        switch (next) {
            case 1:  // to menu
                menuScreen = new MainMenuScreen();
                state = 2;
                return;
            case 2:  // to the hi-scores
                gameSession = null;
                // Dropping the session before gc lets its memory be reclaimed before the menu is
                // built.
                System.gc();
                menuScreen = new MainMenuScreen();
                menuScreen.showHiScores();
                state = 2;
                return;
            case 3:  // new game
                menuScreen = null;
                gameSession = null;
                System.gc();
                gameSession = new StoryScreen(GameData.packSettings());
                // A new game marks that a saved game exists even before anything has been saved.
                GameData.hasSavedGame = true;
                state = 1;
                gameSession.closeMenu();
                return;
            case 4:  // continue the game
                menuScreen = null;
                System.gc();
                // An existing session is resumed as it is; a new one is built and filled from the
                // saved record only when there is none.
                if (gameSession == null) {
                    gameSession = new StoryScreen(GameData.packSettings());
                    loadGame();
                }
                state = 1;
                gameSession.closeMenu();
                return;
            case 5:  // save & exit
                // state 3 is set before saving, so no new key events are queued and tick starts
                // the exit count.
                state = 3;
                saveAndExit();
                menuScreen = null;
                gameSession = null;
                System.gc();
                return;
            case 6:  // back to menu
                gameSession = null;
                System.gc();
                menuScreen = new MainMenuScreen();
                MainMenuScreen.resetState();
                state = 2;
        }
    }

    // ---- game loop updates ----

    private void tick() {
        try {
            if (state == 3) {
                // The MIDlet is destroyed on the second tick after exit begins.
                if (++exitCounter == 2) midlet.notifyDestroyed();
                return;
            }
            // In the menu, only the static splash timer advances.
            if (state == 2 && menuScreen != null) MainMenuScreen.tickSplash();
            if (state == 1 && gameSession != null) gameSession.update();
        } catch (Exception e) {
            // silently ignore
        }
    }

    public final void paint(Graphics graphics) {
        // The renderer's graphics is updated even for a skipped frame.
        TextRenderer.graphics = graphics;
        // The loop calls repaint twice per pass, but only the first paint after frameDrawn is
        // cleared draws.
        if (frameDrawn) return;

        try {
            if (state == 3) {
                frameDrawn = true;
                return;
            }
            // Screen size is read once, on the first paint that gets this far.
            if (screenWidth == 0) {
                screenWidth = getWidth();
                screenHeight = getHeight();
            }
            if (loading) {
                GameData.drawProgressBar(graphics, loadPercentage);
                frameDrawn = true;
                return;
            }
            ++paintCount;
            switch (state) {
                case 1: gameSession.paint(graphics); break;
                case 2: menuScreen.paint(graphics); break;
                // The first paint in state 4 loads resources and switches to the menu without
                // drawing it; the menu appears on a later frame.
                case 4:
                    loadResources();
                    state = 2;
                    break;
            }

            if (showFps) {
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                graphics.setColor(0xFFFFFF);
                if (frameTime > 0L) {
                    // Prints the whole rate and then 1000000 / frameTime mod 1000 as the decimals:
                    // a frameTime of 100 gives "FPS = 10.0".
                    graphics.drawString(
                        "FPS = " + (1000L / frameTime) + "." + (1000000L / frameTime % 1000L),
                        5, 5, 0
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        frameDrawn = true;
    }

    // ---- persistence ----

    private void saveRecord(String name, boolean isGame) {
        // Deleting the store first leaves a single record in it, which loadRecord reads back as
        // record 1.
        RecordStore store = null;
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);
        byte[] data = null;
        try {
            try {
                // Deleting a store that does not exist throws; that is ignored.
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {
                // ignore
            }
            store = RecordStore.openRecordStore(name, true);
            if (isGame) {
                gameSession.save(dataStream);
            } else {
                GameData.save(dataStream);
            }
            data = byteStream.toByteArray();
            store.addRecord(data, 0, data.length);
            byteStream.close();
            dataStream.close();
            store.closeRecordStore();
        } catch (Exception e) {
            // If opening failed, store is null and this close throws as well, which is swallowed.
            try { store.closeRecordStore(); } catch (Exception e2) { }
            e.printStackTrace();
        }
    }

    /**
     * Any failure, such as a missing store, is absorbed. A game load clears hasSavedGame, and a
     * settings load resets defaults and writes them back. The close calls sit in their own try
     * blocks because the store or streams may still be null.
     */
    private void loadRecord(String name, boolean isGame) {
        RecordStore store = null;
        ByteArrayInputStream byteStream = null;
        DataInputStream dataStream = null;
        byte[] data = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            data = store.getRecord(1);
            byteStream = new ByteArrayInputStream(data);
            dataStream = new DataInputStream(byteStream);
            if (isGame) {
                gameSession.load(dataStream);
            } else {
                GameData.load(dataStream);
            }
            store.closeRecordStore();
            byteStream.close();
            dataStream.close();
        } catch (Exception e) {
            try { store.closeRecordStore(); } catch (Exception e2) { }
            try { byteStream.close(); } catch (Exception e2) { }
            try { dataStream.close(); } catch (Exception e2) { }
            if (isGame) {
                GameData.hasSavedGame = false;
            } else {
                GameData.reset();
                saveSettings();
            }
        }
    }

    /**
     * Static, so it works through the instance set by the constructor.
     */
    private static void saveGame() {
        instance.saveRecord("Chicktris_Game", true);
    }

    private void loadGame() {
        loadRecord("Chicktris_Game", true);
    }

    /**
     * Static so other classes can save settings; it uses the instance set by the constructor.
     */
    public static void saveSettings() {
        instance.saveRecord("Chicktris_Settings", false);
    }

    private void loadSettings() {
        loadRecord("Chicktris_Settings", false);
    }

    public static void drawSoftKeys(int textLeft, int textRight) {
        GameData.drawSoftKeys(textLeft, textRight);
    }

    // ---- game loop ----

    public final void run() {
        long currentTime = System.currentTimeMillis();
        try {
            while (true) {
                // Once activated has been cleared, a canvas that is no longer shown is paused on
                // each pass.
                if (!isShown() && !activated) pause();
                if (display.getCurrent() == this) activated = false;

                long now = System.currentTimeMillis();
                frameTime = now - currentTime;
                currentTime = now;
                // Short passes are padded with sleep to 100 ms, so the loop runs at most 10 passes
                // a second: a 30 ms pass sleeps 70 ms.
                if (frameTime < 100L) {
                    currentTime += 100L - frameTime;
                    Thread.sleep(100L - frameTime);
                    frameTime = 100L;
                }

                // process pending keys; the event thread waits to queue more until they are done
                synchronized (pendingKeys) {
                    // Handling stops at the first event that starts the exit; the rest are dropped
                    // when the count is reset.
                    for (int i = 0; i < pendingCount; ++i) {
                        handleKey(pendingKeys[i], pendingPressed[i]);
                        if (state == 3) break;
                    }
                    pendingCount = 0;
                }

                tick();
                frameDrawn = false;
                repaint();

                // serviceRepaints waits until the pending paint has run, so each pass finishes its
                // frame before the next pass begins.
                synchronized (this) {
                    repaint();
                    serviceRepaints();
                }
            }
        } catch (Exception e) {
            // Any exception ends this loop and starts a fresh thread on the same canvas, keeping
            // all state.
            new Thread(this).start();
        }
    }

    public final void saveAndExit() {
        // The game is saved only when a session exists and gameEnded is false. Settings are
        // always saved.
        if (gameSession != null && !gameSession.gameEnded) {
            gameSession.openMenu();
            saveGame();
        }
        saveSettings();
    }

    // ---- lifecycle callbacks ----

    public final void hideNotify() {
        pause();
    }

    public final void showNotify() {
        resume();
    }

    /**
     * Repeated calls do nothing until resume clears paused; the session menu opens only on the
     * first call.
     */
    public final void pause() {
        if (paused) return;
        paused = true;
        if (gameSession != null) gameSession.openMenu();
    }

    public final void resume() {
        if (!paused) return;
        paused = false;
    }

    // ---- cheat code system ----

    private void handleCheat(int keyCode) {
        // cheatState is -3 before the first check, -2 once cheats are off for good, -1 when idle,
        // 0 after '#', and positive for a partial or complete two-digit code.
        if (cheatState == -2) return;

        if (cheatState == -3) {
            // Cheats are on only when the CheatsEnable application property exists.
            cheatState = (byte) (midlet.getAppProperty("CheatsEnable") == null ? -2 : -1);
            if (cheatState == -2) return;
        }

        if (keyCode == KEY_POUND) {
            cheatState = 0;
        } else if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
            if (cheatState == 0) {
                // The first digit after '#' gives the tens: '#', '2', '5' goes to 20 and then to
                // 25.
                cheatState = (byte) (10 * (keyCode - KEY_NUM1 + 1));
                return;
            }
            if (cheatState > 0) {
                cheatState = (byte) (cheatState + (keyCode - KEY_NUM1 + 1));
            }
        } else {
            // Any other key abandons the sequence.
            cheatState = -1;
        }

        // Values above 10 are complete codes; each runs at most one action and then returns to
        // idle.
        if (cheatState > 10) {
            System.out.println("Cheat: #" + cheatState);
            switch (cheatState) {
                case 21: resume(); break;
                case 22: pause(); break;
                case 23: showNotify(); break;
                case 24: hideNotify(); break;
                case 25:
                    try { midlet.startApp(); } catch (Exception e) { }
                    break;
                case 26:
                    try { midlet.pauseApp(); } catch (Exception e) { }
                    break;
                case 27:
                    try { midlet.destroyApp(true); } catch (Exception e) { }
                    break;
                case 28:
                    try { midlet.destroyApp(false); } catch (Exception e) { }
                    break;
                case 77:
                    if (gameSession != null) { }
                    break;
                case 88:
                    showFps = !showFps;
                    break;
            }
            cheatState = -1;
        }
    }
}
