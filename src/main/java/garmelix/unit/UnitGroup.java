/*
 * Holds one troop group's combat stats, filled in through setters, and renders them in two ways.
 * describe writes labelled lines into a TextPanel and uses flag bits to choose the optional lines.
 * draw passes every call to drawUnit, which picks a friendly or enemy sprite sheet, cuts the
 * unit's frame and layers the count, rank badge, value, footer and, in compact mode, animated
 * markers. Sprite sheet ids are static and registered on first use, so all groups share them. The
 * hit label runs in a cycle: showDamage sets it, each compact draw with a status lifts it one
 * pixel, and applyDamage resets it.
 */
package garmelix.unit;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import garmelix.GameBoard;
import garmelix.net.Log;
import garmelix.forms.Gfx;
import garmelix.forms.TextPanel;
import garmelix.forms.Ui;
import garmelix.common.Strings;
import garmelix.help.Icons;
import garmelix.util.Numbers;

/**
 * A troop stack shown in a 41-pixel-wide cell. "Compact" in comments means bit 0x80 of the draw
 * flags is set.
 */
public final class UnitGroup extends Unit {
    /**
     * Cached ids from GameBoard.registerImage; -1 means the sheet has not been registered yet.
     */
    private static short unitImage1Id = -1;
    private static short unitImage2Id = -1;
    private static short enemyImage1Id = -1;
    private static short enemyImage2Id = -1;
    /**
     * Shared by every group: it steps once per compact draw of a visible group and cycles 0..7,
     * bobbing the marker icon down by that many pixels.
     */
    private static byte flashFrame = 0;
    /**
     * Stays -1 if registration throws, and drawUnit then tries again on the next draw.
     */
    private static short slidesImageId = -1;
    /**
     * Compared by sameKind: two groups match when their group ids are equal.
     */
    private byte groupId;
    private short atkMin = 0;
    private short atkMax = 0;
    private short shieldMin = 0;
    private short shieldMax = 0;
    private short strength = 0;
    private short speed = 0;
    private short range = 0;
    /**
     * Printed by describe; it is separate from the inherited count drawn in the cell.
     */
    private short quantity;
    /**
     * When true, compact draws show the bobbing marker and advance flashFrame.
     */
    private boolean visible;
    private byte bonusKind;
    private byte bonusValue;
    private byte rank;
    private byte stance;
    private byte mode;
    /**
     * A negative value means no status overlay; 0..4 selects a slide frame when drawn compact.
     */
    private byte statusTurns = -1;
    private short hitValue;
    private String hitText = "0";
    /**
     * Pixels the hit label has risen; grows by one per compact draw and is reset by applyDamage.
     */
    private byte hitAnim;
    private byte armorKind;
    /**
     * Bit 1 and bit 2 each add an icon in compact draws.
     */
    private byte flagBits;
    private byte elementKind;
    private Vector notes;
    private short floorLimit;
    private boolean hidden = false;

    // text prefix written before a value of the given kind
    private static final String elemPrefix(byte kind) {
        if (kind == 1) return "\f7";
        if (kind == 2) return "\f2";

        // Every kind other than 1 and 2, including 0, gets this same prefix.
        return "\f1";
    }

    /**
     * Returns the unit sprite sheet for the given type:
     * types up to 3 use unites1.png, the others unites2.png.
     */
    public static Image getUnitImage(byte slot) {
        // slot is the type id; after the first call the registered id is cached and reused.
        if (slot <= 3) {
            if (unitImage1Id == -1) unitImage1Id = GameBoard.registerImage("unites1.png");

            return GameBoard.getImage(unitImage1Id);
        }

        if (unitImage2Id == -1) unitImage2Id = GameBoard.registerImage("unites2.png");

        return GameBoard.getImage(unitImage2Id);
    }

    public final byte getMode() {
        return mode;
    }

    public final byte getStance() {
        return stance;
    }

    public final byte getRank() {
        return rank;
    }

    public final short getDefense() {
        // Reads back the value setDefense stored in the inherited index, narrowed to byte, so it
        // is -1 until set.
        return (byte) index;
    }

    public final boolean hasBonus() {
        // True only when a shield range exists and strength is positive, using the same shield
        // test that decides whether describe prints the shield lines.
        return (shieldMin != 0 || shieldMax != 0) && strength > 0;
    }

    public final void setVisible(boolean b) {
        visible = b;
    }

    public final void setBonus(byte kind, byte value) {
        bonusKind = kind;
        bonusValue = value;
    }

    public final void setGroupId(byte id) {
        groupId = id;
    }

    public final void setMode(byte m) {
        mode = m;
    }

    public final void setStance(byte s) {
        stance = s;
    }

    public final void setElementKind(byte k) {
        elementKind = k;
    }

    public final void setAtkMin(short value) {
        atkMin = value;
    }

    public final void setAtkMax(short value) {
        atkMax = value;
    }

    public final void setShieldMin(short value) {
        shieldMin = value;
    }

    public final void setShieldMax(short value) {
        shieldMax = value;
    }

    public final void setArmorKind(byte kind) {
        armorKind = kind;
    }

    public final void setSpeed(short value) {
        speed = value;
    }

    public final void setRange(short value) {
        range = value;
    }

    public final void setQuantity(short value) {
        quantity = value;
    }

    public final void setFloorLimit(short f) {
        floorLimit = f;
    }

    public final void setRank(byte r) {
        rank = r;
    }

    public final void setDefense(byte value) {
        index = value;
    }

    public final void setHidden(boolean b) {
        hidden = b;
    }

    public final void setStrength(short value) {
        strength = value;
    }

    /** Stores the count left after the given loss, shown above the sprite. */
    public final void showDamage(int hp) {
        // Example: count 30 and hp 12 give a label of 18; the result passes through
        // Numbers.toShort.
        hitValue = Numbers.toShort(getCount() - hp);
        hitText = String.valueOf(hitValue);
    }

    public final void setStatusTurns(byte s) {
        statusTurns = s;
    }

    public final byte getStatusTurns() {
        return statusTurns;
    }

    public final void describe(TextPanel panel, short flags) {
        if (panel == null) {
            return;
        }

        // Clearing the panel first makes each call rebuild the whole text, and the one
        // StringBuffer is emptied after every line.
        panel.reset();
        StringBuffer buf = new StringBuffer();
        String t = null;
        /* Name */
        buf.append(caption);
        panel.addText(buf.toString(), Ui.textFont, false, -1);
        buf.delete(0, buf.length());
        buf.append(Strings.get(18)).append(": ").append(Strings.get(this.getTypeId()));
        panel.addText(buf.toString(), Ui.textFont, false, -1);
        buf.delete(0, buf.length());
        // Leaves a line's height of space between the heading and the stats.
        panel.y += Ui.textFont.height;

        // The info line is skipped when info is empty, even if flag 0x1000 is set.
        if (!this.getInfo().equals("") && (short) (flags & 0x1000) == 0x1000) {
            buf.append(Strings.get(174))
            .append(": ").append(this.getInfo());
            panel.addText(buf.toString(), Ui.textFont, false, -1);
            buf.delete(0, buf.length());
        }

        /* quantity */
        if ((short) (flags & 0x800) == 0x800)
            buf.append(Strings.get(108))
            .append(": ").append(quantity)
            .append(" ").append(Strings.get(110))
            .append(" ").append(floorLimit);
        else
            buf.append(Strings.get(108)).append(": ").append(quantity);

        panel.addText(buf.toString(), Ui.textFont, false, -1);
        buf.delete(0, buf.length());
        /* bonus */
        buf.append(Strings.get(109)).append(": ");
        // Kind 0 writes the bonus value with no prefix.
        if (bonusKind != 0) buf.append(elemPrefix(bonusKind));

        buf.append(bonusValue);
        panel.addText(buf.toString(), Ui.textFont, false, -1);
        buf.delete(0, buf.length());
        /* attributes */
        buf.append(Strings.get(111)).append(": ");
        panel.addText(buf.toString(), Ui.textFont, false, -1);
        buf.delete(0, buf.length());

        // Ranks 1..3 use a formatted string with the rank and -1 uses a fixed one; any other rank
        // still adds an empty attribute line.
        if (rank >= 1 && rank <= 3) {
            buf.append("  ").append(Strings.get(112, new String[] {
                String.valueOf(rank)
            }));
        }

        if (rank == -1) {
            buf.append("  ").append(Strings.get(114));
        }

        panel.addText(buf.toString(), Ui.textFont, false, -1);
        buf.delete(0, buf.length());
        buf.append(Strings.get(47)).append(": ");
        panel.addText(buf.toString(), Ui.textFont, false, -1);
        buf.delete(0, buf.length());
        // The shield and attack lines share this element prefix.
        t = elemPrefix(elementKind);

        // Shield: x
        if (shieldMin != 0 || shieldMax != 0) {
            buf.append("  ").append("- ").append(Strings.get(115))
            .append(": ").append(t).append(shieldMin).append(" - ").append(shieldMax);
            panel.addText(buf.toString(), Ui.textFont, false, -1);
            buf.delete(0, buf.length());
            buf.append("     ").append(Strings.get(163)).append(": ").append(strength);
            panel.addText(buf.toString(), Ui.textFont, false, -1);
            buf.delete(0, buf.length());
        }

        // attack
        buf.append("  ").append("- ").append(Strings.get(116))
        .append(": ").append(t).append(atkMin).append(" - ").append(atkMax);
        panel.addText(buf.toString(), Ui.textFont, false, -1);
        buf.delete(0, buf.length());

        // Range is printed before speed on this line.
        buf.append(Strings.get(117)).append(": ");
        if (armorKind != 0) buf.append(elemPrefix(armorKind));
        buf.append(range).append(" - ").append(speed);
        panel.addText(buf.toString(), Ui.textFont, false, -1);
        buf.delete(0, buf.length());

        // Notes
        if (notes != null && notes.size() > 0) {
            buf.append(Strings.get(71)).append(": ");
            panel.addText(buf.toString(), Ui.textFont, false, -1);
            buf.delete(0, buf.length());

            // Null and empty notes are skipped, so they take no line.
            for (short i = 0; i < notes.size(); i++) {
                if (notes.elementAt(i) == null) continue;

                t = notes.elementAt(i).toString();

                if (t.equals("")) continue;
                buf.append("   ").append(t);
                panel.addText(buf.toString(), Ui.textFont, false, -1);
                buf.delete(0, buf.length());
            }
        }
    }

    /**
     * The vector is created on first use; clearNotes empties it but keeps it.
     */
    public final void addNote(final String note) {
        if (notes == null) {
            notes = new Vector();
        }

        notes.addElement(note);
    }

    /**
     * Only another UnitGroup with the same groupId matches; null and other unit types never do.
     */
    public final boolean sameKind(Unit other) {
        if (other == null) {
            return false;
        }

        if (!(other instanceof UnitGroup)) {
            return false;
        }

        final UnitGroup g = (UnitGroup) other;

        if (g.groupId == groupId) {
            return true;
        }

        return false;
    }

    public final byte getKind() {
        return 1;
    }

    public final void draw(final Graphics graphics, short x, short y, short flags) {
        if (graphics == null) {
            return;
        }

        // Every branch draws the unit the same way; only 0x20 together with 0x40 adds the overlay,
        // which gets highlighted both inverted and as is.
        if ((flags & 0x20) == 0x20) {
            if ((flags & 0x40) == 0x40) {
                drawUnit(graphics, this, x, y, flags);
                Icons.drawOverlay(graphics, x, y, !this.highlighted, this.highlighted);
            } else {
                drawUnit(graphics, this, x, y, flags);
            }

        } else {
            drawUnit(graphics, this, x, y, flags);
        }
    }

    /**
     * Draws one group in a 41-pixel cell. Flag bits: 1 frame, 2 count, 4 rank badge, 0x10 value,
     * 0x300 footer value index, 0x80 compact.
     */
    private static void drawUnit(final Graphics g, final UnitGroup unit, short x, short y, final short flags) {
        // bit 0x80 selects the compact layout without clipping
        final boolean compact = (flags & 0x80) == 0x80;
        final short originalClipX = (short) Gfx.getClipX(g);
        final short originalClipY = (short) Gfx.getClipY(g);
        final short originalClipWidth = (short) Gfx.getClipWidth(g);
        final short originalClipHeight = (short) Gfx.getClipHeight(g);
        byte dx;
        byte dy;
        int offx;
        int offy;

        // In compact mode the count ends at x+33 and sits above y+28. Example: a 12-pixel count in
        // an 8-pixel font gives dx 21 and dy 20. The non-compact offsets shift the sprite to x+1,
        // y+4.
        if (compact) {
            offx = 0;
            offy = 0;
            dx = (byte) (33 - Ui.countFont.stringWidth(unit.countText));
            dy = (byte) 28;
            dy -= (byte) Ui.countFont.height;
        } else {
            offx = 1;
            offy = 4;
            dx = (byte) (40 - Ui.countFont.stringWidth(unit.countText));
            dy = (byte) (34 - Ui.countFont.height);
            // The clip covers the cell plus a footer line. It is restored at the end only on this
            // non-compact path.
            g.setClip(x, y, 41, 34 + Ui.footerFont.height);
        }

        Image image = null;

        // The group's own sheets are used only for a highlighted, unhidden group; every other case
        // uses the enemy sheets, split at slot 3 as in getUnitImage.
        if (!unit.hidden && unit.highlighted)  {
            image = getUnitImage(unit.getTypeId());
        } else {
            final byte slot = unit.getTypeId();

            if (slot <= 3) {
                if (enemyImage1Id == -1) enemyImage1Id = GameBoard.registerImage("enemy1.png");
                image = GameBoard.getImage(enemyImage1Id);
            } else {
                if (enemyImage2Id == -1) enemyImage2Id = GameBoard.registerImage("enemy2.png");
                image = GameBoard.getImage(enemyImage2Id);
            }
        }

        byte slot = unit.getTypeId();
        // Slots 1..3 map to rows 0..2, and slots from 4 onward start again at row 0; frames are
        // 50x28, with the column taken from the type index. Example: slot 5 and type index 2 read
        // from (100, 28).
        final byte row = slot > 3 ? (byte) (slot - 3 - 1) : (byte) (slot - 1);
        Gfx.drawRegion(g, image, 50 * unit.getTypeIndex(), row * 28, 50, 28, 0, x + offx, y + offy, 0);

        // Compact cells have no frame.
        if ((flags & 1) == 1 && !compact) {
            Unit.drawFrame(g, x, y);
        }

        if ((flags & 4) == 4) {
            // Only ranks 1..5 draw a badge.
            Unit.drawRankBadge(g, x, y, unit.rank);
        }

        if ((flags & 2) == 2) {
            if (compact) {
                Gfx.setColor(g, 0);
                // In compact mode the count gets its own black box at dx, dy instead of going
                // through drawRightText.
                g.fillRect(x + dx - 2, y + dy, Ui.countFont.stringWidth(unit.countText) + 1, Ui.countFont.height);
                Ui.countFont.draw(g, unit.countText, x + dx - 1, y + dy, 0);
            } else {
                Unit.drawRightText(g, x, y, unit.countText);
            }
        }

        // A zero or negative value draws no center text.
        if ((flags & 0x10) == 0x10 && unit.value > 0) {
            Unit.drawCenteredText(g, x, y, unit.valueText);
        }

        if ((flags & 0x300) != 0 && !compact) {
            // The footer bits select a value part: 0x100 is part 0, 0x200 is part 1 and 0x300 is
            // part 2.
            Unit.drawFooterText(g, x, y, unit.getValueString((byte) (((flags & 0x300) >> 8) - 1)));
        }

        if (compact) {
            if (unit.visible) {
                // The marker sits at x+16 and drops flashFrame pixels below y-1.
                short xx = (short) (x + 42 - 9);
                xx -= (short) 17;
                Ui.drawIcon(g, (byte) 6, xx, (short) (y - 1 + flashFrame), 0);

                // flashFrame wraps after 7 and is shared, so every visible group's compact draw
                // advances the same eight-step cycle.
                if (++flashFrame > 7) {
                    flashFrame = 0;
                }
            }

            if (unit.statusTurns >= 0) {
                if (slidesImageId == -1) {
                    try {
                        // A failed registration is logged and drawing carries on.
                        slidesImageId = GameBoard.registerImage("fight-slides_a.png");
                    } catch (final Exception e) {
                        Log.write("drawUnitGroup2" + e.toString());
                    }
                }

                // Turn values of 5 or more skip the slide but still show the hit label.
                if (unit.statusTurns < 5 && unit.statusTurns >= 0) {
                    final Image imgSlides = GameBoard.getImage(slidesImageId);
                    Gfx.drawRegion(g, imgSlides, 25 * unit.statusTurns, 0, 25, 23, 0, x, y, 0);
                }

                // The hit label uses the compact count position raised by hitAnim, which grows by
                // one on each such draw until applyDamage resets it.
                dx = (byte) (33 - Ui.countFont.stringWidth(unit.hitText));
                dy = (byte) 28;
                dy -= (byte) Ui.countFont.height;
                Gfx.setColor(g, 0xff0000);
                g.fillRect(x + dx - 1, y + dy - unit.hitAnim, Ui.countFont.stringWidth(unit.hitText) + 2, Ui.countFont.height);
                Ui.countFont.draw(g, unit.hitText, x + dx, y + dy - unit.hitAnim, 0);
                unit.hitAnim++;
            }
        }

        if (!compact) {
            g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
        } else {
            // Compact draws add up to two icons from flagBits, 10 pixels below the cell top, with
            // the second 5 pixels to the right.
            if ((unit.flagBits & 1) == 1) {
                Ui.drawIcon(g, (byte) 2, (short) (x + offx), (short) (y + offy + 10), 0);
            }

            if ((unit.flagBits & 2) == 2) {
                Ui.drawIcon(g, (byte) 9, (short) (x + offx + 5), (short) (y + offy + 10), 0);
            }
        }
    }

    /**
     * Sets the count to n, turning negatives into 0, and clears the hit label and its rise.
     */
    public final void applyDamage(int n) {
        setCount(n, true);
        hitValue = 0;
        hitText = "0";
        hitAnim = 0;
    }

    /**
     * Debug text giving the group id, count and type id, one per line.
     */
    public final String toString() {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("unitGroup[").append(groupId).append("\n");
        sbuf.append("quantity[").append(super.count).append("\n");
        sbuf.append("raceId").append(typeId).append("\n");
        return sbuf.toString();
    }

    public final void setFlagBitsValue(byte flags) {
        flagBits = flags;
    }

    public final void clearNotes() {
        if (notes != null) {
            notes.removeAllElements();
        }
    }

    /**
     * Overrides Unit's default of 0 with the value from setFloorLimit; describe prints it under
     * flag 0x800.
     */
    public final short getFloorLimit() {
        return floorLimit;
    }
}
