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
    private byte cropWidth, cropHeight, cropX, cropY;

    /**
     * @return the cropHeight
     */
    public final short getHeight() {
        // Returns the configured crop height, not the loaded image's; it is 0 when no crop was
        // given.
        return cropHeight;
    }

    /**
     * @return the cropWidth
     */
    public final short getWidth() {
        return cropWidth;
    }

    public TextLabel(String text, short x, short y, byte cropX, byte cropY, byte cropWidth,
                     byte cropHeight, byte anchor) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.cropX = cropX;
        this.cropY = cropY;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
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
                if (!((cropX == 0) &&
                      (cropY == 0) &&
                      (cropWidth == 0) && (cropHeight == 0)) &&
                    !
                    ((cropX == 0) &&
                     (cropY == 0) &&
                     (cropWidth == Gfx.imageWidth(image)) &&
                     (cropHeight == Gfx.imageHeight(image)))
                    ) {
                    image = Image.createImage(image, cropX, cropY,
                                              cropWidth, cropHeight, 0);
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
