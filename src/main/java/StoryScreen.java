/*
 * Runs a play session as a state machine around a BoardLayout: 10 is play, 11 the pause menu, 12
 * the game-over or game-complete result, 13 the level-cleared message, and 14 the unlocked
 * picture. update advances the board each tick and, only in state 10, turns its gameOver and
 * levelComplete flags into state changes that record scores and unlock levels in GameData.
 * handleKey routes key events by state and returns 1 or 3 for the caller to act on, or 0
 * otherwise. paint draws the board first, then the overlay for the current state.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScreen
{
    /**
     * Tracks progress through the star, zero and pound key sequence handled in state 10.
     */
    private int cheatStep = 0;
    private BoardLayout board;
    private byte state;
    private boolean gameLost;
    public boolean gameEnded;
    private int fadeTimer;
    private Image picture;
    private Image gradient;
    /**
     * Counts nonzero key events in states 13 and 14. It is reset only when play resumes from the
     * picture.
     */
    private int keyPressCount = 0; 
    private int slideOffset;
    private int pictureTop, pictureBottom;
    
    /**
     * settings comes from GameData.packSettings, so index 1 is the difficulty. A failed gradient
     * load is ignored here.
     */
    public StoryScreen(byte[] settings)
    {
        board = new BoardLayout(settings[1]);
        try
        {
            gradient = Image.createImage("/skin/gradient.png");
        }
        catch (Exception ex) {}
        state = 10;
    }
    
    public final void load(DataInputStream dis)
    {
        board.readState(dis);
    }
    
    public final void save(DataOutputStream dos)
    {
        board.writeState(dos);
    }

    public final void paint(Graphics g)
    {
        board.render(g);

        if (state == 10)
        {
            DisplayCanvas.drawSoftKeys(Chicktris.STR_NONE, Chicktris.STR_PAUSE);
            return;
        }
        if (state == 13 || state == 11)
        {
            if (state == 11)
                DisplayCanvas.drawSoftKeys(Chicktris.STR_MENU, Chicktris.STR_RESUME);
            
            int messageId = (state == 13) ? Chicktris.STR_LEVELCOMPLETE : Chicktris.STR_PAUSE;
            int fontId = 2;
            TextRenderer.setText(messageId, fontId, Layout.fieldWidth - 4);
            TextRenderer.drawLines(Layout.fieldX + Layout.fieldWidth / 2, DisplayCanvas.screenHeight / 2, false, fontId, 0);
            
            if (state == 13)
            {
                messageId = Chicktris.STR_PRESSANYKEY;
                TextRenderer.setText(messageId, fontId, Layout.fieldWidth - 4);
                // The prompt sits two text spacings plus 5 pixels below the field's vertical
                // centre, beneath the level-complete message.
                TextRenderer.drawLines(Layout.fieldX + Layout.fieldWidth / 2, Layout.fieldY + Layout.fieldHeight / 2 - TextRenderer.getSpacing(fontId) / 2 + 5 + TextRenderer.getSpacing(fontId) * 2, false, fontId, 0);
            }
        }
        
        // The picture screen covers the board with black and returns early, so no other overlay is
        // drawn.
        if (state == 14 && fadeTimer <= 0)
        {
            g.setColor(0);
            g.fillRect(0, 0, DisplayCanvas.screenWidth, DisplayCanvas.screenHeight);
            drawPicture(g);
            DisplayCanvas.drawSoftKeys(Chicktris.STR_MENU, Chicktris.STR_NEXT);
            if (pictureTop <= pictureBottom)
                slideOffset += 2;
            return;
        }
        
        if (state == 12)
        {
            int titleId = gameLost ? Chicktris.STR_GAMEOVER : Chicktris.STR_GAMECOMPLETE;
            int hintId = gameLost ? Chicktris.STR_TRYAGAIN : Chicktris.STR_CONGRATULATIONS;
            int boxY = Layout.fieldY + Layout.fieldHeight / 2;
            DisplayCanvas.drawSoftKeys(Chicktris.STR_MENU, Chicktris.STR_NEWGAME);

            g.setColor(0);
            // A black band two line-heights tall, starting 5 pixels above the title, sits behind
            // both text lines so they read clearly over the board.
            g.fillRect(0, boxY - 5, DisplayCanvas.screenWidth, 2 * GameConstants.fontLineHeight);

            TextRenderer.setText(titleId, 2, DisplayCanvas.screenWidth - 3);
            TextRenderer.drawLines(Layout.fieldX + Layout.fieldWidth / 2, boxY, true, 2, 0);

            TextRenderer.setText(hintId, 2, DisplayCanvas.screenWidth - 3);
            TextRenderer.drawLines(Layout.fieldX + Layout.fieldWidth / 2, boxY + TextRenderer.getSpacing(2), true, 2, 0);
        }
    }

    public final void update()
    {
        if (board != null) {
            board.update();
            // The board updates in every state, but outcomes are checked only during play. Once
            // the state has moved on, a result is not recorded again.
            if (state != 10)
                return;
                
            if (board.gameOver)
            {
                state = 12;
                GameData.addScore(board.score, GameData.savedStage);
                GameData.unlockLevel(board.level);
                gameLost = true;
                gameEnded = true;
            }
            
            // A cleared level that is not the last one unlocks the next level. The final level
            // instead ends the game in state 12 and records the score.
            if (board.levelComplete)
            {
                if (!board.gameComplete)
                {
                    state = 13;
                    GameData.unlockLevel(board.level + 1);
                    fadeTimer = 10;
                    GameData.hasSavedGame = false;
                }
                else
                {
                    state = 12;
                    gameEnded = true;
                    GameData.addScore(board.score, GameData.savedStage);
                }
            }
        }
    }

    public final int handleKey(int keyCode, int action, boolean isPress)
    {
        switch (state)
        {
            case 10: // game
                // Left and right forward both press and release, so holding a key starts and stops
                // movement. Key codes -6 and -7 are excluded so they never move the piece.
                if (((action == Canvas.LEFT) || (keyCode == Canvas.KEY_NUM4)) && (keyCode != -6))
                    board.startMoveLeft(isPress);
                if (((action == Canvas.RIGHT) || (keyCode == Canvas.KEY_NUM6)) && (keyCode != -7))
                    board.startMoveRight(isPress);  
                if ((action == Canvas.UP || keyCode == Canvas.KEY_NUM2) && isPress)
                    board.rotatePiece();
                if ((action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) && isPress)
                    board.hardDrop();
                if (isPress)
                {
                    if (keyCode == -7)
                        openMenu();
                    // Worked sequence: 0 sets step 2, then * moves it to 3, 0 to 4, and three #
                    // presses take it to 7, which resets the step and adds 250 points. A * or 0
                    // out of order restarts at 1 or 2.
                    if (keyCode == Canvas.KEY_STAR)
                    {
                        if (cheatStep == 2)
                            cheatStep = 3;
                        else
                            cheatStep = 1;
                    }
                    if (keyCode == Canvas.KEY_NUM0)
                    {
                        if (cheatStep == 3)
                            cheatStep = 4;
                        else
                            cheatStep = 2;
                    }
                    if ((keyCode == Canvas.KEY_POUND) && (cheatStep >= 4))
                    {
                        cheatStep++;
                        if (cheatStep == 7)
                        {
                            cheatStep = 0;
                            board.score += 250;
                        }
                    }
                }
                break;
            case 11: // Pause(Menu Displayed. Waiting for User)
                if (!isPress)
                    break;
                if (keyCode == -7)
                    closeMenu();
                if (keyCode == -6)
                    return 1;
                break;
            case 12: // ShowStats(GameOver/LevelUp)
                if (!isPress)
                    break;
                if (keyCode == -7)
                    return 3;
                if (keyCode == -6)
                    return 1;
                break;
            case 13: // Level cleared, waiting for keys before the picture is shown
                // isPress is not checked, so one press and release reaches the count of 2.
                if (keyCode == 0)
                    break;
                keyPressCount += 1;
                if (keyPressCount == 2)
                {
                    try
                    {
                        // fadeTimer is zeroed so paint shows the picture as soon as state 14 is
                        // set. If loading fails, the state stays 13.
                        fadeTimer = 0;
                        picture = Image.createImage("/picture/girl" + board.level + ".png");
                        state = 14;
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();
                    }
                }
                break;
            case 14: // PictureUnlocked
                if (keyCode == -6)
                {
                    GameData.addScore(board.score, 0);
                    return 1;
                }
                if (keyCode != 0)
                    keyPressCount += 1;
                if (keyCode == -7)
                {
                    // The reveal offset and key counter are reset so the next cleared level starts
                    // fresh.
                    board.startLevel();
                    GameData.hasSavedGame = true;
                    state = 10;
                    slideOffset = 0;
                    keyPressCount = 0;
                    System.gc();
                }
                break;
        }
        return 0;
    }
    
    public final void openMenu()
    {
        if (state != 10)
            return;
        board.pause();
        state = 11;
    }
    
    public final void closeMenu()
    {
        if (state != 11)
            return;
        board.resume();
        // If the board finished while paused, the result screen is shown instead of play.
        state = ((!board.gameComplete) && (!board.gameOver)) ? (byte)10 : (byte)12;
    }
    
    private void drawPicture(Graphics g)
    {
        // Example: a 208-pixel screen and a 160-pixel picture give 104 - 80 + (0 - 2) * 8 - 20 =
        // -12 at slideOffset 0, then 4 at slideOffset 2. The edge moves 16 pixels per frame.
        pictureTop = DisplayCanvas.screenHeight / 2 - picture.getHeight() / 2 + (slideOffset - 2) * 4 * 2 - 20;
        pictureBottom = pictureTop + picture.getHeight();
        if (pictureTop <= pictureBottom)
        {
            // The clip keeps only rows above pictureTop, so the centred picture is uncovered from
            // the top down. The gradient's bottom edge sits on that boundary.
            g.setClip(0, 0, DisplayCanvas.screenWidth, pictureTop);
            g.drawImage(picture, DisplayCanvas.screenWidth / 2, DisplayCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(gradient, DisplayCanvas.screenWidth / 2, pictureTop, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }
}
