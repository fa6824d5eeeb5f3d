package garmelix.unit;

import garmelix.forms.Sprites;

/**
 * What the player has and shows on the equipment screen, read by Item.loadAll. An item with a
 * quantity above 0 is equipped.
 */
public final class Inventory {
    public static Inventory instance;
    /** The player on the board, set at login. */
    public static Sprites player;
    /** The item type of each of the ten equipment slots, in ViewHelp.mapSlotType order. */
    private static final byte[] slotTypes = { 3, 6, 6, 6, 6, 1, 1, 4, 2, 5 };
    public byte rank;
    public Stat[] equipped;
    public Stat[] passives;
    Item[] items;
    Unit[] units;
    String title;
    int level;
    int floorCount;
    int floorIndex;
    String[] summary;

    /**
     * A line of the stats: name and amount; typeId is the stat that items boost (getBonus).
     */
    public static final class Stat {
        public String name;
        public int amount;
        public byte typeId;
    }

    /**
     * Puts each equipped item into the first free slot of its type.
     */
    public final void collect(Item[] slots) {
        boolean[] placed = new boolean[items.length];
        for (int s = 0; s < slots.length && s < slotTypes.length; s++) {
            for (int i = 0; i < items.length; i++) {
                if (!placed[i] && items[i].getQuantity() > 0 && items[i].getTypeId() == slotTypes[s]) {
                    slots[s] = items[i];
                    placed[i] = true;
                    break;
                }
            }
        }
    }

    public final Item[] getAll() {
        return items;
    }

    /**
     * The units of a kind (Unit.getKind), or all for -1.
     */
    public final Unit[] getByKind(byte kind) {
        int count = 0;
        for (int i = 0; i < units.length; i++) {
            if (kind == -1 || units[i].getKind() == kind) {
                count++;
            }
        }
        Unit[] found = new Unit[count];
        for (int i = 0, j = 0; i < units.length; i++) {
            if (kind == -1 || units[i].getKind() == kind) {
                found[j++] = units[i];
            }
        }
        return found;
    }

    public final Item[] getItemsOf(byte type) {
        int count = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].getTypeId() == type) {
                count++;
            }
        }
        Item[] found = new Item[count];
        for (int i = 0, j = 0; i < items.length; i++) {
            if (items[i].getTypeId() == type) {
                found[j++] = items[i];
            }
        }
        return found;
    }

    public final String getTitle() {
        return title;
    }

    public final int getLevel() {
        return level;
    }

    public final int getFloorCount() {
        return floorCount;
    }

    public final int getFloorIndex() {
        return floorIndex;
    }

    public final String[] getSummary() {
        return summary;
    }

    /**
     * Equips an item; when its type's slots are full, the first equipped item of the type makes
     * room.
     */
    public static void equip(Item item) {
        if (item == null) {
            return;
        }
        int slots = 0;
        for (int s = 0; s < slotTypes.length; s++) {
            if (slotTypes[s] == item.getTypeId()) {
                slots++;
            }
        }
        Item[] same = instance.getItemsOf(item.getTypeId());
        int used = 0;
        for (int i = 0; i < same.length; i++) {
            if (same[i].getQuantity() > 0) {
                used++;
            }
        }
        for (int i = 0; used >= slots && i < same.length; i++) {
            if (same[i].getQuantity() > 0) {
                unEquip(same[i]);
                used--;
            }
        }
        item.setCount(1, true);
    }

    public static void unEquip(Item item) {
        if (item != null) {
            item.setCount(0, true);
        }
    }

    /**
     * What the equipped items add to a stat: the sum of value 1 of those whose value 0 is typeId.
     */
    public static int getBonus(short typeId) {
        int bonus = 0;
        for (int i = 0; i < instance.items.length; i++) {
            Item item = instance.items[i];
            if (item.getQuantity() > 0 && item.getValue((byte) 0) == typeId) {
                bonus += item.getValue((byte) 1);
            }
        }
        return bonus;
    }
}
