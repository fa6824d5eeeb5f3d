package garmelix.ui.forms;

public final class Colors {
    /** No colour: nothing is drawn in it. */
    public static final int NONE = -1;
}
