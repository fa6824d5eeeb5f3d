package garmelix.forms;

import javax.microedition.lcdui.Image;

import garmelix.GameBoard;

/**
 * A sprite on the 50x50 board; its variant names its TileInfo. Inventory.player is one.
 */
public final class Sprites {
    private static short smallSheet = -1;
    private static short largeSheet = -1;
    public int playerId;
    public boolean active = true;
    public boolean hidden;
    private final int type;
    private final byte variant;
    private byte x;
    private byte y;

    public Sprites(int type, byte variant, byte x, byte y) {
        this.type = type;
        this.variant = variant;
        this.x = x;
        this.y = y;
    }

    public final byte getX() {
        return x;
    }

    public final byte getY() {
        return y;
    }

    public final int getType() {
        return type;
    }

    public final byte getVariant() {
        return variant;
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean isHidden() {
        return hidden;
    }

    /**
     * With mark, the tiles the sprite covers are unmarked before the move and marked after it.
     */
    public final void setPosition(byte x, byte y, boolean mark) {
        if (mark) {
            GameBoard.clearSpriteTiles(this);
        }
        this.x = x;
        this.y = y;
        if (mark) {
            GameBoard.markSpriteTiles(this);
        }
    }

    /**
     * The status-icon sheet of an index: status1.png (12 columns) for 0 to 11, status2.png (8
     * columns) above.
     */
    public static Image getImage(byte index) {
        if (index > 11) {
            if (largeSheet < 0) {
                largeSheet = GameBoard.registerImage("status2.png");
            }
            return GameBoard.getImage(largeSheet);
        }
        if (smallSheet < 0) {
            smallSheet = GameBoard.registerImage("status1.png");
        }
        return GameBoard.getImage(smallSheet);
    }
}
