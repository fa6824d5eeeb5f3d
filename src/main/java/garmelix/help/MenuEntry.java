package garmelix.help;

/**
 * One entry of a PopupMenu. When chosen, command becomes value, or altValue in edit mode, and the
 * screen handles it. Its label is the id of its text (Strings.get).
 */
public final class MenuEntry {
    public byte command;
    public short value;
    public short altValue;
    short label;
    boolean switched;
    boolean hidden;

    public MenuEntry(byte command) {
        this.command = command;
        this.value = command;
        this.altValue = command;
        this.label = command;
    }

    public final byte getCommand() {
        return command;
    }

    public final void setLabel(short label) {
        this.label = label;
    }
}
