package garmelix.ui.forms;

import javax.microedition.lcdui.Graphics;

/**
 * Something drawn at x, y of a form, with an optional border.
 */
public abstract class Widget {
    public short x;
    public short y;
    public byte anchor;
    public int borderColor;
    public byte borderSize;

    /**
     * offsetX and offsetY are the form's scroll; mode 0 uses the widget's own anchor.
     */
    public abstract void draw(Graphics g, short offsetX, short offsetY, byte mode);

    public abstract short getWidth();

    public abstract short getHeight();
}
