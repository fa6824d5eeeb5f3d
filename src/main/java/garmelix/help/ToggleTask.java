/*
 * On confirm, adds the unit at the screen's selected column and index to the screen's pending
 * list, creating the list on first use, and clears that unit's highlight. If countFor then reports
 * zero for the column, the screen is marked changed and the column's state is set to -1. Otherwise
 * the screen's highlight follows whether the selected index equals that state.
 */
package garmelix.help;

import java.util.Vector;

import garmelix.common.ScreenBase;
import garmelix.unit.Unit;

/**
 * Toggles the current unit of the screen off and updates the screen state.
 */
final class ToggleTask extends ScreenBase {
    private final ToggleScreen screen;

    ToggleTask(ToggleScreen screen) {
        super();
        this.screen = screen;
    }

    public final void onCancel() {

    }

    public final void onConfirm() {
        if (screen.pending == null) {
            screen.pending = new Vector();
        }

        Unit change = screen.getUnit(screen.selectedColumn, screen.selectedIndex);

        screen.pending.addElement(change);

        change.setHighlighted(false);
        if (screen.countFor(screen.selectedColumn, false) == 0) {
            byte kind = screen.selectedColumn;
            screen.setChanged(true);
            screen.states[kind] = -1;
            return;
        }
        screen.setHighlighted(screen.selectedIndex ==
                              screen.states[screen.selectedColumn]);
    }
}
