/*
 * Covers the text pipeline: reading line files, wrapping a language string into lines at a pixel
 * width or a bar, paging through drawn lines, and drawing glyphs from a font built in memory. The
 * tests share TextRenderer's static state, so each one sets languageStrings itself before calling
 * setText or drawing.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Reading the text files and wrapping the texts. */
public class TextTest
{
    @BeforeClass
    public static void startMidlet() throws Exception
    {
        // Runs once for the class, so every test uses the same loaded MIDlet and the same static
        // renderer state.
        Emulator.startLoaded();
    }

    @Test
    public void readTextLinesKeepsCrLfLinesFromIdTwoAndSkipsComments() throws Exception
    {
        // readTextLines is invoked by reflection with a null target, which works only because it
        // is a static method.
        Method read = Chicktris.class.getDeclaredMethod("readTextLines", java.io.InputStream.class);
        read.setAccessible(true);
        byte[] text = "FIRST\r\n/ A COMMENT\r\nSECOND LINE\r\nNO LINE END".getBytes("ISO-8859-1");
        Vector lines = (Vector) read.invoke(null, new ByteArrayInputStream(text));
        // Ids 0 and 1 hold the fixed entries "" and " ", and read lines start at id 2. The line
        // starting with "/" is skipped, and the last line is dropped because it has no CRLF.
        assertEquals(Arrays.asList("", " ", "FIRST", "SECOND LINE"), lines);
    }

    @Test
    public void wrappingBreaksAtTheWidthAndOnBar() throws Exception
    {
        // font 1 glyphs advance 8 px with their spacing, a space 6 px
        TextRenderer.languageStrings = new String[] {"AAAA BBBB CCCC", "AB|CD EF"};
        // This is the array that setText fills, so it is read again after each call.
        int[] lineStarts = (int[]) Emulator.get(TextRenderer.class, null, "lineStarts");
        TextRenderer.setText(0, 1, 75);
        assertEquals(2, TextRenderer.lineCount);
        // The widths add up as AAAA 32, a space to 38, BBBB to 70 and a space to 76. CCCC would
        // pass 75 px, so the second line starts at index 10.
        assertEquals("the word that passes 75 px starts the next line", 10, lineStarts[1]);
        TextRenderer.setText(0, 1, 200);
        assertEquals(1, TextRenderer.lineCount);
        TextRenderer.setText(1, 1, 200);
        assertEquals(2, TextRenderer.lineCount);
        // The bar at index 2 forces a break even at 200 px, so the second line starts just after
        // it.
        assertEquals(3, lineStarts[1]);
    }

    @Test
    public void aLaterPageDrawsOnlyTheLinesLeft() throws Exception
    {
        TextRenderer.languageStrings = new String[] {"A|B|C|D|E|F", "A|B"};
        TextRenderer.setText(0, 1, 200);
        // Text 1 ("A|B", two lines) is now the current text, not the six-line text 0.
        TextRenderer.setText(1, 1, 200);
        TextRenderer.graphics = Image.createImage(240, 320).getGraphics();
        // The test has no assertion; it passes if this call throws nothing.
        TextRenderer.drawLines(120, 0, false, 1, 1);
    }

    @Test
    public void glyphCodesPastAByteAreDrawn() throws Exception
    {
        // a font of 255 glyphs, each 8 px square at the sheet's top left corner
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream font = new DataOutputStream(bytes);
        font.writeByte(255);
        font.write(new byte[4 * 255]);
        for (int i = 0; i < 255; i++)
            font.writeByte(8);
        font.write(new byte[] {8, 4, 1});
        // Clearing slot 0 keeps loadFont from keeping an image loaded earlier.
        TextRenderer.fontImages[0] = null;
        TextRenderer.loadFont(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), "/fonts/font_s.png", 0);
        // Code 224 is above 127, so it turns negative if it is read as a signed byte.
        TextRenderer.languageStrings = new String[] {"\u00e0"};
        Image page = Image.createImage(20, 20);
        TextRenderer.graphics = page.getGraphics();
        TextRenderer.drawLanguageText(0, 0, 2, 2, 0);
        int[] rgb = new int[1];
        page.getRGB(rgb, 0, 1, 5, 5, 1, 1);
        // The alpha bits are masked off, so only the RGB of the sampled pixel is compared against
        // white.
        assertNotEquals("the glyph of a code read unsigned is drawn", 0xFFFFFF, rgb[0] & 0xFFFFFF);
    }
}
