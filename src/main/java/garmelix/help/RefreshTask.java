package garmelix.help;

import garmelix.common.ScreenBase;

/**
 * Calls the refresh strategy encapsulated
 * by the form.
 */
final class RefreshTask extends ScreenBase {
    private final ToggleScreen screen;

    RefreshTask(ToggleScreen screen) {
        super();
        this.screen = screen;
    }

    public final void onCancel() {

    }

    public final void onConfirm() {
        // Confirming delegates to the screen's refreshItems; cancelling does nothing.
        screen.refreshItems();
    }
}
