/*
 * On confirm, sends a packet built from Constants.codes[85] that carries the screen's requestId,
 * then repaints. On cancel, it only repaints. If building or sending fails, the error goes to
 * Log.error and the repaint is skipped.
 */
package garmelix.help;

import garmelix.common.ScreenBase;
import garmelix.net.Log;
import garmelix.net.protocol.Constants;
import garmelix.net.protocol.PacketWriter;
import garmelix.forms.Gfx;

final class SaveTask extends ScreenBase {
    private final SaveScreen screen;

    SaveTask(SaveScreen screen) {
        super();
        this.screen = screen;
    }

    public final void onCancel() {
        Gfx.canvas.repaintAll();
    }

    public final void onConfirm() {
        try {
            PacketWriter p = new PacketWriter(Constants.codes[85]);
            p.write(screen.requestId);

            Log.connection.send(p);
            Gfx.canvas.repaintAll();
        } catch (Exception exception) {
            Log.error(exception);
        }
    }
}
