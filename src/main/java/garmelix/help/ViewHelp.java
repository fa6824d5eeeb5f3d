/*
 * Drives one screen class in two modes chosen by screenType. Ids -11 and -7 show scrollable help
 * text, which loadHelp builds from a bundled resource file. Id -5 shows ten equipment slots taken
 * from Inventory, plus a stat summary. Its popup commands auto-equip, pick an item for a slot, or
 * unequip one. The constructor sets bounds and the popup menu; enter fills the slots for -5.
 * resetSlots empties textPanel, and paintContent then rebuilds the summary on the next paint
 * whenever the panel has no content.
 */
package garmelix.help;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import garmelix.GameBoard;
import garmelix.Main2;
import garmelix.common.Strings;
import garmelix.forms.Gfx;
import garmelix.forms.Ui;
import garmelix.unit.Inventory;
import garmelix.unit.Item;
import garmelix.unit.Unit;
import garmelix.unit.UnitGroup;
import garmelix.net.Log;
import garmelix.net.protocol.Constants;

public final class ViewHelp extends ListScreen {

	/**
	 * Ten entries, one per slot index that mapSlotType knows; stays null until resetSlots first
	 * runs.
	 */
	private Item[] slots = null;

	/**
	 * Draws the cursor, then the 50x28 top-left region of unit image 0, shifted 1 pixel right and
	 * 4 down.
	 */
	public static void drawTopIcon(Graphics g, short x, short y) {
		ListScreen.drawCursor(g, x, y);
		Gfx.drawRegion(g, UnitGroup.getUnitImage((byte) 0), 0, 0, 50, 28, 0, x + 1, y + 3 + 1, 0);
	}

	/**
	 * Same as drawTopIcon, but with the 37x31 region of item icon 0, shifted 1 right and 2 down.
	 */
	public static void drawBottomIcon(Graphics g, short x, short y) {
		ListScreen.drawCursor(g, x, y);
		Gfx.drawRegion(g, Item.getIcon(0), 0, 0, 37, 31, 0, x + 1, y + 1 + 1, 0);
	}

	/**
	 * Reuses the array and nulls every entry first, so no stale item survives when collect fills
	 * fewer slots.
	 */
	private void resetSlots() {
		if (slots == null)
			slots = new Item[10];
		else {
			for (byte i = 0; i < slots.length; ++i)
				slots[i] = null;
		}
		Inventory.instance.collect(slots);

		// Emptying the panel makes paintContent rebuild the stat text, so it reflects the new
		// equipment.
		textPanel.reset();
	}

	/**
	 * Returns null when no resource exists for this id. Each line is "<id> <text>"; blank lines and
	 * lines starting with "#" or "//" are skipped.
	 */
	public static ViewHelp loadHelp(short id) throws IOException {
		// The decimal id is the resource name, e.g. id 12 loads "/garmelix/help/12".
		String key = String.valueOf(id);
		boolean isIcon = ListScreen.isControlCode(id);

		InputStream in = Main2.instance.getClass().getResourceAsStream("/garmelix/help/" + key);
		if (in == null)
			return null;

		// Every loaded help screen is built as type -11, whatever the id; enter() has no effect
		// for that type.
		ViewHelp viewHelp = new ViewHelp((short) -11);
		viewHelp.enter();

		byte[] buffer;
		try {
			// The whole stream is read in one call into a buffer sized by available().
			buffer = new byte[in.available()];
			in.read(buffer);
		} finally {
			in.close();
		}
		String str = new String(buffer);

		while (str != null && !str.equals("")) {
			String text;
			// Each pass takes the text up to the newline, minus the character just before it, e.g.
			// "5 Hi\r\n" yields "5 Hi". The remainder carries on to the next pass.
			if (str.indexOf("\n") > 0) {
				text = str.substring(0, str.indexOf("\n") - 1);
				str = str.substring(str.indexOf("\n") + 1);
			} else {
				text = str;
				str = null;
			}

			if (!(text.length() == 0 || text.startsWith("#") || text.startsWith("//"))) {

				// The line id is the text before the first space; rest keeps that leading space.
				short lineId = Short.parseShort(text.substring(0, text.indexOf(" ")));
				String rest = text.substring(text.indexOf(" "));

				// A positive id makes an icon row: the text goes in with a 5-pixel gap, and the
				// icon sits at x=1 on the row's starting y. The row is at least 8+34 pixels tall,
				// e.g. a start y of 100 pushes the panel y to at least 142.
				if (lineId > 0) {
					viewHelp.textPanel.y += 5;
					int y = viewHelp.textPanel.y;
					viewHelp.textPanel.addText(rest, Ui.font, (byte) 45, false, -1);
					viewHelp.textPanel.addIcon(lineId, (short) 1, (short) y, isIcon);
					if (viewHelp.textPanel.y < y + 8 + 34) {
						viewHelp.textPanel.y = y + 8 + 34;
					}
					continue;
				} else {
					// An id of zero or below adds only text, after the same 5-pixel gap.
					viewHelp.textPanel.y += 5;
					viewHelp.textPanel.addText(rest, Ui.font, false, -1);
				}
			}
		}

		return viewHelp;
	}

	public ViewHelp(short id) {
		super(id);
		try {
			// Canvas init and Item.loadAll run before any layout that reads image sizes.
			Gfx.canvas.init();

			Item.loadAll();

			switch (id) {
			// Help modes use a 16-pixel side inset below the title icon and a one-entry popup
			// menu; the return skips the -5 setup.
			case -11:
			case -7:
				setBounds((short) 16, (byte) (Gfx.imageHeight(Icons.titleIcon()) + 8),
						(short) (Gfx.canvas.getWidth() - 32),
						(short) (Gfx.canvas.getHeight() - Gfx.imageHeight(Icons.titleIcon()) - PopupMenu.rowHeight - 40),
						false);

				// Popup menu
				this.popupMenu = new PopupMenu(null, new byte[] { 55 }, null);
				this.title = Strings.get(118);
				return;

			// Each -5 setup step has its own try, so a failed layout still lets the popup menu and
			// title be built.
			case -5:

				try {
					setBounds((short) 16,
							(short) (Gfx.imageHeight(GameBoard.getImage(Icons.titleBar)) + 8),
							(short) (Gfx.canvas.getWidth() - 75),
							(short) (Gfx.canvas.getHeight() - Gfx.imageHeight(GameBoard.getImage(Icons.titleBar)) - 22 - PopupMenu.rowHeight),
							true);
				} catch (Exception e) {
					Log.write("resetText");
				}

				try {
					this.popupMenu = new PopupMenu(new byte[] { 74, 86 }, new byte[] { 51, 55, 95 }, null);

					MenuEntry entry = new MenuEntry((byte) 30);
					entry.value = Constants.codes[90];

					entry.setLabel((short) 269);
					entry.altValue = Constants.codes[90];

					popupMenu.addEntry(false, entry);
				} catch (Exception e) {
					Log.write("popupMenu create");
				}

				this.title = Strings.get(93);
				// Rows are 36 pixels each. Example: height 320, title bar 20, footers 10 each, row
				// height 20 gives (320-20-10-10-10-20)/36 = 7 rows.
				visibleRows = (byte) ((Gfx.canvas.getHeight() - Gfx.imageHeight(GameBoard.getImage(Icons.titleBar))
						- 10
						- Gfx.imageHeight(GameBoard.getImage(Icons.footerLeft)) - Gfx.imageHeight(GameBoard
						.getImage(Icons.footerRight)) - PopupMenu.rowHeight) / 36);

				selectedColumn = 0;
				selectedIndex = 0;
				refreshSelection();
				break;
			}
		} catch (Exception e) {
			// An exception here leaves the screen partly set up and is only logged.
			Log.write("ViewHelp create " + e);
		}
	}

	/**
	 * Help modes step the canvas back; others exit with 0; both report success.
	 */
	protected final boolean save() {
		if (screenType == -11 || screenType == -7) {
			Gfx.canvas.back();
		} else
			super.exitScreen((short) 0);
		return true;
	}

	public final void paintContent(Graphics g) {
		try {
			super.paintContent(g);

			// In -5 the summary is built only when the panel is empty. Each section has its own
			// try, so one failing section does not block the next.
			if (screenType == -5) {
				try {
					// Text
					paintWide(g);

					if (!textPanel.hasContent()) {
						StringBuffer buf = new StringBuffer();
						try {
							buf.append(Inventory.instance.getTitle());
							textPanel.addText(buf.toString(), Ui.font, false, -1);
							buf = buf.delete(0, buf.toString().length());

							// The rank value is used as a string id.
							buf.append(Strings.get(18)).append(": ")
									.append(Strings.get(Inventory.instance.rank));
							textPanel.addText(buf.toString(), Ui.font, false, -1);
							buf = buf.delete(0, buf.toString().length());

							buf.append(Strings.get(102)).append(": ").append(Inventory.instance.getLevel());
							textPanel.addText(buf.toString(), Ui.font, false, -1);
							buf = buf.delete(0, buf.toString().length());

							// String 101 is filled with the floor count and the one-based floor
							// index.
							buf.append(Strings.get(101, new String[] {
									String.valueOf(Inventory.instance.getFloorCount()),
									String.valueOf(Inventory.instance.getFloorIndex() + 1) }));
							textPanel.addText(buf.toString(), Ui.font, false, -1);
							buf = buf.delete(0, buf.toString().length());

							String[] words = Inventory.instance.getSummary();
							for (byte i = 0; i < words.length; ++i) {
								buf.append(words[i]);
								textPanel.addText(buf.toString(), Ui.font, false, -1);
								buf = buf.delete(0, buf.toString().length());
							}

						} catch (Exception e) {
							Log.write("1 " + e);
						}
						try {

							if (Inventory.instance.equipped != null && Inventory.instance.equipped.length > 0) {
								// Equipped:
								buf.append("\n").append(Strings.get(103)).append(": ");
								textPanel.addText(buf.toString(), Ui.font, false, -1);
								buf = buf.delete(0, buf.toString().length());

								for (byte i = 0; i < Inventory.instance.equipped.length; ++i) {
									buf.append(Inventory.instance.equipped[i].name).append(": ")
											.append(Inventory.instance.equipped[i].amount);

									int bonus = Inventory.getBonus((short) Inventory.instance.equipped[i].typeId);

									// A positive bonus is appended after \f7 with a plus sign, a
									// negative one after \f2 with a minus. Both end with \f1 and a
									// newline; zero adds nothing. E.g. -2 gives " \f2-2\f1\n".
									if (bonus > 0) {
										buf.append(" ").append("\f7")
												.append("+").append(Math.abs(bonus)).append("\f1\n");
									} else if (bonus < 0)
										buf.append(" ").append("\f2").append("-")
												.append(Math.abs(bonus)).append("\f1\n");

									textPanel.addText(buf.toString(), Ui.font, false, -1);
									buf = buf.delete(0, buf.toString().length());
								}
							}
						} catch (Exception e) {
							Log.write("2: " + e);
						}

						try {
							if (Inventory.instance.passives != null && Inventory.instance.passives.length > 0) {
								// Passives:
								buf.append("\n").append(Strings.get(104)).append(": ");
								textPanel.addText(buf.toString(), Ui.font, false, -1);
								buf = buf.delete(0, buf.toString().length());

								for (byte i = 0; i < Inventory.instance.passives.length; ++i) {
									buf.append(Inventory.instance.passives[i].name).append(": ")
											.append(Inventory.instance.passives[i].amount);

									int bonus = Inventory.getBonus((short) Inventory.instance.passives[i].typeId);
									if (bonus > 0) {
										buf.append(" ").append("\f7")
												.append("+").append(Math.abs(bonus)).append("\f1\n");
									} else if (bonus < 0)
										buf.append(" ").append("\f2").append("-")
												.append(Math.abs(bonus)).append("\f1\n");

									textPanel.addText(buf.toString(), Ui.font, false, -1);
									buf = buf.delete(0, buf.toString().length());
								}
							}
						} catch (Exception e) {
							Log.write("3: " + e);
						}
					}
				} catch (Exception e) {
					Log.write("PopupMenu text " + e.getMessage());
				}
			} else if (textPanel != null)
				textPanel.paint(g, (byte) 0);

			// The popup menu is painted last, so it draws over the content.
			this.popupMenu.paint(g);
		} catch (Exception e) {
			Log.write("ViewHelp " + e.getMessage());
		}
	}

	protected final void handleKey(int key) {
		// In help modes only up and down act, scrolling the text; other keys are ignored.
		if (screenType == -11 || screenType == -7) {
			if (Gfx.canvas.getGameAction(key) == Canvas.UP) {
				textPanel.scrollUp();
				return;
			} else if (Gfx.canvas.getGameAction(key) == Canvas.DOWN) {
				textPanel.scrollDown();
				return;
			}
		} else
			super.handleKey(key);
	}

	/**
	 * Collects up to amount items of the type that are available and have quantity 0, filling set
	 * in order. Once it is full, each later item replaces the first entry with a lower
	 * getValue(1). E.g. amount 2 and values 5, 3, 8 give [5,3], then [8,3]. equip is called for
	 * every position, empty ones included.
	 */
	private static void fillSlots(byte type, int amount) {
		Item[] items = Inventory.instance.getItemsOf(type);
		Item[] set = new Item[amount];
		short p = 0;
		boolean searching;

		for (short i = 0; items != null && i < items.length; ++i) {
			if (items[i] != null && items[i].isAvailable() && items[i].getQuantity() == 0) {
				if (set[p] == null) {
					set[p] = items[i];
					if (++p >= amount)
						p = 0;
				} else {
					// Take better item to set
					searching = true;
					for (short k = 0; k < amount && searching; ++k) {
						if (set[k].getValue((byte) 1) < items[i].getValue((byte) 1)) {
							set[k] = items[i];
							searching = false;
						}
					}
				}
			}
		}

		for (short i = 0; i < amount; ++i) {
			Inventory.equip(set[i]);
		}
	}

	public final boolean handleCommand(MenuEntry entry) throws IOException {
		switch (entry.command) {
		// Fills one slot each of types 3, 4, 2 and 5, two of type 1 and four of type 6. That is
		// the ten slots mapSlotType describes.
		case 48: {
			fillSlots((byte) 3, 1);
			fillSlots((byte) 4, 1);
			fillSlots((byte) 2, 1);
			fillSlots((byte) 5, 1);
			fillSlots((byte) 1, 2);
			fillSlots((byte) 6, 4);
			resetSlots();
		}
			return true;

		case 74: {
			// If some item of the selected slot's type has quantity 0 or less, shows that type's
			// name; otherwise shows an alert and returns without refreshing.
			Item[] items = Inventory.instance.getItemsOf(mapSlotType(selectedIndex));

			boolean unowned = false;
			if (items != null) {
				for (byte i = 0; i < items.length; ++i) {
					if (items[i] != null && items[i].getQuantity() <= 0) {
						unowned = true;
						break;
					}
				}
			}
			if (!unowned) {
				Gfx.showAlert(Strings.get(74), Strings.get(126));
				return true;
			} else
				Gfx.canvas.showMessage(Icons.itemName(mapSlotType(selectedIndex)), true);

			refreshView();
		}
			return true;

		// An empty slot or an index past the array returns false, so ListScreen never sees the
		// command.
		case 86: {
			Unit[] items = getItems((byte) 0);
			if (items != null && items.length > selectedIndex) {
				if (items[selectedIndex] == null)
					return false;

				Inventory.unEquip((Item) items[selectedIndex]);
				resetSlots();

				refreshSelection();
				refreshView();
				return true;
			} else
				return false;
		}
		}

		// All other commands go to ListScreen.
		return super.handleCommand(entry);
	}

	public final void refreshSelection() {
		popupMenu.update(true, false);

		// An empty selected slot sets command 74's state and stops; an occupied one sets command
		// 86's state instead.
		if (screenType == -5) {
			if (getSelectedItem() == null) {
				popupMenu.setState((byte) 74, false);
				return;
			}
			popupMenu.setState((byte) 86, false);
		}
	}

	/**
	 * Maps slot index to item type: 0→3, 1–4→6, 5–6→1, 7→4, 8→2, 9→5; anything else →-1.
	 */
	private static byte mapSlotType(byte index) {
		switch (index) {
		case 0:
			return 3;
		case 1:
		case 2:
		case 3:
		case 4:
			return 6;
		case 5:
		case 6:
			return 1;
		case 7:
			return 4;
		case 8:
			return 2;
		case 9:
			return 5;
		}
		return -1;
	}

	/**
	 * In -5 every column reads the same slots array.
	 */
	protected final Unit[] getItems(byte column) {
		switch (screenType) {
		case -5:
			return slots;
		default:
			return super.getItems(column);
		}
	}

	/**
	 * Moves within 0..9 and scrolls to keep the selection visible. E.g. with 7 visible rows,
	 * moving to index 7 at offset 0 sets the offset to 1. Other modes do not move.
	 */
	protected final void moveSelection(boolean down) {
		if (screenType == -5) {
			byte nextSelected = (down ? (byte) (selectedIndex + 1) : (byte) (selectedIndex - 1));
			if (nextSelected < 0 || nextSelected >= 10)
				return;
			selectedIndex = nextSelected;

			if (scrollOffsets[selectedColumn] > selectedIndex)
				scrollOffsets[selectedColumn] = selectedIndex;
			if (selectedIndex - scrollOffsets[selectedColumn] >= visibleRows) {
				scrollOffsets[selectedColumn] = (byte) (selectedIndex - visibleRows + 1);
			}
			return;
		}
	}

	/**
	 * Only -5 resets slots, refreshes the selection and calls super.enter; other modes skip all
	 * three.
	 */
	public final void enter() {
		switch (screenType) {
		case -5: {
			resetSlots();
			refreshSelection();
			super.enter();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Presses are handled only in -5; drags and releases are ignored everywhere.
	 */
	protected final void pointerPressed(int x, int y) {
		if (screenType == -5)
			handlePointer(x, y);
	}

	protected final void pointerDragged(int x, int y) {
	}

	protected final void pointerReleased(int x, int y) {
	}
}
