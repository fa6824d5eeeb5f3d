package garmelix;

import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import garmelix.common.FormListener;
import garmelix.common.Strings;
import garmelix.forms.FormScreen;
import garmelix.forms.Gfx;
import garmelix.forms.MenuScreen;
import garmelix.forms.Sprites;
import garmelix.help.Icons;
import garmelix.net.Connection;
import garmelix.net.Log;
import garmelix.unit.Inventory;

/**
 * The MIDlet: starts the text table, the board's tile info, the canvas with the main screen, the
 * connection and the worker that connects once the login form is filled.
 */
public class Main2 extends MIDlet implements FormListener {
    public static Main2 instance;
    /** Set by destroyApp; ends the worker. */
    public static volatile boolean stopped;
    public int sessionId;
    /** The login form, kept until the handshake is sent. */
    public Object pending;
    private ConnectionWorker worker;
    private Thread workerThread;
    private FormScreen loginForm;

    protected void startApp() {
        if (instance != null) {
            setActive(false);
            return;
        }
        instance = this;
        Strings.load();
        GameBoard.loadImageSizes();
        Gfx.canvas = new Gfx();
        Gfx.canvas.init();
        Icons.mainScreen = Icons.currentScreen = new MenuScreen();
        Log.connection = new Connection();
        worker = new ConnectionWorker(this);
        (workerThread = new Thread(worker)).start();
        setActive(true);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        stopped = true;
        Log.connection.close();
    }

    /**
     * Shows the canvas; true shows the main screen.
     */
    public final void setActive(boolean main) {
        if (main) {
            Icons.currentScreen = Icons.mainScreen;
        }
        Gfx.canvas.repaintAll();
    }

    public final String getTitle() {
        return "garmelix 1.10.9";
    }

    public static void showMessage(String text) {
        Gfx.canvas.showMessage(text, false);
    }

    /**
     * Asks for the player id and the session id; ok sets them and starts connecting.
     */
    public final void login() {
        loginForm = new FormScreen(Strings.get(10), this);
        loginForm.addTextField(Strings.get(310), "", 10, TextField.NUMERIC);
        loginForm.addTextField(Strings.get(311), "", 10, TextField.NUMERIC);
        loginForm.addCommand("ok");
        loginForm.show();
    }

    /**
     * An id that is empty or not a number is refused with the form's alert.
     */
    public final void onCommand(int index) {
        try {
            int playerId = Integer.parseInt(loginForm.getTextValue(0));
            sessionId = Integer.parseInt(loginForm.getTextValue(1));
            Inventory.player = new Sprites(0, (byte) 0, (byte) 25, (byte) 25);
            Inventory.player.playerId = playerId;
            // A connection closed after a failed login is replaced for the next one.
            if (Log.connection.isClosed()) {
                Log.connection = new Connection();
            }
            pending = loginForm;
            worker.state = 1;
            // The worker's thread ends after a handshake; the next login starts it again.
            if (!workerThread.isAlive()) {
                (workerThread = new Thread(worker)).start();
            }
        } catch (NumberFormatException e) {
            loginForm.showAlert(Strings.get(10), Strings.get(312), 4);
        }
    }

    /**
     * The form shows itself again, with what was typed.
     */
    public final void onAlertClosed() {
    }

    /**
     * The login form has no choice groups.
     */
    public final void onItemChanged(int index) {
    }
}
