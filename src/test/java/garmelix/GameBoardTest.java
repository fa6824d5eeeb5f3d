/*
 * Checks GameBoard's tile map and sprite placement. Before each test the sprite list is cleared, a
 * 50 by 50 map is filled with tile 3 with a 6 at (40,40), tile (20,20) is marked as taken by a
 * sprite that is not on the list, and the player is put at (10,10). placed adds a sprite, lets
 * placeSprite move it, and returns its position as "x,y".
 */
package garmelix;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import garmelix.forms.Sprites;
import garmelix.unit.Inventory;

public class GameBoardTest {

    @Before
    public void board() {
        Boot.start();
        GameBoard.clearSprites();
        byte[] map = new byte[2500];
        Arrays.fill(map, (byte) 3);
        // 40 * 50 + 40 = 2040 is row 40, column 40 on a board 50 tiles wide.
        map[40 * 50 + 40] = 6;
        GameBoard.setTileMap(map);
        // A tile taken by something not on the sprite list.
        GameBoard.markSpriteTiles(new Sprites(9, (byte) 0, (byte) 20, (byte) 20));
        Inventory.player = new Sprites(0, (byte) 0, (byte) 10, (byte) 10);
    }

    private static String placed(int type, byte variant, int x, int y, boolean walkableOnly) {
        Sprites sprite = new Sprites(type, variant, (byte) x, (byte) y);
        GameBoard.addSprite(sprite);
        GameBoard.placeSprite(sprite, walkableOnly);
        return sprite.getX() + "," + sprite.getY();
    }

    @Test
    public void placementMovesOffTakenTilesTheOtherSpritesAndThePlayer() {
        // (20,20) is the marked tile, so the sprite moves one step down to (19,19); (10,10) holds
        // the player and (30,30) is already taken by sprite 3, so both move the same way.
        assertEquals("19,19", placed(1, (byte) 0, 20, 20, false));
        assertEquals("9,9", placed(2, (byte) 0, 10, 10, false));
        assertEquals("30,30", placed(3, (byte) 0, 30, 30, false));
        assertEquals("29,29", placed(4, (byte) 1, 30, 30, false));
        // Two by two at the map's corner runs off the edge.
        assertEquals("48,48", placed(5, (byte) 2, 49, 49, false));
        // A free tile of floor type 3 is kept even when only walkable tiles are allowed.
        assertEquals("5,5", placed(6, (byte) 0, 5, 5, true));
    }

    @Test
    public void onlyWalkablePlacementLeavesANonFloorTile() {
        // Without walkableOnly the sprite stays on the tile 6 at (40,40).
        assertEquals("40,40", placed(1, (byte) 0, 40, 40, false));
        // The first sprite is removed so the second placement is not moved off it.
        GameBoard.removeSpriteByKey(1, (byte) 0);
        assertEquals("39,39", placed(1, (byte) 0, 40, 40, true));
    }

    @Test
    public void shippedImageSizesAndTheTileMapsKeptBits() {
        GameBoard.loadImageSizes();
        // The shipped image sizes give type 2 four offsets and type 1 one.
        assertEquals(4, GameBoard.getTileInfo((byte) 2).offsetCount);
        assertEquals(1, GameBoard.getTileInfo((byte) 1).offsetCount);
        byte[] map = new byte[2500];
        map[0] = 0x7b;
        // 0xc2 reads back as 0x82: bit 0x40 is dropped and the flag bit 0x80 is kept.
        map[1] = (byte) 0xc2;
        assertTrue(GameBoard.setTileMap(map));
        assertEquals(0x03, GameBoard.getTile((short) 0, (short) 0));
        assertEquals((byte) 0x82, GameBoard.getTileAt(1));
        assertTrue(GameBoard.hasFlagBit(GameBoard.getTileAt(1)));
        // A tile byte of 0 gives type 8.
        assertEquals(8, GameBoard.getTileType(GameBoard.getTileAt(2)));
        // A map that is not 2500 bytes is refused.
        assertFalse(GameBoard.setTileMap(new byte[10]));
        assertNotNull(GameBoard.getTileImage((byte) 7, (byte) 6, (byte) 0));
        assertNotNull(GameBoard.getTailImage());
    }
}
