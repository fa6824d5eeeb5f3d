package garmelix;

import garmelix.common.ScreenBase;

// Command for the connection-failure dialog; reactivates the main screen.
final class BackCommand extends ScreenBase {
    /**
     * The worker is not kept; selecting only reactivates the main screen.
     */
    BackCommand(ConnectionWorker conn) {

    }

    public final void onCancel() {

    }

    public final void onConfirm() {
        Main2.instance.setActive(true);
    }
}
