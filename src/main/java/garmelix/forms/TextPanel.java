package garmelix.forms;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import garmelix.GameBoard;
import garmelix.help.Icons;
import garmelix.unit.Item;
import garmelix.util.Font;

/**
 * Text lines and icons inside the bounds a screen gives (Icons.setBounds). Text is wrapped to the
 * width; y is where the next line goes, relative to the top; the panel scrolls by rows.
 */
public final class TextPanel {
    public int y;
    private final short left;
    private final short top;
    private final short width;
    private final short height;
    private final boolean enabled;
    private int scroll;
    /** Each row is {text, font, indent, y, centred}. */
    final Vector rows = new Vector();
    /** Each icon is {id, x, y, 1 for a typeIcons cell or 0 for an item icon}. */
    private final Vector icons = new Vector();

    public TextPanel(short left, short top, short width, short height, boolean enabled) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.enabled = enabled;
    }

    /**
     * True when the selected item is described again at every paint.
     */
    public final boolean isEnabled() {
        return enabled;
    }

    public final boolean hasContent() {
        return !rows.isEmpty();
    }

    public final void reset() {
        rows.removeAllElements();
        icons.removeAllElements();
        y = 0;
        scroll = 0;
    }

    public final void addText(String text, Font font, boolean centred, int maxLines) {
        addText(text, font, (byte) 0, centred, maxLines);
    }

    /**
     * Adds text starting indent pixels in; each "\n" starts a new line. At most maxLines lines are
     * added (-1: no limit).
     */
    public final void addText(String text, Font font, byte indent, boolean centred, int maxLines) {
        int start = 0;
        while (start < text.length() && maxLines != 0) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            start = end + 1;
            // Wrap at the last space that fits, or inside a word too long for the width.
            do {
                int cut = line.length();
                while (cut > 1 && font.stringWidth(line.substring(0, cut)) > width - indent) {
                    int space = line.lastIndexOf(' ', cut - 1);
                    cut = space > 0 ? space : cut - 1;
                }
                rows.addElement(new Object[] { line.substring(0, cut), font, new Integer(indent), new Integer(y), new Boolean(centred) });
                y += font.height;
                line = line.substring(cut < line.length() && line.charAt(cut) == ' ' ? cut + 1 : cut);
            } while (line.length() > 0 && --maxLines != 0);
        }
    }

    /**
     * An icon at x, y of the panel: a typeIcons cell when isIcon, else the item icon of id.
     */
    public final void addIcon(short id, short x, short y, boolean isIcon) {
        icons.addElement(new int[] { id, x, y, isIcon ? 1 : 0 });
    }

    public final void scrollUp() {
        scroll = Math.max(0, scroll - Ui.font.height);
    }

    public final void scrollDown() {
        scroll = Math.max(0, Math.min(y - height, scroll + Ui.font.height));
    }

    /**
     * Paints inside the bounds; mode is the Widget mode, 0 for the panel's own place.
     */
    public final void paint(Graphics g, byte mode) {
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.setClip(left, top, width, height);
        for (int i = 0; i < icons.size(); i++) {
            int[] icon = (int[]) icons.elementAt(i);
            if (icon[3] == 1) {
                Gfx.drawIconCell(g, Icons.typeIcons, GameBoard.defaultSize[0], GameBoard.defaultSize[1], icon[0], 0, left + icon[1], top + icon[2] - scroll);
            } else {
                Gfx.drawImage(g, Item.getIcon(icon[0]), left + icon[1], top + icon[2] - scroll, 0);
            }
        }
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = (Object[]) rows.elementAt(i);
            String text = (String) row[0];
            Font font = (Font) row[1];
            int x = left + ((Integer) row[2]).intValue();
            if (((Boolean) row[4]).booleanValue()) {
                x += (width - ((Integer) row[2]).intValue() - font.stringWidth(text)) / 2;
            }
            font.draw(g, text, x, top + ((Integer) row[3]).intValue() - scroll, 0);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
