/*
 * Stand-in for the game's server, which is not part of this project. It listens on a port
 * (first argument, default 7070), sends each client that connects the bytes of a packets file
 * (second argument, optional: frames as the client reads them, a short length and then the
 * packet's type and payload), and prints every packet it receives: its type, its bytes and the
 * length-prefixed strings readable in it.
 *
 * Run: java stubs/GameServer.java [port] [packets-file]
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class GameServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7070;
        byte[] greeting = args.length > 1 ? Files.readAllBytes(Paths.get(args[1])) : new byte[0];
        try (ServerSocket server = new ServerSocket(port)) {
            System.out.println("stand-in game server on port " + port + ", sends " + greeting.length + " bytes on connect");
            while (true) {
                Socket client = server.accept();
                new Thread(() -> serve(client, greeting)).start();
            }
        }
    }

    static void serve(Socket client, byte[] greeting) {
        System.out.println("client " + client.getRemoteSocketAddress());
        try (Socket c = client) {
            OutputStream out = c.getOutputStream();
            out.write(greeting);
            out.flush();
            DataInputStream in = new DataInputStream(c.getInputStream());
            while (true) {
                byte[] frame = new byte[in.readUnsignedShort()];
                in.readFully(frame);
                System.out.println(describe(frame));
            }
        } catch (EOFException e) {
            System.out.println("client closed");
        } catch (Exception e) {
            System.out.println("client failed: " + e);
        }
    }

    /** "packet type T, N bytes: hex; strings: ..." */
    static String describe(byte[] frame) {
        StringBuilder text = new StringBuilder("packet type ");
        text.append(frame.length >= 2 ? (short) (((frame[0] & 0xff) << 8) | (frame[1] & 0xff)) : -1);
        text.append(", ").append(frame.length).append(" bytes:");
        for (byte b : frame) {
            text.append(String.format(" %02x", b));
        }
        text.append("; strings:");
        for (int i = 2; i + 2 <= frame.length; ) {
            int length = ((frame[i] & 0xff) << 8) | (frame[i + 1] & 0xff);
            boolean readable = length > 0 && i + 2 + length <= frame.length;
            for (int k = i + 2; readable && k < i + 2 + length; k++) {
                readable = frame[k] >= 32 && frame[k] < 127;
            }
            if (readable) {
                text.append(" \"").append(new String(frame, i + 2, length, StandardCharsets.UTF_8)).append('"');
                i += 2 + length;
            } else {
                i++;
            }
        }
        return text.toString();
    }
}
