/*
 * Holds one inventory item and builds the shared Inventory from a text resource. loadAll splits
 * each line into a key, its leading numbers (numbers) and a trailing text, and turns the lines
 * into stats, items, unit groups or status icons before copying them into arrays on a new
 * Inventory. An item draws the icon of its type, which getIcon loads on first use, and describes
 * itself as its caption and its bonus.
 */
package garmelix.unit;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import garmelix.GameBoard;
import garmelix.common.Strings;
import garmelix.forms.Gfx;
import garmelix.forms.TextPanel;
import garmelix.forms.Ui;

/**
 * An item of the inventory: its type (1 to 6), its values (0 the stat it boosts, 1 by how much),
 * whether it is available, and its quantity (above 0 when equipped).
 */
public final class Item extends Unit {
    /**
     * Image ids for item types 0 to 6, each -1 until getIcon first registers that type's image.
     */
    private static short[] iconIds = { -1, -1, -1, -1, -1, -1, -1 };
    private final boolean available;

    Item(byte type, String name, boolean available, int quantity, int stat, int value) {
        setTypeId(type);
        setCaption(name);
        this.available = available;
        // The quantity is kept as the unit's count; above 0 means equipped, which is how
        // Inventory.collect and getBonus read it.
        setCount(quantity, true);
        setValues(new int[] { stat, value });
    }

    /**
     * Reads /garmelix/res/inventory into Inventory.instance, once. Lines: "title <text>", "rank
     * <n>", "level <n>", "floors <count> <index>", "summary <text>", "equipped|passive <stat>
     * <amount> <name>", "item <type> <available 0|1> <quantity> <stat> <value> <name>", "unit
     * <group> <type> <column> <count> <rank> <attack from> <attack to> <name>" and "icon <slot>
     * <kind> <tier> <flags> <icon> <label>".
     */
    public static void loadAll() {
        // Later calls return at once, so the resource is read only while no inventory exists.
        if (Inventory.instance != null) {
            return;
        }
        Inventory inventory = new Inventory();
        Vector items = new Vector(), units = new Vector(), summary = new Vector(), equipped = new Vector(), passives = new Vector();
        Vector lines = Strings.lines("/garmelix/res/inventory");
        for (int l = 0; l < lines.size(); l++) {
            String line = (String) lines.elementAt(l);
            // Each line needs a space after its key; the key is the text before the first space.
            String key = line.substring(0, line.indexOf(' '));
            String rest = line.substring(key.length() + 1);
            int[] n = numbers(rest);
            // The last entry of n is where the text begins: for rest "3 1 2 5 10 Axe", n is {3, 1,
            // 2, 5, 10, 11} and text is "Axe".
            String text = rest.substring(n[n.length - 1]);
            if (key.equals("title")) {
                inventory.title = rest;
            } else if (key.equals("rank")) {
                inventory.rank = (byte) n[0];
            } else if (key.equals("level")) {
                inventory.level = n[0];
            } else if (key.equals("floors")) {
                inventory.floorCount = n[0];
                inventory.floorIndex = n[1];
            } else if (key.equals("summary")) {
                summary.addElement(rest);
            } else if (key.equals("equipped") || key.equals("passive")) {
                Inventory.Stat stat = new Inventory.Stat();
                stat.typeId = (byte) n[0];
                stat.amount = n[1];
                stat.name = text;
                (key.equals("passive") ? passives : equipped).addElement(stat);
            } else if (key.equals("item")) {
                // n[1] equal to 1 marks the item available; n[2] is the quantity, n[3] the stat it
                // boosts and n[4] the amount.
                items.addElement(new Item((byte) n[0], text, n[1] == 1, n[2], n[3], n[4]));
            } else if (key.equals("unit")) {
                UnitGroup unit = new UnitGroup();
                unit.setGroupId((byte) n[0]);
                unit.setExtra(n[0]);
                unit.setTypeId((byte) n[1]);
                unit.setTypeIndex(n[2]);
                unit.setCount(n[3], true);
                unit.setQuantity((short) n[3]);
                unit.setRank((byte) n[4]);
                unit.setAtkMin((short) n[5]);
                unit.setAtkMax((short) n[6]);
                unit.setCaption(text);
                // describe reads the info whatever its flags.
                unit.setInfo("");
                units.addElement(unit);
            } else if (key.equals("icon")) {
                // Status icons go into the same unit list, so Inventory.getByKind sees them beside
                // the unit groups.
                units.addElement(new StatusIcon((short) n[0], (byte) n[1], (byte) n[2], (byte) n[3], text, n[4]));
            }
        }
        inventory.items = new Item[items.size()];
        items.copyInto(inventory.items);
        inventory.units = new Unit[units.size()];
        units.copyInto(inventory.units);
        inventory.summary = new String[summary.size()];
        summary.copyInto(inventory.summary);
        inventory.equipped = new Inventory.Stat[equipped.size()];
        equipped.copyInto(inventory.equipped);
        inventory.passives = new Inventory.Stat[passives.size()];
        passives.copyInto(inventory.passives);
        // The instance is set only after every array is filled; if parsing throws, it stays null
        // and the next call reads the resource again.
        Inventory.instance = inventory;
    }

    /**
     * The leading whole numbers of text, then the index where the rest starts: "3 -1 Axe" gives
     * {3, -1, 5}.
     */
    private static int[] numbers(String text) {
        Vector found = new Vector();
        int start = 0;
        // Tokens are split at single spaces; the first token that is not a whole number stops the
        // scan.
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            try {
                found.addElement(new Integer(Integer.parseInt(text.substring(start, end))));
            } catch (NumberFormatException e) {
                break;
            }
            start = end + 1;
        }
        // One more slot than the numbers found, for the index where the rest starts.
        int[] n = new int[found.size() + 1];
        for (int i = 0; i < found.size(); i++) {
            n[i] = ((Integer) found.elementAt(i)).intValue();
        }
        // After a numeric last token, start passes the end: "5 7" leaves start at 4, which is
        // clamped to 3, so the text is empty.
        n[found.size()] = Math.min(start, text.length());
        return n;
    }

    /**
     * The 37x31 icon of an item type; 0 is the empty slot.
     */
    public static Image getIcon(int type) {
        if (type < 0 || type >= iconIds.length) {
            return null;
        }
        if (iconIds[type] < 0) {
            iconIds[type] = GameBoard.registerImage("item" + type + ".png");
        }
        return GameBoard.getImage(iconIds[type]);
    }

    public final boolean isAvailable() {
        return available;
    }

    public final int getQuantity() {
        return getCount();
    }

    public final byte getKind() {
        return 2;
    }

    public final boolean sameKind(Unit other) {
        return other instanceof Item && other.getTypeId() == typeId;
    }

    public final void draw(Graphics g, short x, short y, short flags) {
        Gfx.drawImage(g, getIcon(typeId), x + 2, y + 2, 0);
        // Bit 0 of flags adds the frame around the icon, which is drawn 2 pixels in.
        if ((flags & 1) == 1) {
            Unit.drawFrame(g, x, y);
        }
    }

    public final void describe(TextPanel panel, short flags) {
        panel.reset();
        panel.addText(caption, Ui.textFont, false, -1);
        // The second line is the type's name string and the bonus: type 3 with value 10 reads
        // Strings.get(3) + ": +10".
        panel.addText(Strings.get(typeId) + ": +" + getValue((byte) 1), Ui.textFont, false, -1);
    }
}
