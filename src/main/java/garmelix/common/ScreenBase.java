package garmelix.common;

/**
 * The two answers of a confirm dialog (Gfx.show): back calls onCancel, ok calls onConfirm.
 */
public abstract class ScreenBase {

    public abstract void onCancel();

    public abstract void onConfirm();
}
