package garmelix.net;

/**
 * The log and the holder of the game-server connection.
 */
public final class Log {
    /** Attempts ConnectionWorker makes before it shows the failure dialog. */
    public static byte retries = 3;
    public static Connection connection;

    public static void write(String text) {
        System.out.println(text);
    }

    public static void error(Exception e) {
        write("error " + e.toString());
    }
}
