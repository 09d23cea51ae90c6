/*
 * Shared tuning tables and fonts, kept as interface constants so any class can read them without
 * an instance.
 */
import javax.microedition.lcdui.Font;

public interface GameConstants
{
    int[] levelSpeeds = {9, 8, 7, 6, 5, 4, 3, 2, 1, 1};
    int[] linePoints = {10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
    int[] scoreThresholds = {0, 500, 1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500, 5000};
    int[] clearMultipliers = {10, 15, 20, 20};
    int[] previewOffsetsX = {-7, -3, -3, -10, -3, 0, -7};
    int[] previewOffsetsY = {-7, -14, -7, -7, -7, -7, -7};
    byte[] previewRotations = {0, 0, 0, 0, 0, 0, 0};
    Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Font boldMediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    Font boldSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Line height is the bold small font's height plus a 2-pixel gap. StoryScreen uses twice this
     * value for the black band behind its end-of-game text.
     */
    int fontLineHeight = boldSmallFont.getHeight() + 2;
    boolean initDone = true;
}
