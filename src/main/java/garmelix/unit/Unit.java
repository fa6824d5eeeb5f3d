/*
 * Base for items shown in 40x34 board cells. It keeps a type id and index, a count and a value
 * each mirrored as display text, an optional array of value parts with matching strings, a
 * caption, info and an enabled flag. Subclasses supply draw, describe and kind matching. The
 * static helpers draw a frame, count, value, rank badge, footer and tag into the same cell
 * geometry, so callers pass one cell origin to all of them.
 */
package garmelix.unit;

import javax.microedition.lcdui.Graphics;

import garmelix.GameBoard;
import garmelix.forms.Gfx;
import garmelix.forms.TextPanel;
import garmelix.forms.Ui;
import garmelix.help.Icons;
import garmelix.util.Font;
import garmelix.util.Numbers;

public abstract class Unit {
    /**
     * Starts at -1 until something assigns it; UnitGroup also stores its defense here.
     */
    protected int index = -1;
    protected byte typeId;
    /**
     * StatusIcon and UnitGroup read this as the sprite sheet column for the unit.
     */
    protected int typeIndex;
    protected int count;
    protected int extra;
    protected boolean highlighted;
    /**
     * Text forms cached for drawing and refreshed by setCount and setValue; they stay null until
     * those methods run.
     */
    protected String countText;
    protected int value;
    protected String valueText;
    /**
     * values and valueStrings are set together by setValues and read through range-checked
     * getters.
     */
    private int[] values;
    private String[] valueStrings;
    protected String caption;
    private String info;
    private boolean enabled = true;

    protected Unit() {
    }

    public final boolean isHighlighted() {
        return highlighted;
    }

    public final void setHighlighted(final boolean value) {
        highlighted = value;
    }

    public final int getTypeIndex() {
        return typeIndex;
    }

    public void setTypeIndex(final int value) {
        typeIndex = value;
    }

    public final int getValue() {
        return value;
    }

    public final void setValue(final int value) {
        // The value goes through Numbers.toShort; the text keeps the full int.
        this.value = Numbers.toShort(value);
        valueText = String.valueOf(value);
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(final int value, final boolean clamp) {
        // Negatives become 0. clamp does not change the result.
        count = value;

        if (count < 0) {
            count = 0;
        }

        countText = String.valueOf(count);
    }

    /**
     * Adds amount to the current value, then clamps it: overflow saturates just below
     * Integer.MAX_VALUE, negatives become 0, and capAtCount limits the result to count. Example:
     * value 100, amount 50 and count 120 with capAtCount give 120, while value 5 and amount -8
     * give 0.
     */
    public final void addValue(final int amount, final boolean capAtCount, final boolean floorAtZero) {
        int result;

        // avoid an int overflow when adding a positive amount
        if (amount > 0 && Integer.MAX_VALUE - amount < value) {
            result = 2147483646;
        } else {
            result = value + amount;
        }

        if (result < 0) {
            result = 0;
        }

        if (capAtCount && result > count) {
            result = count;
        }

        if (floorAtZero && result < 0) {
            result = 0;
        }

        // setValue also refreshes valueText from the clamped result.
        setValue(result);
    }

    public final byte getTypeId() {
        return typeId;
    }

    public final void setTypeId(final byte value) {
        typeId = value;
    }

    public final int getIndex() {
        return index;
    }

    public final int getExtra() {
        return extra;
    }

    public final void setExtra(final int value) {
        extra = value;
    }

    public final void setValues(final int[] valuearray) {
        values = valuearray;

        // A null or empty array leaves no strings, so getValueString then returns an empty string
        // for every index.
        if (valuearray != null && valuearray.length > 0) {
            valueStrings = new String[valuearray.length];
            for (byte i = 0 ; i < valuearray.length ; i++) {
                valueStrings[i] = String.valueOf(values[i]);
            }
        } else {
            valueStrings = null;
        }
    }

    /**
     * Returns part valuePartIndex, or 0 when no parts are set or the index is outside the array.
     */
    public final int getValue(final byte valuePartIndex) {
        if (values == null) {
            return 0;
        }

        if (valuePartIndex < 0 || valuePartIndex >= values.length) {
            return 0;
        }

        return values[valuePartIndex];
    }

    public final String getValueString(final byte valuePartIndex) {
        if (valueStrings == null) {
            return "";
        }

        if (valuePartIndex < 0 || valuePartIndex >= valueStrings.length) {
            return "";
        }

        return valueStrings[valuePartIndex];
    }

    public abstract byte getKind();

    public abstract boolean sameKind(Unit unit);

    /**
     * Draws two nested rectangles one pixel apart inside the cell, then restores the previous
     * color so later drawing is unaffected.
     */
    public static void drawFrame(final Graphics graphics, final short x, final short y) {
        final int old = Gfx.getColor(graphics);
        Gfx.setColor(graphics, Icons.frameColor);
        graphics.drawRect(x + 1, y + 1, 38, 31);
        graphics.drawRect(x + 2, y + 2, 36, 29);
        Gfx.setColor(graphics, old);
    }

    /**
     * UnitGroup overrides this with its stored floor limit.
     */
    public short getFloorLimit() {
        return 0;
    }

    /** Définit le titre de l'unité. */
    public final void setCaption(final String text) {
        this.caption = text;
    }

    public abstract void draw(Graphics graphics, short x, short y, short flags);

    public abstract void describe(TextPanel panel, short flags);

    public byte getPriority() {
        return 0;

    }

    public byte getSlot() {
        return 0;
    }

    public final String getInfo() {
        return info;
    }

    public final void setInfo(final String s) {
        info = s;
    }

    /**
     * Right-aligns s 2 pixels from the cell's right edge on the bottom line, over a black box one
     * pixel wider on each side. Example: a 10-pixel string in an 8-pixel font starts at x+28,
     * y+25.
     */
    public static final void drawRightText(final Graphics g, short x, final short y, final String s) {
        final Font font = Ui.countFont;
        x += 40 - font.stringWidth(s) - 2;
        final short y2 = (short) (y + 34 - font.height - 1);
        Gfx.setColor(g, 0x000000);
        g.fillRect(x - 1, y2, font.stringWidth(s) + 2, font.height);
        font.draw(g, s, x, y2, 0);
    }

    /**
     * Centers s in the 40x34 cell. Example: a 20-pixel string in a 10-pixel font starts at x+10,
     * y+12, with the black box starting one pixel lower than the text.
     */
    public static final void drawCenteredText(final Graphics g, short x, final short y, final String s) {
        final Font font = Ui.valueFont;
        x += (40 - font.stringWidth(s)) / 2;
        final short y2 = (short) (y + (34 - font.height) / 2);
        Gfx.setColor(g, 0x000000);
        g.fillRect(x - 1, y2 + 1, font.stringWidth(s) + 2, font.height - 1);
        font.draw(g, s, x, y2, 0);
    }

    /**
     * Dessine un badge de rang (1..5) dans le coin bas-gauche de la cellule ;
     * les autres rangs ne dessinent rien.
     */
    public static final void drawRankBadge(final Graphics g, final short x, final short y, final byte rank) {
        if (rank < 1 || rank > 5) {
            return;
        }

        // Badge frames are 13 pixels wide and sit side by side, so rank 3 reads from x 26; the
        // badge covers the cell's bottom 13 rows, starting at y+21.
        Gfx.drawRegion(g, GameBoard.getImage(Icons.rankImageId), 13 * (rank - 1), 0, 13, 13, 0, (short) (x + 1), (short) (y + 34 - 13), 0);
    }

    /**
     * Texte centré sous la cellule.
     */
    public static final void drawFooterText(final Graphics g, final short x, final short y, final String s) {
        final Font f = Ui.footerFont;
        // x+20 is the middle of the 40-pixel cell; the text is placed half a line below the cell's
        // 34-pixel bottom.
        f.draw(g, s, (short) (x + 20), (short) (y + 34 + f.height / 2), 3);
    }

    /**
     * Texte sur fond coloré en haut à gauche de la cellule.
     */
    public static final void drawTagText(final Graphics g, final short x, final short y, final String s) {
        final Font f = Ui.tagFont;
        short x2 = (short) (x + 2);
        final short y2 = y;
        Gfx.setColor(g, 9209679);
        // The box starts one pixel below y, and the text starts one pixel right of the box's edge.
        g.fillRect(x2, y2 + 1, f.stringWidth(s) + 2, f.height - 1);
        f.draw(g, s, (short) (x2 + 1), y2, 0);
    }

    /**
     * By default a unit is usable on every turn; subclasses may override this.
     */
    public boolean isUsable(final byte currentTurn) {
        return true;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * No method shown here sets enabled back to true, and applyToCard does not change the outcome.
     */
    public final void disable(final boolean applyToCard) {
        enabled = false;
    }
}
