/*
 * Checks the packets that screens send over the program's connection. send fills a request form
 * with a range, six type flags and a name, fires its private OK command, and returns the one frame
 * the test server gets. The form's fields go into a single packet of type 11, and a range that
 * does not rise or a blank name leaves its part out.
 */
package garmelix.forms;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.net.Socket;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import garmelix.Boot;
import garmelix.help.Icons;

public class RequestTest {

    private static byte[] send(String from, String to, boolean[] types, String name) throws Exception {
        Socket peer = Boot.connect();
        // Field 0 is not set here; fields 1 to 4 are the range, the type flags and the name.
        FormScreen request = new FormScreen(MenuScreen.requestFields(), "Request", (short) 11, (short) 0);
        ((TextField) request.form.get(1)).setString(from);
        ((TextField) request.form.get(2)).setString(to);
        ((ChoiceGroup) request.form.get(3)).setSelectedFlags(types);
        ((TextField) request.form.get(4)).setString(name);
        // okCommand is private to FormScreen, so it is read by reflection from this form.
        Field ok = FormScreen.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        request.commandAction((Command) ok.get(request), request.form);
        byte[] frame = Boot.readFrame(peer);
        peer.close();
        return frame;
    }

    @Test
    public void okSendsTheFilledFieldsInOnePacket() throws Exception {
        byte[] packet = send("2", "5", new boolean[] { false, true, false, true, false, false }, "  Bob ");
        // After type 11 and a short 0 come part 1 with the range as the ints 2 and 5, part 2 with
        // a count of 2 and the flag indexes 1 and 3, and part 3 with the name trimmed to its three
        // letters "Bob".
        assertArrayEquals(new byte[] { 0, 11, 0, 0,
            0, 1, 0, 0, 0, 2, 0, 0, 0, 5,
            0, 2, 2, 1, 3,
            0, 3, 0, 3, 'B', 'o', 'b' }, packet);
        assertSame(Gfx.canvas, Boot.current());
    }

    @Test
    public void aRangeNotRisingAndABlankTextAreLeftOut() throws Exception {
        byte[] packet = send("5", "5", new boolean[6], "   ");
        // From 5 to 5 does not rise and the name is blank, so only part 2 is left, with a count of
        // 0.
        assertArrayEquals(new byte[] { 0, 11, 0, 0, 0, 2, 0 }, packet);
    }

    @Test
    public void statusRequestSendsCode39WithTwoZeroShorts() throws Exception {
        Socket peer = Boot.connect();
        // Confirming the status screen sends type 39 and two zero shorts.
        new StatusScreen((MenuScreen) Icons.mainScreen).onConfirm();
        assertArrayEquals(new byte[] { 0, 39, 0, 0, 0, 0 }, Boot.readFrame(peer));
        peer.close();
    }
}
