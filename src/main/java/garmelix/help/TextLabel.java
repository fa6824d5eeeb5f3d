package garmelix.help;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import garmelix.GameBoard;
import garmelix.net.Log;
import garmelix.ui.forms.Colors;
import garmelix.forms.Gfx;
import garmelix.ui.forms.Widget;

/**
 * A widget drawing an image loaded from a resource location, optionally
 * cropped to a region.
 */
public final class TextLabel extends Widget {
    private String text;

    private Image image;

    /**
     * Crop region of the loaded image.
     * @see Gfx
     */
    private byte borderWidth, borderHeight, imageX, effectType;

    /**
     * @return the borderHeight
     */
    public final short getHeight() {
        // Returns the configured crop height, not the loaded image's; it is 0 when no crop was
        // given.
        return borderHeight;
    }

    /**
     * @return the borderWidth
     */
    public final short getWidth() {
        return borderWidth;
    }

    public TextLabel(String text, short u, short v, byte x, byte y, byte bw,
                     byte h, byte anchor) {
        this.text = text;
        this.x = u;
        this.y = v;
        // The x and y arguments are the crop origin; u and v are the widget position.
        this.imageX = x;
        this.effectType = y;
        this.borderWidth = bw;
        this.borderHeight = h;
        this.anchor = anchor;
        this.borderColor = Colors.NONE;
        this.borderSize = 0; // no highlight border by default

    }

    /**
     * Loads the image on first use and draws it, with a highlight border
     * if a border color is set.
     * @param g The target graphics object
     * @param offsetX X offset relative to the form.
     * @param offsetY Y offset relative to the form.
     * @param mode Anchor to use, 0 for the default one.
     */
    public final void draw(Graphics g, short offsetX, short offsetY, byte mode) {
        if (g == null || text == null) {
            return;
        }
        // The image is loaded on the first draw only; an empty text never loads one.
        if (image == null && !text.equals("")) {
            try {
                image = GameBoard.getImage(GameBoard.registerImage(
                        text));
                /* Crop the image to the configured region. */
                if (!((imageX == 0) &&
                      (effectType == 0) &&
                      (borderWidth == 0) && (borderHeight == 0)) &&
                    !
                    ((imageX == 0) &&
                     (effectType == 0) &&
                     (borderWidth == Gfx.imageWidth(image)) &&
                     (borderHeight == Gfx.imageHeight(image)))
                    ) {
                    image = Image.createImage(image, imageX, effectType,
                                              borderWidth, borderHeight, 0);
                }

            } catch (Exception ex) {
                Log.write("drawTTS" + ex.toString());
                image = null;
                // Emptying the text stops the failed load from being retried on every draw.
                text = "";
            }

        }
        if (image == null) {
            return;
        }
        // Mode 0 uses the widget's own anchor; any other mode overrides it.
        if (mode == 0) {
            Gfx.drawImage(g, image, x - offsetX, y - offsetY, this.anchor);
        } else {
            Gfx.drawImage(g, image, this.x - offsetX, this.y - offsetY, mode);
        }

        /* Draw the highlight border. */
        if (borderColor != Colors.NONE) {
            int oldColor = Gfx.getColor(g);

            Gfx.setColor(g, borderColor);
            // Draws borderSize rings, each one pixel further out. For example, a size of 2 on a
            // 20x10 image draws 22x12 at -1 and 24x14 at -2.
            for (byte i = 1; i <= borderSize; i++) {
                int sx = x - offsetX -
                         i;

                int sy = y - offsetY -
                         i;

                int width = Gfx.imageWidth(image) +
                            (i * 2);

                int height = Gfx.imageHeight(image) +
                             (i * 2);

                g.drawRect(sx, sy, width, height);

            }
            // The previous color is restored so later drawing is unaffected.
            Gfx.setColor(g, oldColor);
        }

    }
}
