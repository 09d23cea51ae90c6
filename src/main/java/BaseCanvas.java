/*
 * A full-screen canvas base that refuses the command API and maps device key codes to game actions
 * and key names, falling back to the platform's own mapping for any code it does not handle.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

public abstract class BaseCanvas extends Canvas {

    public BaseCanvas() {
        setFullScreenMode(true);
    }

    /**
     * Any attempt to attach a command throws IllegalStateException.
     */
    public void addCommand(Command cmd) {
        throw new IllegalStateException();
    }

    public void setCommandListener(CommandListener listener) {
        throw new IllegalStateException();
    }

    public int getGameAction(int keyCode) {
        int action;
        switch (keyCode) {
            case -4: action = RIGHT; break;
            case -3: action = LEFT; break;
            case -2: action = DOWN; break;
            case -1: action = UP; break;
            // Codes -10, -7, -6 and -11 yield 0, so they match no game action.
            case -10: action = 0; break;
            case -7: action = 0; break;
            case -6: action = 0; break;
            case -11: action = 0; break;
            default: action = super.getGameAction(keyCode); break;
        }
        // A result of -1 is rejected with IllegalArgumentException; DisplayCanvas.handleKey
        // catches it and keeps its action at 0.
        if (action == -1) throw new IllegalArgumentException();
        return action;
    }

    public String getKeyName(int keyCode) {
        String name;
        switch (keyCode) {
            case -7:
            case -6: name = "-"; break;
            case -10: name = "Send"; break;
            case -11: name = "Back"; break;
            default: name = super.getKeyName(keyCode); break;
        }
        return name;
    }
}
