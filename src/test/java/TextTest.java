import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Reading the text files and wrapping the texts. */
public class TextTest
{
    @BeforeClass
    public static void startMidlet() throws Exception
    {
        Emulator.startLoaded();
    }

    @Test
    public void readTextLinesKeepsCrLfLinesFromIdTwoAndSkipsComments() throws Exception
    {
        Method read = Chicktris.class.getDeclaredMethod("readTextLines", java.io.InputStream.class);
        read.setAccessible(true);
        byte[] text = "FIRST\r\n/ A COMMENT\r\nSECOND LINE\r\nNO LINE END".getBytes("ISO-8859-1");
        Vector lines = (Vector) read.invoke(null, new ByteArrayInputStream(text));
        assertEquals(Arrays.asList("", " ", "FIRST", "SECOND LINE"), lines);
    }

    @Test
    public void wrappingBreaksAtTheWidthAndOnBar() throws Exception
    {
        // font 1 glyphs advance 8 px with their spacing, a space 6 px
        TextRenderer.languageStrings = new String[] {"AAAA BBBB CCCC", "AB|CD EF"};
        int[] lineStarts = (int[]) Emulator.get(TextRenderer.class, null, "lineStarts");
        TextRenderer.setText(0, 1, 75);
        assertEquals(2, TextRenderer.lineCount);
        assertEquals("the word that passes 75 px starts the next line", 10, lineStarts[1]);
        TextRenderer.setText(0, 1, 200);
        assertEquals(1, TextRenderer.lineCount);
        TextRenderer.setText(1, 1, 200);
        assertEquals(2, TextRenderer.lineCount);
        assertEquals(3, lineStarts[1]);
    }
}
