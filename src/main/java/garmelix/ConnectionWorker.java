/*
 * Runs a polling loop that waits until another thread sets state nonzero, then drives
 * Log.connection until it is usable and, for state 1, reads the map from packet 8 and sends the
 * handshake. Every 300 ms it checks state, and an attempt makes up to Log.retries tries, each
 * pausing 5 s when the connection is waiting or throws. Success resets state and ends run, and a
 * closed connection clears running and ends run. Using up every try shows a dialog whose confirm
 * reactivates the main screen, closes the connection, resets state and keeps polling.
 */
package garmelix;

import garmelix.forms.Gfx;
import garmelix.forms.Ui;
import garmelix.unit.Inventory;
import garmelix.net.Log;
import garmelix.net.protocol.Constants;
import garmelix.net.protocol.PacketWriter;
import garmelix.util.Numbers;
import garmelix.common.Strings;

// ConnectionWorker: background thread that establishes the game-server
// connection and sends the handshake.
public final class ConnectionWorker implements Runnable {
    private final Main2 owner;
    /**
     * Cleared by the worker when the connection closes; with Main2.stopped it ends the loop.
     */
    public volatile boolean running;
    /**
     * Volatile because another thread sets it to request an attempt; the worker resets it to 0
     * after success or after giving up.
     */
    public volatile byte state;

    ConnectionWorker(Main2 main2) {
        this.owner = main2;
        // 0 is idle; 1 also sends the handshake after connecting.
        state = 0;
    }

    public final void run() {
        this.running = true;

        while (!Main2.stopped && this.running) {
            try {
                Thread.sleep(300);
                if (state == 0) { continue; }
            } catch (Exception exception) {
                Log.write("runCon" + exception.toString());
            }

            if (state == 1) {
                Gfx.canvas.repaintAll();
            }

            // Tries spent waiting or failing with an exception both count toward Log.retries.
            for (byte retry = 0; retry < Log.retries; retry++) {
                try {
                    Log.connection.process();
                    // A closed connection ends the worker instead of retrying.
                    if (Log.connection.isClosed()) {
                        this.running = false;
                        Gfx.canvas.repaintAll();
                        return;
                    }
                    // While waiting, update is skipped and this try is used up after the 5 s
                    // pause.
                    if (Log.connection.waiting) {
                        try {
                            Thread.sleep(5000L);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                        }
                    } else {
                        Log.connection.update();
                        if (Gfx.canvas == null) {
                            Gfx.canvas = new Gfx();
                            Gfx.canvas.init();
                        }
                        if (state == 1) {
                            int mapLoaded = 0;
                            // The type-9 packet count is what the handshake later sends in its
                            // port field.
                            int port = Log.connection.countPackets((byte) 9, -1);
                            if (port > 0) {
                                try {
                                    byte[] packet = Log.connection.readPacket((byte) 8);
                                    short nameLength = Numbers.readShort(packet, 0, (short) -1);
                                    // A length that is not positive skips the map, and the
                                    // handshake falls back to codes[21] and port -1.
                                    if (nameLength > 0) {
                                        String mapName = Numbers.readString(packet, 2, nameLength, "");
                                        // Layout is a 2-byte length, the name, 4 more bytes, then
                                        // 2500 map bytes; a length of 5 puts the map at offset 2 +
                                        // 5 + 4 = 11.
                                        int mapOffset = nameLength + 6;
                                        Ui.mapName = mapName;
                                        byte[] tileMapData = new byte[2500];
                                        // A packet too short for 2500 bytes throws here, so
                                        // mapLoaded stays 0 even though Ui.mapName was already
                                        // assigned.
                                        System.arraycopy(packet, mapOffset, tileMapData, 0, 2500);
                                        GameBoard.setTileMap(tileMapData);
                                        mapLoaded = 1;
                                    }
                                } catch (Exception exception) {
                                    Log.write("dialup" + exception.toString());
                                }
                            }

                            // codes[20] is sent when the map loaded and codes[21] when it did not.
                            short connectionType = Constants.codes[20];
                            if (mapLoaded == 0) {
                                connectionType = Constants.codes[21];
                            }
                            PacketWriter handshake = new PacketWriter(Constants.codes[0], (short) 16, connectionType, true);
                            handshake.write("1.10.9");
                            handshake.write(Inventory.player.playerId);
                            handshake.write(this.owner.sessionId);
                            if (mapLoaded != 0) {
                                handshake.write(port);
                            } else {
                                handshake.write(-1);
                            }
                            handshake.write((byte) 4);
                            handshake.write("1.10.9");
                            Log.connection.send(handshake);
                            // Cleared only after the handshake has been sent.
                            this.owner.pending = null;
                            Gfx.canvas.repaintAll();
                        }
                        // Returning here ends run, so after a success the thread stops polling.
                        state = 0;
                        return;
                    }
                } catch (Exception exception) {
                    Log.write("connection" + exception.toString());
                    try {
                        Thread.sleep(5000L);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                }
            }

            // Reached only when every try ended without success or a closed connection.
            Gfx.canvas.repaintAll();
            BackCommand close = new BackCommand(this);
            Gfx.show(Strings.get(29), Strings.get(31), close);

            if (Log.connection != null) {
                Log.connection.close();
            }

            // The loop then idles until state is set again, since running is still true.
            state = 0;
        }
    }
}
