import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap-font text renderer with all state static. graphics must be set before any draw call, and
 * a font must be loaded before its index is used.
 */
public final class TextRenderer
{
/**
game texts
*/
    public static byte  languageCount = 2;     // total number of languages

    public static Graphics graphics;

    // shift applied to a size per alignment: none, half, full
    private static final int[] shiftTable = {31, 1, 0};
    private static int clipX, clipY, clipRight, clipBottom, clipWidth, clipHeight;

    // Text rendering
    public static int lineFont, lineCount;
    public static int visibleLines;             // Number of visible lines in the current panel
    public static String[]  currentTexts;

    public static int textIndex;

    /**
     * Layout is limited to 99 lines in lineStarts and 10 page marks in linePages.
     */
    private static final int  [] lineStarts = new int[100],  // Index of first character of each line
                                 linePages = new int[10];

    private static int firstStartIndex = 0, secondStartIndex = 0, otherStartPoints, lineWidthLimit;

    public static String[] languageStrings;

    public static byte languageIndex;   // selected language
    public static String[] languageNames;     // entries of the language list

    private static final short  [][] glX = new short[4][],
                                    glY = new short[4][];

    private static final byte [][] glyphAdvance = new byte[4][];

    private static final byte   [] glyphHeight = new byte[4],
                                   advanceBase = new byte[4],
                                   advanceLeading = new byte[4];

    public static final Image[] fontImages = new Image[4];

    /**
     * Shifting by 31 yields 0 for any non-negative size. With size 40, alignment 1 gives -20 and 2
     * gives -40. Only 0 to 2 index the table.
     */
    private static int getOffset(int anchor, int size)
    {
        return -(size >>> shiftTable[anchor]);
    }//end getOffset method

    public static final void setClipBounds(int x, int y, int width, int height)
    {
        clipX = x;
        clipY = y;

        clipWidth = width;
        clipHeight = height;

        clipRight = x + width;
        clipBottom = y + height;
    }//end setClipBounds method

    /**
     * Leaves graphics clipped to the cell intersected with the clip bounds. The drawing methods
     * reset the clip to the full screen when done.
     */
    private static final boolean intersectClip(int x, int y, int width, int height)
    {
        // Check for no intersection
        if (width + x < clipX) return false;
        if (height + y < clipY) return false;
        if (x >= clipRight) return false;
        if (y >= clipBottom) return false;

        // Had some intersection - cut down the width / height

        graphics.setClip(x, y, width, height);
        graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
        return true;
    }//end intersectClip

    /**
     * Example: 507 gives {"5","0","7"}. 0 gives {"0"} because the counting loop runs at least
     * once.
     */
    private static String[] splitDigits(int n)
    {
        int i, digits;
        String[] str;
        digits = 0;
        i = n;

        // How many digits?
        do {
            digits++;
        } while ((i /= 10) != 0);

        // Allocate array for the digits
        str = new String[digits];

        // Fill in the array starting from the last digit
        i = n;
        do
        {
            digits--;
            str[digits] = Integer.toString(i % 10);
            i /= 10;
        }
        while (digits > 0);

        return str;
    }//end splitDigits method

    /**
     * Line k spans lineStarts[k] to lineStarts[k + 1]. The last entry is the text length, so
     * lineCount ends as the number of lines.
     */
    private static void layoutLines()
    {
        int i, lineTotal = 0, startX = 0, lastSafeIndex = -1;
        lineCount = 0;
        otherStartPoints = 0;

        lineStarts[0] = 0;

        for (i = 0; i < currentTexts[textIndex].length(); i++)
        {
            switch (charToGlyph(currentTexts[textIndex].charAt(i)))
            {
                case -6:
                case -5:
                    // Records the next line's number as a page start, then falls through to the
                    // forced break.
                    linePages[otherStartPoints++] = lineCount + 1;
                case -2:    // forced line break
                    lineStarts[++lineCount] = i + 1;

                    if (firstStartIndex == 0)
                    {
                        firstStartIndex = lineStarts[lineCount];
                    }
                    else if (firstStartIndex != 0 && secondStartIndex == 0 && currentTexts[textIndex].charAt(i - 1) != -2)
                    {
                        secondStartIndex = lineStarts[lineCount];
                    }//end else if

                    lastSafeIndex = -1;
                    lineTotal = 0;
                    startX = 0;
                break;
                case -1:    // space - remember it as a possible break point
                    lastSafeIndex = i;
                    // startX keeps the width through the last space, so a wrap carries only the
                    // trailing word. With advances of 5 and a limit of 20, "AB CD" gives startX 15
                    // and a break before C at width 25, leaving 10.
                    startX = lineTotal += charAdvance(lineFont, currentTexts[textIndex].charAt(i));
                break;
                default:
                    // A word with no earlier space on its line is never split, even past the
                    // limit.
                    if ((lineTotal += charAdvance(lineFont, currentTexts[textIndex].charAt(i))) > lineWidthLimit && lastSafeIndex >= 0)
                    {
                        lineStarts[++lineCount] = lastSafeIndex + 1;

                        lastSafeIndex = -1;
                        lineTotal -= startX;
                    }//end if
                break;
            }//end switch
        }//end for

        lineStarts[++lineCount] = currentTexts[textIndex].length();
    }//end layoutLines method

    public static final int visibleLineCount(int top, int bottom, int spacing)
    {
        // Counts the rows of height spacing that fit after a 6 px margin, e.g. top 1, bottom 200
        // and spacing 12 give 16.
        return ((bottom - top) - 6) / spacing;
    }//end visibleLineCount method

    public static void setText(int index, int font, int width)
    {
        // width is the pixel limit for wrapping.
        lineWidthLimit = width;
        currentTexts = languageStrings;
        textIndex = index;

        secondStartIndex = 0;
        firstStartIndex = 0;
        lineFont = font;
        layoutLines();
    }//end setText method

    /**
     * Loads once per fontIndex; later calls leave the stream unread. The stream holds a glyph
     * count, x and y shorts per glyph, advance bytes, the cell height kept in glyphHeight, the
     * space advance, and a spacing byte. A stored spacing of 2 becomes an
     * advanceLeading of -1, added to every advance. If the image fails, the slot stays null and a
     * later call reads the stream again.
     */
    public static final void loadFont(DataInputStream dis, String imageName, int fontIndex) throws Exception
    {
        if (fontImages[fontIndex] == null)
        {
            int f = dis.readUnsignedByte();

            glX[fontIndex] = readShorts(dis, f);
            glY[fontIndex] = readShorts(dis, f);

            glyphAdvance[fontIndex] = readBytes(dis, f);

            glyphHeight[fontIndex] = dis.readByte();
            advanceBase[fontIndex] = dis.readByte();

            advanceLeading[fontIndex] = (byte)(1 - dis.readByte());

            fontImages[fontIndex] = loadImage(imageName);
        }//end if
    }//end loadFont method

    private static int charAdvance(int font, char c)
    {
        int w = 0, g;

        // Codes at or below -13 are read unsigned, e.g. -20 becomes 236. Codes -12 to -1 take the
        // base advance. An index beyond the table prints a message and counts as width 0.
        if ((g = charToGlyph(c)) <= -13) g &= 255;

        try
        {
            w += ((g < 0) ? advanceBase[font] : glyphAdvance[font][g]) + advanceLeading[font];
        }
        catch (Exception e)
        {
            System.out.println("error in font + " + c + " " + g);
        }

        return w;
    }//end charAdvance method

    private static final byte charToGlyph(char c)
    {
        switch (c)
        {
            case  ' ': return -1;     // word break
            case  '|': return -2;     // forced line break
            case  '!': return 68;
            case  '"': return 82;
            case  '#': return 69;
            case  '$': return 70;
            case  ':': return 71;
            case  '*': return 72;
            case  '[': return 73;
            case  ']': return 74;
            case  '-': return 75;
            case  '+': return 76;
            case  '.': return 77;
            case  ',': return 78;
            case  '/': return 79;
            case '\'': return 80;
            case  '?': return 83;
            case '\u00bf': return 84;
            case '\u00a1': return 85;
        }//end switch

        if ((c >= '\u00c0') & (c <= '\u00df'))
            return (byte)(c - 156);

        if ((c >= 'A') & (c <= 'Z'))
            return (byte)(c - 55);

        return (byte)(c - 48);
    }//end charToGlyph method

    private static final int drawChar(int font, char c, int x, int y)
    {
        int gl;

        if ((gl = charToGlyph(c)) <= -13) gl &= 255;

        // The whole sheet is drawn shifted by the glyph's position, and the clip limits it to this
        // glyph's cell. Negative codes draw nothing but still advance.
        if (gl >= 0 && intersectClip(x, y, glyphAdvance[font][gl], glyphHeight[font]))
        {
            graphics.drawImage(fontImages[font], x - glX[font][gl], y - glY[font][gl], Graphics.TOP | Graphics.LEFT);
        }//end if

        return charAdvance(font, c);
    }//end drawChar method

    private static int sizeSubstring(int font, String[] text, int index, int startIndex, int endIndex)
    {
        int w = 0;
        for (int i = startIndex; i < endIndex; i++)
        {
            w += charAdvance(font, text[index].charAt(i));
        }//end for

        return w;
    }//end sizeSubstring method

    private static int sizeString(int font, String text)
    {
        int w = 0;

        for (int i = 0; i < text.length(); i++)
        {
            w += charAdvance(font, text.charAt(i));
        }//end for

        return w;
    }//end sizeString method

    public static int measureText(int font, String[] text, int index, int startIndex, int endIndex)
    {
        // Each advance includes advanceLeading, so one is removed for the spacing after the last
        // character.
        return sizeSubstring(font, text, index, startIndex, endIndex) - advanceLeading[font];
    }//end measureText method

    public static int measureLine(int font, int startIndex)
    {
        return measureText(font, languageStrings, startIndex, 0, languageStrings[startIndex].length());
    }//end measureLine

    public static int getSpacing(int font)
    {
        return glyphHeight[font];
    }//end getSpacing method

    public static void drawPlain(int i, int x, int y, int anchor)
    {
        drawLanguageText(2, i, x, y, anchor);
    }//end drawPlain method

    public static void drawLanguageText(int font, int index, int x, int y, int anchor)
    {
        drawTextLine(font, languageStrings, index, x, y, anchor);
    }//end drawLanguageText

    public static void drawTextLine(int font, String[] text, int index, int x, int y, int anchor)
    {
        // the low two bits of anchor select the horizontal alignment, the rest the vertical one
        if ((anchor & 3) != 0)
            x += getOffset(anchor & 3,
                           measureText(font, text, index, 0, text[index].length()));

        if (anchor > 3)
            y += getOffset(anchor >>> 2, glyphHeight[font]);

        for (int i = 0; i < text[index].length(); i++)
        {
            x += drawChar(font, text[index].charAt(i), x, y);
        }
        // intersectClip narrowed the clip, so it is reset to the full screen.
        graphics.setClip(0, 0, DisplayCanvas.screenWidth, DisplayCanvas.screenHeight);
    }//end drawTextLine method

private static void drawTextRange(int font, String[] text, int index, int startIndex, int endIndex, int x, int y, int anchor)
{
    if ((anchor & 3) != 0)
        x += getOffset(anchor & 3,
                       measureText(font, text, index, startIndex, endIndex));

    if (anchor > 3)
        y += getOffset(anchor >>> 2, glyphHeight[font]);

    for (int i = startIndex; i < endIndex; i++)
    {
        x += drawChar(font, text[index].charAt(i), x, y);
    }
    graphics.setClip(0, 0, DisplayCanvas.screenWidth, DisplayCanvas.screenHeight);
}//end drawTextRange method

    public static final void drawNumber(int n, int x, int y, int anchor)
    {
        drawNumberAligned(3, n, x, y, anchor);
    }//end drawNumber method

    public static final void drawNumberAligned(int font, int n, int x, int y, int anchor)
    {
        String[] digits = splitDigits(n);
        StringBuffer num = new StringBuffer(digits.length);

        for (int i = 0; i < digits.length; i++)
        {
            num.append(digits[i]);
        }//end for

        if ((anchor & 3) != 0)
            x += getOffset(anchor & 3,
                           sizeString(font, num.toString()));

        if (anchor > 3)
            y += getOffset(anchor >>> 2, glyphHeight[font]);

        for (int i = 0; i < digits.length; i++)
        {
            x += drawChar(font, digits[i].charAt(0), x, y);
        }
        graphics.setClip(0, 0, DisplayCanvas.screenWidth, DisplayCanvas.screenHeight);
    }//end drawNumberAligned method

    public static void drawLines(int x, int y, boolean centerIt, int font, int pageIndex)
    {
        int lastLine, spacing, align;

        spacing = getSpacing(font);
        // Counts the lines that fit the screen height less 70 px and one row.
        visibleLines = visibleLineCount(1, DisplayCanvas.screenHeight - 1 - 70 - spacing, spacing);
        lastLine = Math.min(lineCount, visibleLines + pageIndex);

        align = 1;      // centered horizontally

        int baseX = x;

        if (centerIt)
        {
            baseX = DisplayCanvas.screenWidth >> 1;
            align = 5;  // centered horizontally and vertically
        }//end if

        for (int i = (pageIndex); i < lastLine; i++)
        {
            drawTextRange(font, languageStrings, textIndex, lineStarts[i], lineStarts[i + 1], baseX, y + i * spacing, align);
        }//end for
    }//end drawLines method

    private static Image loadImage(String filename)
    {
        try
        {
            return Image.createImage(filename);
        }
        catch (Exception e)
        {
            return null;
        }//end catch
    }//end loadImage method

    public static final DataInputStream openStream(String str)
    {
        // Needs Chicktris.instance to be set, because resources are resolved from that class.
        return new DataInputStream(Chicktris.instance.getClass().getResourceAsStream(str));
    }//end openStream

    private static byte[] readBytes(DataInputStream dis, int count) throws Exception
    {
        byte[] bs = new byte[count];
        dis.readFully(bs);
        return bs;
    }//end readBytes method

    private static short[] readShorts(DataInputStream dis, int count) throws Exception
    {
        short[] ss = new short[count];

        for (int i = 0; i < count; i++)
        {
            ss[i] = dis.readShort();
        }//end for

        return ss;
    }//end readShorts method

}//end TextRenderer class
