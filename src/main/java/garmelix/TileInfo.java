package garmelix;

// Tile render/collision metadata loaded from /garmelix/res/imageSize.
public final class TileInfo {

    public byte id;
    public byte widthTiles;
    public byte heightTiles;
    public byte spacing;

    public byte offsetCount;
    /**
     * Anchor-relative {x, y} rows, one per covered tile; null if offsetCount is not positive.
     */
    public byte[][] offsets;
    public byte[] extraData;

}
