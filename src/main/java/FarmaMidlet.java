/*
 * Serves as the application entry point: it publishes itself in a static field, builds one
 * GraphElements canvas with an Exit command on the first startApp, and calls start on that canvas
 * on every startApp. Choosing Exit ends the application.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class FarmaMidlet extends MIDlet implements CommandListener {

    private GraphElements canvas;

    public static FarmaMidlet _theMIDlet;

    public static GraphElements _theGame;

    /** constructor */
    public FarmaMidlet() {
        // Set in the constructor, so the static reference exists before startApp runs.
        _theMIDlet = this;
    }

    /** starts midlet */
    public void startApp() {
        // Guards against rebuilding the canvas when startApp runs again after a pause; start is
        // still called on every startApp.
        if (canvas == null) {
            canvas = new GraphElements(Display.getDisplay(this));
            Command exitCommand = new Command("Exit", Command.EXIT, 0);
            canvas.addCommand(exitCommand);
            canvas.setCommandListener(this);
        }
        canvas.start();
    }

    public void pauseApp() {
     }

    /** destroy midlet */
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /** listens for commands */
    public void commandAction(Command c, Displayable d) {
        // Only EXIT-type commands are handled; any other command is ignored.
        if (c.getCommandType() == Command.EXIT) {
             destroyApp(true);
            notifyDestroyed();
        }
    }
}
