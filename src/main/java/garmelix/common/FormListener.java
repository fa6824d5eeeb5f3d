package garmelix.common;

/**
 * Receives the events of a FormScreen built item by item.
 */
public interface FormListener {

    void onAlertClosed();

    /** index is the command's slot, in the order the commands were added. */
    void onCommand(int index);

    /** index is the choice group's slot, in the order the groups were added. */
    void onItemChanged(int index);
}
