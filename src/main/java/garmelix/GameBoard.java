package garmelix;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import garmelix.forms.Sprites;
import garmelix.unit.Inventory;
import garmelix.net.Log;

// GameBoard: manages sprites and the tile collision map. Provides sprite list
// lookups, placement logic, and tile-bit decoding.
public final class GameBoard {

    /**
     * This array is parallel with imageNames: the image at an index was loaded from the name at
     * the same index.
     */
    public static Image[] images;
    public static String[] imageNames;
    // Per-tile metadata table loaded from /garmelix/res/imageSize.
    private static TileInfo[] tileInfos;
    // Sprites registered for placement and interaction.
    private static Sprites[] sprites = null;
    // Flat 50x50 collision bitmap.
    private static byte[] tileMap = null;
    // Map tile bit fields used for occupancy and tile-type decoding.
    private static byte typeMask = 7;
    /**
     * 120 is 0x78, bits 3 to 6. If any of them is set, isBlocked treats the tile as taken.
     */
    private static byte occupiedMask = 120;
    public static int limit = 10000;
    public static int startLevel = 2;
    public static int levelStep = 1;
    public static boolean debugMode = false;
    public static final byte[] defaultSize = {9, 1};
    private static byte typeBits = 7;
    /**
     * As a byte, -128 is bit 7 (0x80), the tile flag that setTileMap keeps.
     */
    private static byte flagBit = -128;
    /**
     * 64 is bit 6 (0x40), the one bit that markSpriteTiles sets and clearTile drops.
     */
    private static byte occupiedBit = 64;
    /**
     * ~64 as a byte is 0xBF, which is every bit except the occupied bit.
     */
    private static byte clearOccupiedBit = (byte) ~occupiedBit;
    private static Image[] tileImages = new Image[14];
    // Cached /garmelix/res filenames for tileImages indices 0..13.
    // Missing files at runtime leave the slot null instead of throwing.
    private static final String[] tileImageNames = {
        "2-1.png", "3-1.png", "4-1.png", "5-1.png",
        "3-2.png", "4-2.png", "5-2.png", "5-3.png",
        "7-6.png", "6.png", "6_1-2-3.png", "7.png",
        "7_1-3-4.png", "0.png"
    };

    private static Image tailImage;

    public static int getSpriteCount() {
        // The sprite registry can be empty before the first sprite is added.
        if (sprites == null) { return 0; }
        return sprites.length;
    }

    /**
     * Negative or out-of-range indices and empty slots all give null.
     */
    public static Sprites getSprite(int index) {
        if (index < 0) { return null; }
        if (sprites == null || sprites.length <= index) { return null; }
        return sprites[index];
    }

    public static Sprites getSpriteAt(byte x, byte y) {
        int index;
        // Delegate to the active-only lookup.
        if ((index = findActiveSpriteIndex(x, y)) < 0) { return null; }
        return sprites[index];
    }

    public static Sprites findSpriteAt(byte x, byte y, boolean active) {
        int index;
        // Search all live sprites on a tile; only active sprites match.
        if (sprites == null) { index = -1; }
        else {
            index = -1;
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] == null) { continue; }

                if ((sprites[i].getX() == x) && (sprites[i].getY() == y) &&
                    sprites[i].isActive()) {
                    index = i;
                    break;
                }
            }
        }

        if (index < 0) { return null; }
        return sprites[index];
    }

    /**
     * This resolves by type and variant, so an inactive sprite gives -1 even when it is stored.
     */
    public static int indexOfSprite(Sprites sprite) {
        if (sprite == null) { return -1; }
        return findSpriteIndex(sprite.getType(), sprite.getVariant());
    }

    public static int findSpriteIndex(int type, byte variant) {
        // Active-sprite lookup by type and variant.
        if (sprites == null) { return -1; }

        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] == null) { continue; }

            if ((sprites[i].getType() == type) && (sprites[i].getVariant() == variant) &&
                sprites[i].isActive()) { return i; }
        }

        return -1;
    }

    public static int findSpriteIndexAny(int type, byte variant) {
        // Matches inactive sprites as well.
        if (sprites == null) { return -1; }

        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] == null) { continue; }

            if ((sprites[i].getType() == type) && (sprites[i].getVariant() == variant)) { return i; }
        }

        return -1;
    }

    /**
     * Only the anchor counts: tiles that a sprite covers through its offsets do not match here.
     */
    public static int findActiveSpriteIndex(byte x, byte y) {
        if (sprites == null || sprites.length == 0) { return -1; }

        for (int i = 0; i < sprites.length; i++) {
            Sprites spr;

            if ((spr = sprites[i]) == null || spr.getX() != x || spr.getY() != y) { continue; }

            if (spr.isActive()) { return i; }
        }

        return -1;
    }

    /**
     * Type and variant act as a unique key. An equal key returns the stored slot and the new
     * instance is not stored. The whole array is checked for a duplicate before the first free
     * slot is used. Tiles are not marked here.
     */
    public static int addSprite(Sprites sprite) {
        if (sprite == null) { return -1; }

        // The sprite store grows in steps of 10 slots.
        if (sprites == null) { sprites = new Sprites[10]; }

        int freeIndex = -1;
        for (int i = 0; i < sprites.length; i++) {
            // Duplicate type and variant sprite instances are collapsed to the existing slot.
            if (sprites[i] != null && sprites[i].getType() == sprite.getType() && sprites[i].getVariant() == sprite.getVariant()) { return i; }

            if (sprites[i] == null && freeIndex < 0) { freeIndex = i; }
        }

        // With no free slot, the array grows by 10 and the first new slot is used. For example, a
        // full 10-slot array becomes 20 and the sprite lands in slot 10.
        if (freeIndex < 0) {
            Sprites[] tmpSprites = new Sprites[sprites.length + 10];
            System.arraycopy(sprites, 0, tmpSprites, 0, sprites.length);
            freeIndex = sprites.length;

            sprites = tmpSprites;
        }

        sprites[freeIndex] = sprite;
        return freeIndex;
    }

    /**
     * Out-of-range indices and empty slots are ignored, so -1 from a failed lookup does nothing.
     */
    private static void removeSprite(int index) {
        if (sprites == null || sprites.length == 0) { return; }

        if (index < 0 || index >= sprites.length || sprites[index] == null) { return; }

        // Slots are nulled rather than compacted, so other indices stay valid.
        clearSpriteTiles(sprites[index]);
        sprites[index] = null;
    }

    /**
     * This matches inactive sprites too, and removes only the first slot with this key.
     */
    public static void removeSpriteByKey(int type, byte variant) {
        if (sprites == null) { return; }

        int index = -1;
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] != null && sprites[i].getType() == type && sprites[i].getVariant() == variant) { index = i; break; }
        }

        removeSprite(index);
    }

    /**
     * The array keeps its length. Every slot ends null and every sprite's occupied tiles are
     * cleared.
     */
    public static final void clearSprites() {
        if (sprites == null || sprites.length == 0) { return; }

        // Look up each sprite's slot again before removing it.
        for (short i = 0; i < sprites.length; i++) {
            Sprites compare = sprites[i];
            if (sprites == null || compare == null) { continue; }

            int index = -1;
            for (int j = 0; j < sprites.length; j++) {
                if (sprites[j] == compare) { index = j; break; }
            }

            removeSprite(index);
        }
    }

    /**
     * Returns the first other active sprite whose covered tiles share any cell with this sprite
     * placed at (x, y). Tile info must be loaded for this sprite's variant.
     */
    private static Sprites findOverlappingSprite(Sprites sprite, byte x, byte y) {
        if (sprite == null) { return null; }

        if (sprites == null) { return null; }

        TileInfo tileInfo = getTileInfo(sprite.getVariant());

        // Only other active sprites with tile info are checked.
        for (int i = 0; i < sprites.length; i++) {
            TileInfo spriteInfo;

            if (sprites[i] == null || sprites[i] == sprite || !sprites[i].isActive() || (spriteInfo = getTileInfo(sprites[i].getVariant())) == null) { continue; }

            // Walk every tile offset of both sprites, not just their anchors.
            for (byte j = 0; j < tileInfo.offsetCount; j++) {
                for (byte k = 0; k < spriteInfo.offsetCount; k++) {
                    if ((x + tileInfo.offsets[j][0]) == (sprites[i].getX() + spriteInfo.offsets[k][0])
                        && (y + tileInfo.offsets[j][1]) == (sprites[i].getY() + spriteInfo.offsets[k][1])) {
                        return sprites[i];
                    }
                }
            }
        }

        return null;
    }

    /**
     * True when any tile the sprite would cover at (x, y) is taken or has type 0. getTile returns
     * 0 outside the 50x50 map, so a footprint that runs off the edge is blocked.
     */
    private static boolean isBlocked(Sprites sprite, byte x, byte y) {
        if (sprite == null) { return false; }

        // Without a tile map every position counts as blocked.
        if (!hasTileMap()) { return true; }

        // Multi-tile sprites must fit every covered tile.
        TileInfo tileInfo = getTileInfo(sprite.getVariant());

        for (byte i = 0; i < tileInfo.offsetCount; i++) {
            // A tile blocks if any of bits 3-6 is set or its type bits are zero.
            byte tileValue;
            // For example, 0x43 is blocked by bit 6 (0x43 & 0x78 is 0x40, which is 8 after the
            // shift). 0x83 is free, because bit 7 lies outside the mask and type 3 is not empty.
            if ((((tileValue = getTile((byte) (x + tileInfo.offsets[i][0]), (byte) (y + tileInfo.offsets[i][1]))) & occupiedMask) >> 3) > 0 || isEmptyTile(tileValue)) { return true; }
        }

        return false;
    }

    private static boolean overlapsPlayer(Sprites sprite, byte x, byte y) {
        if (sprite == null) { return false; }

        if (Inventory.player == null || sprite.isHidden()) { return false; }

        TileInfo tileInfo = getTileInfo(sprite.getVariant());

        for (byte i = 0; i < tileInfo.offsetCount; i++) {
            if ((x + tileInfo.offsets[i][0]) == Inventory.player.getX() && (y + tileInfo.offsets[i][1]) == Inventory.player.getY()) { return true; }
        }

        return false;
    }

    /**
     * The array is kept, not copied, and its bits 3 to 6 are cleared in place. The caller's buffer
     * becomes the live map, and any occupancy in the data is dropped.
     */
    public static synchronized boolean setTileMap(byte[] map) {
        // Accept one 50x50 tile map.
        if (map == null || map.length != 2500) { return false; }

        // Keep the high flag bit plus the 3-bit type field.
        for (short i = 0; i < map.length; i++) { map[i] &= typeBits | flagBit; }

        tileMap = map;
        return true;
    }

    public static boolean hasTileMap() {
        if (tileMap == null) { return false; }
        return true;
    }

    public static synchronized void clearTileMap() { tileMap = null; }

    // Public bounds check for map-backed coordinates.
    public static boolean isInBounds(short x, short y) {
        if (x < 0 || x >= 50) { return false; }
        if (y < 0 || y >= 50) { return false; }

        return true;
    }

    /**
     * The map is row-major: (3, 2) reads index 2 * 50 + 3 = 103. With no map or out of bounds this
     * returns 0, which isEmptyTile reports as empty.
     */
    public static byte getTile(short x, short y) {
        // Public wrappers guard bounds before using private array access.
        if (!hasTileMap() || !isInBounds(x, y)) { return 0; }

        return tileMap[y * 50 + x];
    }

    /**
     * This reads the same cells by flat index 0 to 2499, and gives 0 for anything outside.
     */
    public static byte getTileAt(int index) {
        if (tileMap == null || index < 0 || index >= tileMap.length) { return 0; }

        return tileMap[index];
    }

    /**
     * This writes the whole byte, so callers combine bits from getTile first.
     */
    private static void setTile(byte x, byte y, byte value) {
        if (!hasTileMap() || !isInBounds(x, y)) { return; }

        tileMap[y * 50 + x] = value;
    }

    public static void clearTile(byte x, byte y) {
        if (!hasTileMap() || !isInBounds(x, y)) { return; }

        // Preserve the other tile bits while dropping the occupancy bit.
        setTile(x, y, (byte) (getTile(x, y) & clearOccupiedBit));
    }

    public static void clearSpriteTiles(Sprites sprite) {
        if (sprite == null) { return; }

        TileInfo tileInfo;

        if ((tileInfo = getTileInfo(sprite.getVariant())) == null || tileInfo.offsetCount <= 0) { return; }

        for (byte i = 0; i < tileInfo.offsetCount; i++) {
            clearTile((byte) (sprite.getX() + tileInfo.offsets[i][0]), (byte) (sprite.getY() + tileInfo.offsets[i][1]));
        }
    }

    /**
     * Sets bit 6 on every in-bounds tile the sprite covers, and skips covered cells that fall off
     * the map. addSprite and placeSprite do not call this.
     */
    public static void markSpriteTiles(Sprites sprite) {
        if (sprite == null) { return; }

        TileInfo tileInfo;

        if ((tileInfo = getTileInfo(sprite.getVariant())) == null || tileInfo.offsetCount <= 0) { return; }

        for (byte i = 0; i < tileInfo.offsetCount; i++) {
            byte x = (byte) (sprite.getX() + tileInfo.offsets[i][0]);
            byte y = (byte) (sprite.getY() + tileInfo.offsets[i][1]);

            if (!hasTileMap() || !isInBounds(x, y)) { continue; }

            // Set the occupied bit.
            setTile(x, y, (byte) (getTile(x, y) | occupiedBit));
        }
    }

    public static boolean isEmptyTile(byte tile) {
        // Zero type bits mean an empty tile.
        if ((tile & typeMask) == 0) { return true; }

        return false;
    }

    /**
     * getTileType turns type 0 into 8, so empty tiles fail too. Only types 2 to 5 without bit 6
     * count as floor: 0x02 is floor, 0x42 is not.
     */
    public static boolean isFloorTile(byte tile) {
        byte tileType = getTileType(tile);

        // Types 6, 8, 1 and 7 and occupied tiles are excluded.
        return tileType != 6 && tileType != 8 && tileType != 1 && tileType != 7 && (tile & occupiedBit) != occupiedBit;
    }

    private static boolean isWalkableAt(byte x, byte y) {
        // Placement must reject out-of-bounds anchors.
        if (!hasTileMap() || !isInBounds(x, y)) { return false; }

        return isFloorTile(getTile(x, y));
    }

    /**
     * Returns the cache index for name, loading /garmelix/res/<name> on first use. It returns -1 for
     * null or a failed load. A failed load leaves the slot empty and unnamed, so a later call
     * tries again.
     */
    public static short registerImage(String name) {
        if (name == null) { return -1; }

        // Start with five slots.
        if (images == null) {
            images = new Image[5];
            imageNames = new String[5];
        }

        // Protect the shared arrays from concurrent access.
        synchronized (Main2.instance) {
            // Return the existing cache index for a repeated logical filename.
            for (short i = 0; i < imageNames.length; i++) {
                if (imageNames[i] != null && imageNames[i].equals(name)) { return i; }
            }

            short actualIndex = -1;

            // The first empty image slot is reused before the arrays grow.
            for (short i = 0; i < images.length; i++) {
                if (images[i] == null) { actualIndex = i; break; }
            }

            if (actualIndex < 0) {
                // Grow both parallel arrays together to preserve index alignment.
                actualIndex = (short) images.length;
                Image[] tmpImages = new Image[images.length + 5];
                System.arraycopy(images, 0, tmpImages, 0, images.length);
                images = tmpImages;

                String[] tmpNames = new String[images.length + 5];
                System.arraycopy(imageNames, 0, tmpNames, 0, imageNames.length);
                imageNames = tmpNames;
            }

            // Load from the packaged game-assets directory.
            if ((images[actualIndex] = loadImage("/garmelix/res/" + name)) == null) { return -1; }

            imageNames[actualIndex] = name;

            return actualIndex;
        }
    }

    /**
     * Any exception, including a missing resource, is logged and gives null.
     */
    public static Image loadImage(String name) {
        Image image;

        try { image = Image.createImage(name); } catch (Exception e) { Log.write("loadImage[" + name + "]: " + e.getMessage()); return null; }

        return image;
    }

    /**
     * The layout is a count byte, then for each entry: id, width, height, spacing and offset
     * count, then that many (x, y) byte pairs, then an extra-data count and that many bytes. For
     * example, one entry with two offsets and no extras takes 1 + 5 + 4 + 1 = 11 bytes.
     */
    public static void loadImageSizes() {
        InputStream input;

        // If the resource is absent, tileInfos is left unchanged.
        if ((input = Main2.instance.getClass().getResourceAsStream("/garmelix/res/imageSize")) == null) { return; }

        try {
            byte[] buff = new byte[input.available()];
            input.read(buff);

            if (buff.length == 0) { return; }

            int data = 0;
            // Counts are signed bytes, so a value over 127 is negative. A negative entry count
            // throws before the assignment and is only logged.
            tileInfos = new TileInfo[buff[data++]];

            // If the data ends early, the read throws and the catch only logs it. Entries already
            // read stay, and the later ones remain null.
            for (byte i = 0; i < tileInfos.length; i++) {
                TileInfo tileInfo;

                tileInfo = new TileInfo();
                tileInfo.id = buff[data++];
                tileInfo.widthTiles = buff[data++];
                tileInfo.heightTiles = buff[data++];
                tileInfo.spacing = buff[data++];
                tileInfo.offsetCount = buff[data++];

                // A zero or negative offset count leaves offsets null, and callers gate their
                // loops on offsetCount.
                if (tileInfo.offsetCount > 0) {
                    tileInfo.offsets = new byte[tileInfo.offsetCount][2];

                    for (byte a = 0; a < tileInfo.offsetCount; a++) {
                        tileInfo.offsets[a][0] = buff[data++];
                        tileInfo.offsets[a][1] = buff[data++];
                    }
                }

                byte extraCount;
                if ((extraCount = buff[data++]) > 0) {
                    tileInfo.extraData = new byte[extraCount];
                    for (int a = 0; a < extraCount; a++) { tileInfo.extraData[a] = buff[data++]; }
                }

                tileInfos[i] = tileInfo;
            }
        } catch (Exception e) { Log.write(e.getMessage()); } finally {
            try { input.close(); } catch (Exception e) { Log.write(e.getMessage()); }
        }
    }

    /**
     * This is a linear search: the first entry with a matching id wins. It returns null if there
     * is no match or nothing is loaded.
     */
    public static TileInfo getTileInfo(byte id) {
        if (tileInfos == null || tileInfos.length == 0) { return null; }

        for (byte i = 0; i < tileInfos.length; i++) {
            if (tileInfos[i] != null && tileInfos[i].id == id) { return tileInfos[i]; }
        }

        return null;
    }

    /**
     * Negative or out-of-range indices, such as -1 from registerImage, give null.
     */
    public static Image getImage(short index) {
        try {
            if (images == null) { return null; }

            if (index < 0 || index >= images.length) { return null; }

            return images[index];
        } catch (Exception e) { Log.write("getImage[" + index + "] " + e); }

        return null;
    }

    /**
     * If the sprite's own position fails, this scans squares of radius 1 to 20 around it and moves
     * the sprite to the first cell that passes. If no cell passes, the sprite stays where it is.
     * Each square is scanned with x outer and y inner from the top-left, skipping cells off the
     * map. The whole square is rescanned each round, so radius 2 checks 25 cells, including the 9
     * of radius 1.
     */
    public static void placeSprite(Sprites sprite, boolean walkableOnly) {
        if (sprite == null) { return; }

        byte x = sprite.getX(), y = sprite.getY(), i = 1;

        // x and y never change inside the loop, so this condition only decides whether to search
        // at all. The loop exits through the return or the break.
        while (findOverlappingSprite(sprite, x, y) != null || isBlocked(sprite, x, y) || overlapsPlayer(sprite, x, y) || (walkableOnly && !isWalkableAt(x, y))) {
            // Byte coordinates cannot wrap here, since the largest is 49 + 20 = 69.
            for (byte ty, tx = (byte) (x - i); tx <= x + i; tx++) {
                if (tx < 0 || tx >= 50) { continue; }

                for (ty = (byte) (y - i); ty <= y + i; ty++) {
                    if (ty < 0 || ty >= 50) { continue; }

                    if (findOverlappingSprite(sprite, tx, ty) == null && !isBlocked(sprite, tx, ty) && !overlapsPlayer(sprite, tx, ty)) {
                        if (walkableOnly && !isWalkableAt(tx, ty)) { continue; }

                        sprite.setPosition(tx, ty, false);
                        return;
                    }
                }
            }

            // Expand the search radius outward, up to 20 tiles.
            if (++i <= 20) { continue; }

            break;
        }
    }

    public static final byte getTileType(byte tile) {
        byte result;

        // Zero type bits are reported as type 8.
        if ((result = (byte) (tile & typeBits)) == 0) { return 8; }

        return result;
    }

    public static final boolean hasFlagBit(byte tile) {
        // Check the high tile-flag bit.
        if ((tile & flagBit) == flagBit) { return true; }

        return false;
    }

    /**
     * This reverses getTileType's zero case: type 8 goes back to 0, and other values pass through.
     */
    public static final byte normalizeTile(byte type) {
        if (type == 8) { return 0; }

        return type;
    }

    /**
     * Returns an index into tileImageNames and tileImages, or -1 when the tile has no image. Types
     * 2 to 5 choose by mode. Types 6 and 7 choose by variant, but mode 6 takes precedence for type
     * 7. Type 8, which getTileType gives for type 0, uses 0.png.
     */
    private static final byte mapTileIndex(byte type, byte mode, byte variant) {
        switch (type) {
        case 0:	//0
            return -1;
        case 2: // 2-1.png
            switch (mode) {
            case 1: //2-1
                return 0;
            }
            return -1;
        case 3: // 3-1.png || 3-2.png;
            switch (mode) {
            case 1: //3-1
                return 1;
            case 2: //3-2
                return 4;
            }
            return -1;
        case 4: // 4-1.png || 4-2.png
            switch (mode) {
            case 1:	//4-1
                return 2;
            case 2:	//4-2
                return 5;
            }
            return -1;
        case 5: // 5-1.png || 5-2.png || 5-3.png;
            switch (mode) {
            case 1:	//5-1
                return 3;
            case 2: //5-2
                return 6;
            case 3:	//5-3
                return 7;
            }
            return -1;
        case 6: // 6.png || 6_1-2-3.png
            switch (variant) {
            case 4:
            case 5:
            case 7: //6_1-2-3
                return 10;
            }
            return 9;
        case 7: // 7-6.png || 7.png || 7_1-3-4.png
            switch (mode) {
            case 6:
                return 8;
            }
            switch (variant) {
            case 4:
            case 6:
            case 7:
                return 12;
            }
            return 11;
        case 8:					// 0.png
            return 13;
        }
        return -1;
    }

    /**
     * Each tile image is loaded once and cached by slot. A failed load stores null, so the next
     * call tries again.
     */
    public static Image getTileImage(byte type, byte mode, byte variant) {
        byte definedIndex;

        if ((definedIndex = mapTileIndex(type, mode, variant)) < 0 || definedIndex >= tileImages.length) { return null; }

        // Persist loaded tile art in fixed slots keyed by the selected tile descriptor.
        if (tileImages[definedIndex] == null) { tileImages[definedIndex] = loadImage("/garmelix/res/" + tileImageNames[definedIndex]); }
        return tileImages[definedIndex];
    }

    /**
     * The image is loaded on first use, and a failed load is retried on the next call.
     */
    public static final Image getTailImage() {
        if (tailImage == null) { tailImage = loadImage("/garmelix/res/tail.png"); }
        return tailImage;
    }

}
