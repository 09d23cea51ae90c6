/*
 * Keeps persistent settings, the high-score table and level progress in static fields, and writes
 * and reads them as one fixed-order binary record. addScore ranks a finished game's score into a
 * descending top-five list and then calls DisplayCanvas.saveSettings. unlockLevel only ever raises
 * the stored level. The other methods load skin and picture images, cut sprite sheets into equal
 * cells, and draw the loading bar and soft-key labels. Every per-stage array has one row, so any
 * stage index other than 0 is out of range.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameData
{
    public static int[][] scores = new int[1][5];
    public static int[][] backupScores = new int[1][5];
    public static int[] lastScores = new int[1];
    private static char[] playerName = new char[0];
    public static int[] unlockedLevels = new int[1];
    public static int difficulty = 0;
    public static int currentStage = 0;
    public static int language = 0;
    public static boolean musicOn = true, sfxOn = true;
    public static boolean hasSavedGame = false;
    public static int savedStage = 0;
    public static int savedDifficulty = 1;
    public static boolean tutorialShown = true;
    
    /**
     * Copies the live stage and difficulty into the saved fields and returns them as two bytes,
     * stage first. StoryScreen's constructor reads index 1 as the board's difficulty.
     */
    public static byte[] packSettings()
    {
        byte[] b = new byte[2];
        savedStage = currentStage;
        savedDifficulty = difficulty;
        b[0] = (byte)savedStage;
        b[1] = (byte)savedDifficulty;
        return b;
    }
    
    public static void save(DataOutputStream output) throws Exception
    {
        // load reads the record back by position, so fields after the 0x14 tag must keep exactly
        // this order and width.
        output.writeInt(0x14);
        output.writeByte(currentStage);
        output.writeByte(difficulty);
        output.writeByte(language);
        output.writeBoolean(musicOn);
        output.writeBoolean(sfxOn);
        output.writeBoolean(tutorialShown);
        output.writeBoolean(hasSavedGame);

        // Scores, the last score and the unlocked level are written as 16-bit shorts, so only
        // values from -32768 to 32767 come back unchanged.
        for (int i = 0; i < 1; i++)
        {
            for (int j = 0; j < 5; j++)
                output.writeShort(scores[i][j]);
            output.writeShort(lastScores[i]);
            output.writeShort(unlockedLevels[i]);
        }
    }

    public static void load(DataInputStream input) throws Exception
    {
        // The tag is checked before any field is assigned, so a rejected record leaves the current
        // settings untouched.
        if (input.readInt() != 0x14)
            throw new Exception("Exception : Menu.load(). CheckSum not correct");
        
        currentStage = input.readByte();
        difficulty = input.readByte();
        language = input.readByte();
        // Loading also applies the stored language and marks it as already chosen in the main
        // menu.
        Chicktris.setLanguage(language);
        MainMenuScreen.setLanguageChosen(true);
        musicOn = input.readBoolean();
        sfxOn = input.readBoolean();
        tutorialShown = input.readBoolean();
        hasSavedGame = input.readBoolean();
        
        for (int i = 0; i < 1; i++)
        {
            for (int j = 0; j < 5; j++)
                scores[i][j] = input.readShort();
            lastScores[i] = input.readShort();
            unlockedLevels[i] = input.readShort();
        }
    }
    
    public static void reset()
    {
        currentStage = 0;
        difficulty = 0;
        language = 0;
        musicOn = true;
        sfxOn = true;
        hasSavedGame = false;
        clearScores();
    }
    
    public static int getUnlockedLevel()
    {
        return unlockedLevels[currentStage];
    }
    
    /**
     * Progress is only raised, never lowered, and levels above 10 are ignored. For example, with 3
     * unlocked, unlockLevel(2) and unlockLevel(11) change nothing, while unlockLevel(5) stores 5.
     */
    public static void unlockLevel(int level)
    {
        if (unlockedLevels[currentStage] < level && level <= 10)
            unlockedLevels[currentStage] = level;
    }
    
    public static void clearScores()
    {
        for (int i = 0; i < 1; i++)
        {
            for (int j = 0; j < 5; j++)
                scores[i][j] = 0;
            lastScores[i] = 0;
            unlockedLevels[i] = 1;
        }
        try
        {
            playerName[0] = 'P';
            playerName[1] = 'L';
            playerName[2] = 'A';
            playerName[3] = 'Y';
            playerName[4] = 'E';
            playerName[5] = 'R';
        }
        catch(Exception ex) {}
    }
    
    public static void addScore(int score, int stage)
    {
        // A game whose score is recorded has ended, so it can no longer be continued.
        hasSavedGame = false;
        lastScores[stage] = score;
        // Example: with {500,400,300,200,100} and a score of 350, slot 2 takes 350 and carries 300
        // down. Slot 3 takes 300 and carries 200, slot 4 takes 200, and 100 falls off, giving
        // {500,400,350,300,200}. Equal scores do not displace an entry.
        if (score > scores[stage][4])
        {
            for (int i = 0; i < 5; i++)
            {
                if (score > scores[stage][i])
                {
                    int t = scores[stage][i];
                    scores[stage][i] = score;
                    score = t;
                }
            }
        }
        DisplayCanvas.saveSettings();
    }
    
    public static void drawProgressBar(Graphics g, int loadPercentage)
    {
        // The fill width is the percentage of half the screen width, truncated. For example, 176
        // pixels wide at 50% gives 50*88/100 = 44 pixels.
        int loadPixel = loadPercentage * (DisplayCanvas.screenWidth / 2) / 100;
        
        g.setColor(0);
        g.fillRect(0, 0, DisplayCanvas.screenWidth, DisplayCanvas.screenHeight);
        g.setColor(4, 7, 255);
        g.drawRect(DisplayCanvas.screenWidth / 4, DisplayCanvas.screenHeight / 2 - 10 + 10, DisplayCanvas.screenWidth / 2, 10);
        g.fillRect(DisplayCanvas.screenWidth / 4, DisplayCanvas.screenHeight / 2 - 10 + 10, loadPixel, 10);
        DisplayCanvas.drawSoftKeys(Chicktris.STR_NONE, Chicktris.STR_NONE);
    }
    
    public static void drawSoftKeys(int textLeft, int textRight)
    {
        TextRenderer.drawPlain(textLeft, 3, DisplayCanvas.screenHeight - 1, 8);
        TextRenderer.drawPlain(textRight, DisplayCanvas.screenWidth - 3, DisplayCanvas.screenHeight - 1, 10);
    }

    /**
     * Returns a mutable image holding the source region whose top-left corner is (x, y), by
     * drawing the source shifted by (-x, -y). If the region runs past the source's right or bottom
     * edge, the exception is caught and the blank new image is still returned.
     */
    private static final Image cropImage(Image img, int x, int y, int width, int height)
    {
        Image croppedImage = Image.createImage(width, height);
        try
        {
            if (((x + width) > img.getWidth()) || ((y + height) > img.getHeight()))
            {
                System.out.println("Size source image...Warning");
                throw new Exception();
            }
            Graphics g = croppedImage.getGraphics();
            g.drawImage(img, -x, -y, Graphics.TOP | Graphics.LEFT);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return croppedImage;
    }

    /**
     * Cells are stored in row-major order, so the cell at row i, column j lands at index i * cols
     * + j.
     */
    private static final Image[] splitImage(Image img, int startX, int startY, int cols, int rows, int width, int height)
    {
        Image[] alImages = new Image[rows * cols];
        int imgIndex = 0;
        int nX = 0;
        int nY = 0;
        try
        {
            for (int i = 0; i < rows; i++)
            {
                nY = startY + i * height;
                for (int j = 0; j < cols; j++)
                {
                    nX = startX + j * width;
                    alImages[imgIndex] = cropImage(img, nX, nY, width, height);
                    imgIndex++;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return alImages;
    }
    
    /**
     * Reads five rows of four square cells from one sheet, with row i starting at y = size * i.
     * Style 1 uses the second sheet with 7-pixel cells; any other style uses 10-pixel cells. For
     * example, default row 2 gives cells at x = 0, 10, 20 and 30, with y = 20. If the sheet fails
     * to load, every row stays null.
     */
    public static Image[][] loadButtons(int style)
    {
        Image[][] arr = new Image[5][];
        String fileName = "/skin/btn.png";
        int sz = 10;
        if (style == 1)
        {
            fileName = "/skin/btn2.png";
            sz = 7;
        }
        try
        {
            Image img = Image.createImage(fileName);
            for (int i = 0; i < 5; i++)
            {
                arr[i] = splitImage(img, 0, sz * i, 4, 1, sz, sz);
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return arr;
    }
    
    public static Image loadBackground()
    {
        Layout.loadSkins();
        return Layout.createBackground((byte) 1, DisplayCanvas.screenWidth, DisplayCanvas.screenHeight);
    }
    
    public static Image loadGreenButton()
    {
        Image img = null;
        try
        {
            img = Image.createImage("/skin/btn_g.png");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return img;
    }
    
    /**
     * The path is built from the level number. A missing file yields null after the stack trace is
     * printed, so callers must check.
     */
    public static Image loadGirlPicture(int level)
    {
        Image pic = null;
        try
        {
            pic = Image.createImage("/picture/girl_p" + level + ".png");
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return pic;
    }
}
