package garmelix;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import garmelix.net.Connection;
import garmelix.net.Log;

/**
 * Starts garmelix.Main2 once per test run in MicroEmulator's headless host, and plays the game
 * server on a socket of this machine.
 */
public final class Boot {
    private static ServerSocket server;

    public static synchronized Main2 start() {
        if (Main2.instance == null) {
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "garmelix.Main2" });
        }
        return Main2.instance;
    }

    /**
     * The display's current screen once the emulator has shown what was set.
     */
    public static Displayable current() {
        pause(400);
        return Display.getDisplay(Main2.instance).getCurrent();
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Points the client at a server socket of the test and gives the program a new Connection.
     */
    public static ServerSocket serve() throws Exception {
        if (server == null) {
            server = new ServerSocket(0);
            server.setSoTimeout(20000);
        }
        System.setProperty("garmelix.server", "localhost:" + server.getLocalPort());
        start();
        Log.connection = new Connection();
        return server;
    }

    /**
     * Opens the program's connection and returns the server's side of it.
     */
    public static Socket connect() throws Exception {
        serve();
        Log.connection.process();
        Socket peer = server.accept();
        while (!Log.connection.isConnected()) {
            pause(20);
        }
        return peer;
    }

    /** One packet as the client framed it: its type and payload. */
    public static byte[] readFrame(Socket peer) throws Exception {
        peer.setSoTimeout(20000);
        DataInputStream in = new DataInputStream(peer.getInputStream());
        byte[] frame = new byte[in.readUnsignedShort()];
        in.readFully(frame);
        return frame;
    }
}
