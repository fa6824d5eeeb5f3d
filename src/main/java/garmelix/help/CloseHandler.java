/*
 * On confirm, resets the owning popup menu, clears Gfx.active, steps the canvas back and restores
 * the main screen; cancel does nothing.
 */
package garmelix.help;

import garmelix.common.ScreenBase;
import garmelix.forms.Gfx;

final class CloseHandler extends ScreenBase {

	private final PopupMenu owner;

	CloseHandler(PopupMenu owner) {
		this.owner = owner;
	}

	public final void onCancel() {
	}

	public final void onConfirm() {
		owner.resetState();
		Gfx.active = false;
		Gfx.canvas.back();
		Icons.currentScreen = Icons.mainScreen;
	}
}
