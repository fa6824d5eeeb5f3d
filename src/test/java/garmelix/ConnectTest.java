/*
 * Drives the login and connection path of Main2 against a server socket the test owns through
 * Boot. The login form's two ids and its OK command start a ConnectionWorker, whose handshake
 * frame the test reads back with Boot.readFrame. Main2.instance, Inventory.player, Log.connection,
 * Log.retries and the garmelix.server property are static and shared by every test class, so a
 * test that changes one puts it back; the failure test calls Boot.serve in its finally to aim the
 * client at the test socket again.
 */
package garmelix;

import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import garmelix.forms.FormScreen;
import garmelix.forms.Gfx;
import garmelix.forms.Sprites;
import garmelix.forms.Ui;
import garmelix.help.Icons;
import garmelix.help.ViewHelp;
import garmelix.net.Connection;
import garmelix.net.Log;
import garmelix.unit.Inventory;

public class ConnectTest {

    /**
     * Boot.current waits for the form to be on screen before its fields are read; command 0 on
     * Main2 is what submits the two ids.
     */
    private static void login(String playerId, String sessionId) {
        Main2.instance.login();
        Form form = (Form) Boot.current();
        ((TextField) form.get(0)).setString(playerId);
        ((TextField) form.get(1)).setString(sessionId);
        Main2.instance.onCommand(0);
    }

    /** type 0, 16, the map code, "1.10.9", player, session, count, 4, "1.10.9" */
    private static byte[] handshake(int code, int player, int session, int count) {
        // The count goes out as four big-endian bytes, so 1 gives 00 00 00 01 and -1 gives ff ff
        // ff ff; player and session fill only the low byte, so the ids used here must fit in one
        // byte.
        return new byte[] { 0, 0, 0, 16, 0, (byte) code, 0, 6, '1', '.', '1', '0', '.', '9', 0, 0, 0, (byte) player,
            0, 0, 0, (byte) session, (byte) (count >> 24), (byte) (count >> 16), (byte) (count >> 8), (byte) count, 4,
            0, 6, '1', '.', '1', '0', '.', '9' };
    }

    @Test
    public void eachLoginSendsTheHandshakeTheFirstWithTheServersMap() throws Exception {
        // serve gives the program a new Connection, so this login connects afresh instead of
        // reusing one a previous test left open.
        ServerSocket server = Boot.serve();
        login("42", "99");
        assertEquals(42, Inventory.player.playerId);
        // The login has started the worker, and accept returns once the worker has connected.
        Socket peer = server.accept();
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());
        out.writeShort(4);
        out.writeInt(0x00090001);
        byte[] map = new byte[2500];
        Arrays.fill(map, (byte) 0x7b);
        // The length counts the type short 8, the name's length short 4, the four bytes of "Isle",
        // the int 0 and the 2500 tile bytes: 2 + 2 + 4 + 4 + 2500 = 2512.
        out.writeShort(2 + 2 + 4 + 4 + 2500);
        out.writeShort(8);
        out.writeShort(4);
        out.write("Isle".getBytes());
        out.writeInt(0);
        out.write(map);
        out.flush();

        // This first login gets handshake code 20 and a count of 1, and the second login gets code
        // 21 and a count of -1.
        assertArrayEquals(handshake(20, 42, 99, 1), Boot.readFrame(peer));
        assertEquals("Isle", Ui.mapName);
        // The type and flag bits of each tile are kept.
        assertEquals(0x03, GameBoard.getTileAt(2499));
        Boot.pause(200);
        // The pause gives the worker time to finish before pending is expected to be cleared.
        assertNull(Main2.instance.pending);
        // A second login starts the ended worker again; the map was read by the first.
        login("5", "6");
        assertArrayEquals(handshake(21, 5, 6, -1), Boot.readFrame(peer));
        // After the login the game canvas is the screen shown.
        assertSame(Gfx.canvas, Boot.current());
        peer.close();
    }

    @Test
    public void withoutTheServersPacketsTheHandshakeFallsBack() throws Exception {
        ServerSocket server = Boot.serve();
        // Here the worker is started by hand, with no login form.
        ConnectionWorker worker = new ConnectionWorker(Main2.instance);
        new Thread(worker).start();
        Inventory.player = new Sprites(0, (byte) 0, (byte) 0, (byte) 0);
        Inventory.player.playerId = 7;
        Main2.instance.sessionId = 8;
        // Setting state to 1 starts the connect, so it comes after the player and session ids are
        // set; the handshake carries 7 and 8.
        worker.state = 1;
        Socket peer = server.accept();
        assertArrayEquals(handshake(21, 7, 8, -1), Boot.readFrame(peer));
        peer.close();
    }

    @Test
    public void withNoServerTheFailureDialogLeadsBackToTheMainScreen() throws Exception {
        // The test expects the connect to port 1 to fail.
        System.setProperty("garmelix.server", "localhost:1");
        Log.connection = new Connection();
        byte retries = Log.retries;
        // One retry keeps every failed attempt inside the 6000 ms pause; the old count is saved
        // and restored in the finally.
        Log.retries = 1;
        try {
            ConnectionWorker worker = new ConnectionWorker(Main2.instance);
            new Thread(worker).start();
            // A help screen is opened first, so the check that OK lands on mainScreen shows the
            // dialog does not return to the screen it interrupted.
            Gfx.canvas.open(new ViewHelp((short) -5));
            worker.state = 1;
            Boot.pause(6000);
            Alert dialog = (Alert) Boot.current();
            assertEquals("No connection", dialog.getTitle());
            assertTrue(Log.connection.isClosed());
            // okCommand is a private static field of Gfx, so it is read by reflection with null as
            // the owner.
            Gfx.canvas.commandAction((Command) field(Gfx.class, null, "okCommand"), dialog);
            assertSame(Icons.mainScreen, Icons.currentScreen);
            assertSame(Gfx.canvas, Boot.current());
        } finally {
            Log.retries = retries;
            // Aims the client back at the test socket with a new Connection for the tests that
            // follow.
            Boot.serve();
        }
    }

    @Test
    public void anIdThatIsNoNumberIsRefusedAndTheFormComesBack() throws Exception {
        // Clearing the player lets assertNull show that the refused login created none.
        Inventory.player = null;
        login("", "5");
        Alert alert = (Alert) Boot.current();
        assertEquals("Both ids must be whole numbers.", alert.getString());
        assertNull(Inventory.player);
        FormScreen form = (FormScreen) field(Main2.class, Main2.instance, "loginForm");
        // Dismissing the alert must show the login form again.
        form.commandAction(Alert.DISMISS_COMMAND, alert);
        assertSame(form.form, Boot.current());
        // A lone minus sign is refused too.
        login("-", "5");
        assertTrue(Boot.current() instanceof Alert);
        assertNull(Inventory.player);
    }

    /**
     * Reads a private field by reflection; of is null when the field is static.
     */
    static Object field(Class owner, Object of, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }
}
