/*
 * Runs the MIDlet lifecycle around one DisplayCanvas and loads the game's text lines into
 * TextRenderer. The constructor publishes the instance statically, so the static loaders can reach
 * resources through its class. startApp builds and shows the canvas once, and pause and destroy
 * forward to it. loadLanguages reads /textes/LANG.txt for the language names and a first string
 * table, and setLanguage then swaps in a per-language file. Every file goes through readTextLines.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Chicktris extends MIDlet
{
    public Display      display;
    private DisplayCanvas     gameScreen;

    public static final String  RS_NAME = "Chicktris";
    public static Chicktris     instance;

    /**
     * Numbering skips 1 and starts at 2, the index where readTextLines puts the first kept file
     * line after its two placeholders.
     */
    public static final int     STR_NONE       = 0,
                                STR_NEWGAME    = 2,
                                STR_CONTINUE   = 3,
                                STR_LEVEL      = 4,
                                STR_ABOUT      = 5,
                                STR_HISCORES   = 6,
                                STR_SETTINGS   = 7,
                                STR_HELP       = 8,
                                STR_LASTGAME   = 9,
                                STR_HELPTEXT   = 10,
                                STR_ABOUTTEXT  = 11,
                                STR_EXIT       = 12,
                                STR_SELECT     = 13,
                                STR_BACK       = 14,
                                STR_MENU       = 15,
                                STR_RESUME     = 16,
                                STR_PAUSE      = 17,
                                STR_DONE       = 18,
                                STR_YES        = 19,
                                STR_NO         = 20,
                                STR_CHANGE     = 21,
                                STR_ON         = 22,
                                STR_OFF        = 23,
                                STR_RESET      = 24,
                                STR_CONGRATULATIONS = 25,
                                STR_TRYAGAIN   = 26,
                                STR_YOURSCOREIS= 27,
                                STR_SOUNDTEXT  = 28,
                                STR_LOADING    = 29,
                                STR_SCORES     = 30,
                                STR_NEXT       = 31,
                                STR_LEVELCOMPLETE = 32,
                                STR_GAMECOMPLETE  = 33,
                                STR_GAMEOVER   = 34,
                                STR_LINES      = 35,
                                STR_RESETHITEXT = 36,
                                STR_EXITTEXT   = 37,
                                STR_PRESSANYKEY= 38,
                                STR_SOUND      = 39,
                                STR_LANG       = 40;

	public Chicktris()
    {
        // The static loaders call instance.getClass(), so this must run before loadLanguages or
        // setLanguage.
        instance = this;
	}

    public final void startApp() throws MIDletStateChangeException
    {
        // startApp can be called again after pauseApp, so the display and canvas are created only
        // on the first call, and every call ends by resuming the canvas.
        if (gameScreen == null)
        {
            display = Display.getDisplay(this);
            gameScreen = new DisplayCanvas(display, this);
            display.setCurrent(gameScreen);
        }//end if

        gameScreen.resume();
	}//end startApp method

    public final void pauseApp()
    {
        gameScreen.pause();
	}//end pauseApp method

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        // The canvas saves its state before notifyDestroyed, whatever the unconditional flag says.
        gameScreen.saveAndExit();
        notifyDestroyed();
	}//end destroyApp

    public static void loadLanguages()
    {
        try
        {
            InputStream is = instance.getClass().getResourceAsStream("/textes/LANG.txt");

            Vector vlang = readTextLines(is);

            // Index 0 and 1 are placeholders and 2 is the first kept file line, so the languages
            // are the lines from index 3 on. For example, a header plus two language lines give
            // size 5 and languageCount 2.
            TextRenderer.languageCount = (byte)(vlang.size() - 3);

            String[] langs = new String[TextRenderer.languageCount];

            for (int i = 3; i < vlang.size(); i++)
            {
                langs[i - 3] = vlang.elementAt(i).toString();
            }//end for

            TextRenderer.languageNames = langs;

            // The array is sized by the Vector's capacity, not its size, so slots past the last
            // line stay null. The whole LANG.txt table, placeholders included, serves as the
            // string table until setLanguage loads another.
            String[] arr = new String[vlang.capacity()];
            vlang.copyInto(arr);

            TextRenderer.languageStrings = arr;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }//end catch

        // Runs even when loading failed, and needs DisplayCanvas's screen size already set.
        TextRenderer.setClipBounds(0, 0, DisplayCanvas.screenWidth, DisplayCanvas.screenHeight);
    }//end loadLanguages method

    public static void loadLanguage(String langName)
    {
	    try
	    {
		InputStream is = instance.getClass().getResourceAsStream(langName);

        Vector vlang = readTextLines(is);

        String[] arr = new String[vlang.capacity()];
        vlang.copyInto(arr);

        TextRenderer.languageStrings = arr;

        System.gc();
	    }
	    catch (Exception e)
	    {
            e.printStackTrace();
	    }//end catch
    }//end loadLanguage method

    public static final void setLanguage(int lang)
    {
        TextRenderer.languageIndex = (byte)lang;

        // Needs loadLanguages first and a name of at least two characters. A name starting "EN"
        // maps to /textes/EN.txt.
        String path = "/textes/" + TextRenderer.languageNames[lang].substring(0, 2) + ".txt";
        loadLanguage(path);
        GameData.language = lang;
        System.gc();
    }//end setLanguage


     /**
      * Each byte becomes one char with no multi-byte decoding, and lines split on '\n'.
      */
     private static Vector readTextLines(InputStream is) throws IOException
     {
        char c;
        int i;
        StringBuffer sb = new StringBuffer();

        Vector vlangs = new Vector();

        // placeholder entries at indices 0 and 1
        vlangs.addElement("");
        vlangs.addElement(" ");

        while ((i = is.read()) != -1)
        {
            c = (char)i;

            // Lines must end in "\r\n", because at each '\n' the last buffered char is deleted. A
            // line must keep a char after that, or charAt(0) throws. Text after the final '\n' is
            // never added.
            if (c != '\n')
            {
                sb.append(c);
            }
            else
            {
                // drop the trailing '\r' of the line
                sb = sb.delete(sb.length() - 1, sb.length());

                // lines starting with '/' are comments
                if (sb.charAt(0) != '/')
                {
                    vlangs.addElement(sb.toString());
                }//end if

                // The buffer is reused, so it is emptied whether the line was kept or not.
                sb.delete(0, sb.length());
            }//end else
        }//end while

        is.close();

        return vlangs;
     }//end readTextLines method

}
