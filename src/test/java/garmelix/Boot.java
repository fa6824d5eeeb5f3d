package garmelix;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Starts garmelix.Main2 once per test run in MicroEmulator's headless host.
 */
public final class Boot {

    public static synchronized Main2 start() {
        if (Main2.instance == null) {
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "garmelix.Main2" });
        }
        return Main2.instance;
    }

    /**
     * The display's current screen once the emulator has shown what was set.
     */
    public static Displayable current() {
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return Display.getDisplay(Main2.instance).getCurrent();
    }
}
