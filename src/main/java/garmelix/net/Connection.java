package garmelix.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import garmelix.net.protocol.PacketWriter;
import garmelix.util.Numbers;

/**
 * The socket to the game server, at the address of the system property garmelix.server
 * (host:port, default localhost:7070). Each packet is framed as a short length and then its
 * bytes: a short type and the payload. Packets that arrive are stored by type until read.
 */
public final class Connection implements Runnable {
    /** True while an opening started by process() has not finished. */
    public boolean waiting;
    private StreamConnection socket;
    private DataInputStream in;
    private DataOutputStream out;
    private IOException failure;
    private boolean closed;
    private final Hashtable store = new Hashtable();

    /**
     * Starts opening the socket when it is not open. A failed opening is thrown by the next call,
     * so it costs the caller a round. Once closed, nothing is opened again.
     */
    public final synchronized void process() throws IOException {
        if (failure != null) {
            IOException e = failure;
            failure = null;
            throw e;
        }
        if (socket == null && !waiting && !closed) {
            waiting = true;
            new Thread(this).start();
        }
    }

    public final void run() {
        String address = System.getProperty("garmelix.server");
        try {
            StreamConnection c = (StreamConnection) Connector.open("socket://" + (address == null ? "localhost:7070" : address));
            in = c.openDataInputStream();
            out = c.openDataOutputStream();
            socket = c;
        } catch (IOException e) {
            failure = e;
        }
        waiting = false;
    }

    /**
     * Reads the packets that have arrived into the store.
     */
    public final void update() throws IOException {
        while (in != null && in.available() >= 2) {
            byte[] frame = new byte[in.readShort()];
            in.readFully(frame);
            Integer type = new Integer(Numbers.readShort(frame, 0, (short) -1));
            Vector packets = (Vector) store.get(type);
            if (packets == null) {
                store.put(type, packets = new Vector());
            }
            byte[] payload = new byte[frame.length - 2];
            System.arraycopy(frame, 2, payload, 0, payload.length);
            packets.addElement(payload);
        }
    }

    /**
     * Counts the stored packets of a type whose first short is key; key -1 counts them all.
     */
    public final int countPackets(int type, int key) {
        Vector packets = (Vector) store.get(new Integer(type));
        int count = 0;
        for (int i = 0; packets != null && i < packets.size(); i++) {
            if (key == -1 || Numbers.readShort((byte[]) packets.elementAt(i), 0, (short) -1) == key) {
                count++;
            }
        }
        return count;
    }

    /**
     * Takes the oldest stored packet of a type out of the store; null when there is none.
     */
    public final byte[] readPacket(int type) {
        Vector packets = (Vector) store.get(new Integer(type));
        if (packets == null || packets.isEmpty()) {
            return null;
        }
        byte[] payload = (byte[]) packets.elementAt(0);
        packets.removeElementAt(0);
        return payload;
    }

    /**
     * A packet that cannot be sent is logged and dropped.
     */
    public final void send(PacketWriter packet) {
        if (!isConnected()) {
            Log.write("send: not connected");
            return;
        }
        try {
            byte[] bytes = packet.getBytes();
            out.writeShort(bytes.length);
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            Log.error(e);
        }
    }

    public final synchronized void close() {
        closed = true;
        try {
            if (socket != null) {
                in.close();
                out.close();
                socket.close();
            }
        } catch (IOException e) {
            Log.error(e);
        }
        socket = null;
    }

    public final boolean isClosed() {
        return closed;
    }

    public final boolean isConnected() {
        return socket != null && !closed;
    }
}
