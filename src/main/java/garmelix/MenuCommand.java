package garmelix;

import garmelix.common.ScreenBase;
import garmelix.common.Strings;

// Command that shows a message with the title and reactivates the main screen.
public final class MenuCommand extends ScreenBase {
    /**
     * The argument is unused; onSelect reaches the app through Main2.instance.
     */
    public MenuCommand(Main2 main) {
    }

    public final void onCancel() { }

    public final void onConfirm() {
        Main2.showMessage(Strings.getLabel(4) + Main2.instance.getTitle());
        Main2.instance.setActive(true);
    }
}
