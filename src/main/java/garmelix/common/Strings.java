package garmelix.common;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The text table, read once from /garmelix/res/text. Each line is "<id> <text>"; labels kept
 * apart from the numbered texts have ids "L<n>".
 */
public final class Strings {
    private static Hashtable texts;

    public static void load() {
        if (texts != null) {
            return;
        }
        Hashtable table = new Hashtable();
        Vector lines = lines("/garmelix/res/text");
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int space = line.indexOf(' ');
            if (space > 0) {
                table.put(line.substring(0, space), line.substring(space + 1));
            }
        }
        texts = table;
    }

    /**
     * The lines of a resource, without their "\r" ends, and with empty lines and "#" lines left
     * out; empty when the resource is missing.
     */
    public static Vector lines(String name) {
        Vector lines = new Vector();
        try {
            InputStream in = Strings.class.getResourceAsStream(name);
            if (in == null) {
                return lines;
            }
            StringBuffer buf = new StringBuffer();
            for (int c = in.read(); c >= 0; c = in.read()) {
                buf.append((char) c);
            }
            in.close();
            String text = new String(buf.toString().getBytes("ISO-8859-1"), "UTF-8");
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                String line = text.substring(start, end > start && text.charAt(end - 1) == '\r' ? end - 1 : end);
                if (line.length() > 0 && !line.startsWith("#")) {
                    lines.addElement(line);
                }
                start = end + 1;
            }
        } catch (Exception e) {
            garmelix.net.Log.error(e);
        }
        return lines;
    }

    public static String get(int id) {
        return text(String.valueOf(id));
    }

    public static String getLabel(int id) {
        return text("L" + id);
    }

    /**
     * Fills the places {0}, {1}, ... with args: "Floor {1} of {0}" with {"9", "3"} gives
     * "Floor 3 of 9".
     */
    public static String get(int id, String[] args) {
        String text = get(id);
        for (int i = 0; args != null && i < args.length; i++) {
            String place = "{" + i + "}";
            int at = text.indexOf(place);
            if (at >= 0) {
                text = text.substring(0, at) + args[i] + text.substring(at + place.length());
            }
        }
        return text;
    }

    // A missing text shows its key, so a gap in the table is seen.
    private static String text(String key) {
        load();
        String text = (String) texts.get(key);
        return text == null ? key : text;
    }
}
