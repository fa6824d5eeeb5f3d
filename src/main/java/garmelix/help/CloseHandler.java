package garmelix.help;

import garmelix.common.ScreenBase;
import garmelix.forms.Gfx;

final class CloseHandler extends ScreenBase {

	private final Controller owner;

	CloseHandler(Controller owner) {
		this.owner = owner;
	}

	public final void onShow() {
	}

	/**
	 * The owner state is reset before going back and switching to the main screen.
	 */
	public final void onClose() {
		owner.resetState();
		Gfx.active = false;
		Gfx.canvas.back();
		Icons.currentScreen = Icons.mainScreen;
	}
}
