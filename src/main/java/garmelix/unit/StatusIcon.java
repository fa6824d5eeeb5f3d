/*
 * A fixed icon unit: the constructor stores slot, kind, tier and label and turns the flag bits
 * into a short byte sequence in frames. draw cuts the slot's cell from a sprite sheet into a
 * clipped 41x36 area, and describe shows only the label. It never matches another unit and reports
 * kind 0.
 */
package garmelix.unit;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import garmelix.forms.Gfx;
import garmelix.forms.Sprites;
import garmelix.forms.TextPanel;
import garmelix.forms.Ui;

public final class StatusIcon extends Unit {
    private String label;
    public byte kind;
    public byte tier;
    private byte flags;
    public byte[] frames;

    public StatusIcon(final short slot, final byte kind, final byte tier, final byte flags, final String label, final int icon) {
        // extra holds the icon value; typeIndex holds the slot that draw uses to pick the sheet
        // and column.
        super.extra = icon;
        this.typeIndex = slot;
        this.kind = kind;
        this.tier = tier;
        this.flags = flags;
        this.frames = null;

        // n counts the set bits of flags and sizes frames; with two or more bits an extra leading
        // entry is added. Example: flags 5 gives n 2, so frames is {51, 81, 89}.
        byte n = 0;

        // count the set flag bits
        for (byte k = flags; k != 0; k >>= 1) {
            if ((k & 1) == 1) {
                n++;
            }
        }

        if (n > 0) {
            byte i = 0;

            if (n > 1) {
                this.frames = new byte[n + 1];
                this.frames[i++] = (byte) 51;
            } else {
                this.frames = new byte[n];
            }

            if ((byte) (this.flags & 1) == 1)
                this.frames[i++] = (byte) 81;

            if ((byte) (this.flags & 2) == 2)
                this.frames[i++] = (byte) 59;

            if ((byte) (this.flags & 4) == 4)
                this.frames[i] = (byte) 89;
        }

        this.label = label;
    }

    public final void draw(final Graphics g, short x, short y, final short flags) {
        if (g == null) {
            return;
        }

        final Image img = Sprites.getImage((byte) typeIndex);
        // Slots 0..11 index a 12-column sheet; higher slots use an 8-column layout counted from
        // 12. Example: slot 14 is column 2, with cell width equal to the image width divided by 8.
        byte columns = 12;
        byte column = (byte) typeIndex;
        if (column > 11) {
            columns = 8;
            column -= 12;
        }
        final short cellWidth = (short) (Gfx.imageWidth(img) / columns);
        final short cellHeight = (short) Gfx.imageHeight(img);
        if (img == null) return;
        final short originalClipX = (short) Gfx.getClipX(g);
        final short originalClipY = (short) Gfx.getClipY(g);
        final short originalClipWidth = (short) Gfx.getClipWidth(g);
        final short originalClipHeight = (short) Gfx.getClipHeight(g);
        // Drawing is confined to the 41x36 cell, and the saved clip is put back after the sprite
        // so callers keep their own clip.
        g.setClip(x, y, 41, 36);

        if ((flags & 1) == 1) {
            Unit.drawFrame(g, x, y);
        }

        Gfx.drawRegion(g, img, column * cellWidth, 0, cellWidth, cellHeight, 0, x + 7, y + 4, 0);
        g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
    }

    public final void describe(TextPanel panel, short flags) {
        if (panel == null) {
            return;
        }

        // The panel is cleared first, so it ends up holding only the label; the flags argument is
        // not read.
        panel.reset();
        panel.addText(this.label, Ui.textFont, false, -1);
    }

    public final boolean sameKind(Unit other) {
        return false;
    }

    public final byte getKind() {
        return 0;
    }
}
