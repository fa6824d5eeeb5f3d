/*
 * Screen whose confirm action sends one request packet built from Constants.codes[39] with two
 * zero shorts; construction and cancel do nothing.
 */
package garmelix.forms;

import garmelix.common.ScreenBase;
import garmelix.net.Log;
import garmelix.net.protocol.Constants;
import garmelix.net.protocol.PacketWriter;

final class StatusScreen extends ScreenBase {
   StatusScreen(MenuScreen owner) {
   }

   public final void onConfirm() {
      Log.connection.send(new PacketWriter(Constants.codes[39], (short)0, (short)0));
   }

   public final void onCancel() {
   }
}
