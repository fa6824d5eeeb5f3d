package garmelix.ui.forms;

import garmelix.forms.Gfx;

/**
 * What list screens share while one is open.
 */
public final class Session {

    /**
     * Drops the units shared as column 1, so the next screen lists its own.
     */
    public static void reset() {
        Gfx.items = null;
    }
}
