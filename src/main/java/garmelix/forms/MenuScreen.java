/*
 * Shows the main screen and maps each of its seven menu ids to a job: some open a screen, 10 and
 * 11 start forms, and 39 and 12 open confirm dialogs. Ids with no case fall to the base handler,
 * which only knows 51. A key or pointer press on this screen just opens the menu, so the canvas
 * then routes input to the menu.
 */
package garmelix.forms;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import garmelix.Main2;
import garmelix.MenuCommand;
import garmelix.common.FieldSpec;
import garmelix.common.Strings;
import garmelix.help.Icons;
import garmelix.help.MenuEntry;
import garmelix.help.PopupMenu;
import garmelix.help.SaveScreen;
import garmelix.help.ToggleScreen;
import garmelix.help.ViewHelp;
import garmelix.net.protocol.Constants;

/**
 * The main screen; its menu reaches every job: login (10), the request form (11), the status
 * request (39), the equipment (93), the troops (13), the saves (14) and the about message (12).
 */
public final class MenuScreen extends Icons {

    public MenuScreen() {
        // The array sets the menu's entries in order; an id added here without a case below makes
        // handleCommand return false.
        popupMenu = new PopupMenu(null, new byte[] { 10, 11, 39, 93, 13, 14, 12 }, this);
        title = Main2.instance.getTitle();
    }

    public final boolean handleCommand(MenuEntry e) throws IOException {
        switch (e.getCommand()) {
        case 10:
            Main2.instance.login();
            return true;
        case 11:
            new FormScreen(requestFields(), Strings.get(11), Constants.codes[11], (short) 0);
            return true;
        case 39:
            Gfx.show(Strings.get(39), Strings.get(305), new StatusScreen(this));
            return true;
        case 93:
            new ViewHelp((short) -5).enter();
            return true;
        case 13:
            new ToggleScreen().enter();
            return true;
        case 14:
            new SaveScreen().enter();
            return true;
        case 12:
            Gfx.show(Strings.get(12), Strings.get(306), new MenuCommand(Main2.instance));
            return true;
        }
        return super.handleCommand(e);
    }

    /**
     * The request form: a level range, the unit types wanted and a name.
     */
    static FieldSpec[] requestFields() {
        FieldSpec[] fields = { new FieldSpec(), new FieldSpec(), new FieldSpec() };
        // Field i gets type and id i + 1 and label 307 + i: field 0 is the range (label 307),
        // field 1 the choice (308), field 2 the text (309).
        for (byte i = 0; i < fields.length; i++) {
            fields[i].type = (byte) (i + 1);
            fields[i].id = (short) (i + 1);
            fields[i].label = Strings.get(307 + i);
        }
        fields[0].rangeFrom = 1;
        fields[0].rangeTo = 10;
        fields[1].options = new String[] { Strings.get(1), Strings.get(2), Strings.get(3), Strings.get(4), Strings.get(5), Strings.get(6) };
        // Only the first of the six types starts selected.
        fields[1].selected = new boolean[] { true, false, false, false, false, false };
        return fields;
    }

    public final void paintContent(Graphics g) {
        paint(g);
        // The map name stays empty until the server sends one, so nothing is drawn before that.
        if (Ui.mapName.length() > 0) {
            Ui.font.draw(g, Ui.mapName, Gfx.canvas.getWidth() / 2, Gfx.canvas.getHeight() / 3, 3);
        }
        // The menu is painted last so it lies over the title and map name.
        popupMenu.paint(g);
    }

    /**
     * Any key opens the menu.
     */
    protected final void handleKey(int keyCode) {
        Gfx.active = true;
    }

    protected final void pointerPressed(int x, int y) {
        Gfx.active = true;
    }
}
