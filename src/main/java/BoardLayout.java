/*
 * Runs one falling-block game field: it owns a PuzzleBoard grid, the falling Tetromino and the
 * queued next piece type, advances them in update, draws them in render, and saves or restores
 * them as a fixed-order binary record. update drops the piece every dropSpeed ticks and places it
 * once it can no longer fall. When rows fill, it runs a 12-tick flash, scores and removes the
 * rows, then spawns the next piece or sets levelComplete or gameOver. The input methods only set
 * moveDir, rotate the piece or move it down; horizontal moves are applied once per update. The
 * three sound players are statics shared by every instance.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardLayout {

    /**
     * Counts every update call, even while stopped; a drop step happens when it is a multiple of
     * dropSpeed.
     */
    private int tickCount;
    /**
     * Remaining ticks of the row-clear flash; it is set to 12 and counted down in update.
     */
    private int flashFrames;
    private PuzzleBoard board;
    private Tetromino piece;
    /**
     * Holds -1 until nextPieceType first draws a type, then a type in 0..6.
     */
    private byte nextPiece;
    private Random random;
    private Image background;
    private Image levelImage;
    public boolean gameOver;
    private boolean paused;
    /**
     * Holds -1, 0 or 1: the held horizontal direction, applied on each update.
     */
    private byte moveDir;
    private int linesCleared;
    public int score;
    /**
     * Holds the 1-based level after startLevel; per-level tables are read at level - 1.
     */
    public int level;
    private int dropSpeed;
    public boolean gameComplete;
    public boolean levelComplete;
    private boolean clearing;
    private boolean piecePlaced;
    private int languageIndex;

    private static MidiPlayer rotateSound = null;
    private static MidiPlayer clearSound = null;
    private static MidiPlayer fallSound = null;
    public Image scoreIcon;
    public Image levelIcon;

    // ---- serialization ----

    public final void readState(DataInputStream is) {
        // Reads fields in exactly the order writeState writes them: three 12x15 grids, column by
        // column, then four piece bytes, the next type and four ints. An exception is printed, and
        // any fields read before it stay changed.
        try {
            for (int x = 0; x < 12; ++x)
                for (int y = 0; y < 15; ++y)
                    board.filled[x][y] = is.readBoolean();
            for (int x = 0; x < 12; ++x)
                for (int y = 0; y < 15; ++y)
                    board.tileIds[x][y] = is.readByte();
            for (int x = 0; x < 12; ++x)
                for (int y = 0; y < 15; ++y)
                    board.tileVariants[x][y] = is.readByte();
            piece.column = is.readByte();
            piece.row = is.readByte();
            piece.rotation = is.readByte();
            piece.type = is.readByte();
            nextPiece = is.readByte();
            linesCleared = is.readInt();
            score = is.readInt();
            level = is.readInt();
            dropSpeed = is.readInt();
            // The level picture is not in the record, so it is reloaded for the restored level.
            levelImage = GameData.loadGirlPicture(level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The record is 180 booleans plus 360 bytes for the grids, 5 bytes for the pieces and 4 ints:
     * 561 bytes in all.
     */
    public final void writeState(DataOutputStream os) {
        try {
            for (int x = 0; x < 12; ++x)
                for (int y = 0; y < 15; ++y)
                    os.writeBoolean(board.filled[x][y]);
            for (int x = 0; x < 12; ++x)
                for (int y = 0; y < 15; ++y)
                    os.writeByte(board.tileIds[x][y]);
            for (int x = 0; x < 12; ++x)
                for (int y = 0; y < 15; ++y)
                    os.writeByte(board.tileVariants[x][y]);
            os.writeByte(piece.column);
            os.writeByte(piece.row);
            os.writeByte(piece.rotation);
            os.writeByte(piece.type);
            os.writeByte(nextPiece);
            os.writeInt(linesCleared);
            os.writeInt(score);
            os.writeInt(level);
            os.writeInt(dropSpeed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- constructor ----

    public BoardLayout(int level) {
        // The sounds are static and built once, even with sound off, so that turning sound on later
        // finds them. A null clearSound marks that they have not been built yet.
        if (clearSound == null) {
            rotateSound = new MidiPlayer("/sound/rotate.mid");
            fallSound = new MidiPlayer("/sound/fall.mid");
            clearSound = new MidiPlayer("/sound/clear_line.mid");
        }
        // Players are prepared here only when sound effects are on; resume prepares them again.
        if (GameData.sfxOn) prepareSounds();
        try {
            loadScoreImage();
            levelIcon = Image.createImage("/fonts/level.png");
        } catch (Exception ex) {
            // ignore
        }
        // A value of -1 makes nextPieceType draw an initial type before the first spawn.
        nextPiece = -1;
        this.level = level;
        background = GameData.loadBackground();
        random = new Random();
        board = new PuzzleBoard();
        piece = new Tetromino();
        // The argument is the level already finished, since startLevel plays level + 1: passing 0
        // starts play at level 1.
        startLevel();
    }

    private void loadScoreImage() throws IOException {
        languageIndex = TextRenderer.languageIndex;
        // The first two characters of the current language name select the score picture.
        // languageIndex is kept so resume can tell when the language has changed.
        String prefix = TextRenderer.languageNames[languageIndex].substring(0, 2);
        scoreIcon = Image.createImage("/fonts/" + prefix + "_score.png");
    }

    private static void playSound(MidiPlayer sound) {
        if (GameData.sfxOn) {
            // Each play first re-prepares the player, which closes and recreates it, and then
            // plays it once.
            sound.prepare();
            sound.play(1);
        }
    }

    // ---- level lifecycle ----

    public final void startLevel() {
        // Past level 10 the game is complete, and nothing else is reset.
        if (level + 1 > 10) {
            gameComplete = true;
            return;
        }
        levelComplete = false;
        // level is incremented here, and levelSpeeds is indexed from 0: level 3 reads
        // levelSpeeds[2].
        dropSpeed = GameConstants.levelSpeeds[++level - 1];
        levelImage = GameData.loadGirlPicture(level);
        board.reset();
        linesCleared = 0;
        piece.spawn((byte) nextPieceType());
        // A zero score is raised to 500 per finished level: starting at level 4 gives 1500.
        if (score == 0) score = 500 * (level - 1);
    }

    // ---- rendering ----

    public final void render(Graphics g) {
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

        // While levelComplete is set, neither the preview nor the field is drawn.
        if (!levelComplete) {
            piece.drawAt(
                g, nextPiece,
                GameConstants.previewRotations[nextPiece],
                Layout.previewCenterX + GameConstants.previewOffsetsX[nextPiece],
                Layout.previewCenterY + GameConstants.previewOffsetsY[nextPiece]
            );
            if (!clearing) {
                board.paint(g);
                if (!piecePlaced) piece.draw(g);
            } else {
                // During clearing, the board draws its flash phase from flashFrames in place of
                // the live piece.
                board.paintClearing(g, flashFrames);
            }
        }

        g.setColor(0);
        g.setFont(GameConstants.boldSmallFont);

        // The level picture is revealed from the top, in proportion to the score above this
        // level's threshold, and shows in full after 500 points. With a threshold of 1000 and a
        // score of 1250, progress is 250 and half the image height shows.
        int progress = score - GameConstants.scoreThresholds[level - 1];
        int height = progress * levelImage.getHeight() / 500;
        g.setClip(Layout.previewX, Layout.previewY + 2,
                  levelImage.getWidth() + 3, height);
        g.drawImage(levelImage,
                    Layout.previewX + Layout.previewWidth / 2,
                    Layout.previewY + Layout.previewHeight / 2,
                    Graphics.VCENTER | Graphics.HCENTER);
        // The clip is reset to the full screen so the text and icons below are not cut.
        g.setClip(0, 0, DisplayCanvas.screenWidth, DisplayCanvas.screenHeight);

        TextRenderer.drawNumber(score, Layout.levelX,
                                Layout.levelY + TextRenderer.getSpacing(3) - 3,
                                5);
        g.drawImage(scoreIcon,
                    Layout.levelX,
                    Layout.levelY + (Layout.levelHeight - TextRenderer.getSpacing(3)) + 10,
                    Graphics.BOTTOM | Graphics.HCENTER);
        TextRenderer.drawNumber(level, Layout.levelCenterX,
                                Layout.levelBoxY + TextRenderer.getSpacing(3) - 3,
                                5);
        g.drawImage(levelIcon,
                    Layout.levelX,
                    Layout.levelY + (Layout.levelHeight - TextRenderer.getSpacing(3)) + 10 + 33,
                    Graphics.BOTTOM | Graphics.HCENTER);
    }

    // ---- logic tick ----

    public final void update() {
        ++tickCount;
        // tickCount still advances while stopped, so the drop phase keeps moving.
        if (paused || levelComplete || gameOver || gameComplete) return;

        if (clearing) {
            // Rows are scored and removed only when the countdown reaches 0; that same tick then
            // goes on to the drop check.
            if (--flashFrames != 0) return;
            // Points are linePoints[level-1] * rows * clearMultipliers[rows-1] / 10. With
            // linePoints 40, 2 rows and a multiplier of 15, this gives 40*2*15/10 = 120.
            score += GameConstants.linePoints[level - 1]
                   * board.fullRowCount
                   * GameConstants.clearMultipliers[board.fullRowCount - 1] / 10;
            linesCleared += board.fullRowCount;
            board.removeMarkedRows();
            clearing = false;
        }

        if (tickCount % dropSpeed == 0) {
            if (board.canMoveDown(piece)) {
                ++piece.row;
            } else {
                // piecePlaced marks a piece already written to the board. After its rows clear,
                // it is neither drawn nor placed again, and nextPieceType resets the flag.
                if (!piecePlaced) {
                    board.placePiece(piece);
                    board.writePieceTiles(piece);
                    playSound(fallSound);
                    if (board.markFullRows()) {
                        piecePlaced = true;
                        clearing = true;
                        flashFrames = 12;
                        playSound(clearSound);
                        return;
                    }
                }
                // scoreThresholds[level] is the next level's threshold; reaching it ends the level
                // before a new piece spawns.
                if (score >= GameConstants.scoreThresholds[level]) {
                    levelComplete = true;
                    return;
                }
                piece.spawn((byte) nextPieceType());
                // A new piece that cannot fall ends the game, and gameOver stops all further
                // updates.
                if (!board.canMoveDown(piece)) {
                    // The blocked piece is moved to its drop row before gameOver is set.
                    piece.row = (byte) board.dropRow(piece);
                    gameOver = true;
                }
            }
        }

        // While a direction is held, one column is moved per tick, after the drop step and only
        // where the board allows.
        if (moveDir == -1 && board.canMoveLeft(piece)) --piece.column;
        if (moveDir == 1 && board.canMoveRight(piece)) ++piece.column;
    }

    // ---- input controls ----

    private int nextPieceType() {
        if (nextPiece == -1) {
            // Shifting right by one clears the sign bit, so the remainder falls in 0..6.
            nextPiece = (byte) ((random.nextInt() >>> 1) % 7);
        }
        byte prev = nextPiece;
        nextPiece = (byte) ((random.nextInt() >>> 1) % 7);
        // Clearing piecePlaced lets the freshly spawned piece be drawn and placed.
        piecePlaced = false;
        return prev;
    }

    public static int columnX(int col) {
        // Cells are 10 pixels apart: column 3 is at fieldX + 30.
        return Layout.fieldX + 10 * col;
    }

    public static int rowY(int row) {
        return Layout.fieldY + 10 * row;
    }

    /**
     * The rotate sound plays only when the board allows the rotation.
     */
    public final void rotatePiece() {
        if (board.canRotate(piece)) {
            piece.rotate();
            playSound(rotateSound);
        }
    }

    /**
     * Releasing either arrow sets moveDir to 0, even if the other one is still held.
     */
    public final void startMoveLeft(boolean pressed) {
        moveDir = (byte) (pressed ? -1 : 0);
    }

    public final void startMoveRight(boolean pressed) {
        moveDir = (byte) (pressed ? 1 : 0);
    }

    public final void hardDrop() {
        // Only moves the piece to its landing row; it is placed on the next drop tick.
        piece.row = (byte) board.dropRow(piece);
    }

    public final void pause() {
        paused = true;
    }

    public final void resume() {
        // Players are prepared again, and the score picture is reloaded if the language changed
        // while paused.
        if (GameData.sfxOn) prepareSounds();
        paused = false;
        if (languageIndex != TextRenderer.languageIndex) {
            try { loadScoreImage(); } catch (IOException ex) { /* ignore */ }
        }
    }

    /**
     * Relies on the constructor having built all three players.
     */
    private static void prepareSounds() {
        fallSound.prepare();
        rotateSound.prepare();
        clearSound.prepare();
    }
}
