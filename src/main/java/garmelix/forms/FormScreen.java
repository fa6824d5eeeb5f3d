/*
 * Builds a phone form in one of two modes and relays what the user does there. In spec mode the
 * constructor turns each field spec into items (a range, a multi-select or a text field) and shows
 * the form; "ok" then reads the items back and sends their values as one request packet. In
 * listener mode items and commands are added one by one, and their positions in the vectors are
 * the indexes passed to FormListener and taken by the getters. showAlert covers the form with a
 * modal alert, and commandAction reshows the form once the alert is dismissed.
 */
package garmelix.forms;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import garmelix.Main2;
import garmelix.common.FieldSpec;
import garmelix.common.FormListener;
import garmelix.common.Strings;
import garmelix.net.Log;
import garmelix.net.protocol.PacketWriter;

public final class FormScreen implements CommandListener, ItemStateListener {
   private FormListener listener;
   public Form form;
   Vector textFields;
   public Vector choiceGroups;
   private Vector commands;
   private FieldSpec[] fields;
   private short requestType;
   private short requestSubtype;
   private Command okCommand;
   public Command backCommand;
   public Alert alert;
   public int counter = 0;
   
   public final void commandAction(Command command, Displayable displayable) {
      // Choosing anything other than back on the alert tells the listener. The form is then
      // reshown, and a back choice still reaches the check below, which switches to the canvas.
      if(displayable == this.alert) {
         if(command != this.backCommand) {
            this.listener.onAlertClosed();
         }

         this.alert = null;
         this.show();
      }

      if(command == this.backCommand) {
         Display.getDisplay(Main2.instance).setCurrent(Gfx.canvas);
      }

      if(command == this.okCommand) {
         try {
            // Serialize the entered values of every field into one request packet
            PacketWriter packet = new PacketWriter(this.requestType);
            packet.write(this.requestSubtype);
            // The specs are walked in the same order addItem appended their items, so this running
            // index finds each item on the form.
            int itemIndex = 0;

            for(int fieldIndex = 0; fieldIndex < this.fields.length; ++fieldIndex) {
               FieldSpec field = this.fields[fieldIndex];
               switch(field.type) {
               case 1:
                  // skip the label item in front of the two range fields
                  ++itemIndex;
                  String fromText = ((TextField)this.form.get(itemIndex++)).getString();
                  String toText = ((TextField)this.form.get(itemIndex++)).getString();
                  // Both ends must be present and rising. For example, "5" and "10" write id, 5,
                  // 10, while "10" and "10" write nothing. Text that does not parse throws: it is
                  // logged below, nothing is sent and the form stays shown.
                  if(toText.length() > 0 && fromText.length() > 0) {
                     int from = Integer.parseInt(fromText);
                     int to = Integer.parseInt(toText);
                     if(from < to) {
                        packet.write(field.id);
                        packet.write(from);
                        packet.write(to);
                     }
                  }
                  break;
               case 2:
                  ChoiceGroup group = (ChoiceGroup)this.form.get(itemIndex++);
                  boolean[] flags = new boolean[field.options.length];
                  int selectedCount = group.getSelectedFlags(flags);
                  if(selectedCount > 0) {
                     packet.write(field.id);
                     // After the count come the indexes of the checked options. With options A, B
                     // and C, checking A and C writes id, 2, 0, 2.
                     packet.write((byte)selectedCount);

                     for(byte option = 0; option < flags.length; ++option) {
                        if(flags[option]) {
                           packet.write(option);
                        }
                     }
                  } else {
                     packet.write(field.id);
                     packet.write((byte)0);
                  }
                  break;
               case 3:
                  TextField textField = (TextField)this.form.get(itemIndex++);
                  // Empty or whitespace-only text is left out of the packet entirely.
                  if(textField.getString().trim().length() > 0) {
                     packet.write(field.id);
                     packet.write(textField.getString().trim());
                  }
               }
            }

            Log.connection.send(packet);
            Display.getDisplay(Main2.instance).setCurrent(Gfx.canvas);
            return;
         } catch (Exception e) {
            Log.error(e);
         }
      }

      // A command's slot in the vector is the index reported to onCommand. Null padding slots
      // never match, because the chosen command is never null.
      for(int index = 0; this.commands != null && index < this.commands.size(); ++index) {
         if(command == this.commands.elementAt(index)) {
            this.listener.onCommand(index);
            return;
         }
      }

   }

   public final void itemStateChanged(Item item) {
      // Only listener mode registers this form as item-state listener, so choiceGroups is set
      // whenever this runs.
      for(int index = 0; index < this.choiceGroups.size(); ++index) {
         if(this.choiceGroups.elementAt(index) == item) {
            this.listener.onItemChanged(index);
            return;
         }
      }

   }

   public FormScreen(FieldSpec[] fields, String title, short requestType, short requestSubtype) {
      this.fields = fields;
      this.form = new Form(title);
      // Both commands use type OK. They are told apart only by identity in commandAction.
      this.backCommand = new Command(Strings.get(34), Command.OK, 0);
      this.okCommand = new Command("ok", Command.OK, 0);
      this.form.addCommand(this.backCommand);
      this.form.addCommand(this.okCommand);
      this.form.setCommandListener(this);

      for(int index = 0; index < this.fields.length; ++index) {
         this.addItem(this.fields[index]);
      }

      Display.getDisplay(Main2.instance).setCurrent(this.form);
      // The request codes are stored after the form is shown. They are only read when "ok" is
      // chosen later.
      this.requestType = requestType;
      this.requestSubtype = requestSubtype;
   }

   private void addItem(FieldSpec field) {
      switch(field.type) {
      case 1:
         // The label string goes onto the form as an item of its own. This is why commandAction
         // skips one item before the two range fields.
         this.form.append(field.label);
         // Range ends get 10 chars each, prefilled from the spec.
         this.form.append(new TextField(Strings.get(235), String.valueOf(field.rangeFrom), 10, TextField.DECIMAL));
         this.form.append(new TextField(Strings.get(236), String.valueOf(field.rangeTo), 10, TextField.DECIMAL));
         return;
      case 2:
         String[] options = field.options;
         boolean[] selected = field.selected;
         // setSelectedFlags needs a selected array at least as long as options.
         ChoiceGroup group = new ChoiceGroup(field.label, Choice.MULTIPLE);

         for(int index = 0; index < options.length; ++index) {
            group.append(options[index], null);
         }

         group.setSelectedFlags(selected);
         this.form.append(group);
         return;
      case 3:
         // The empty default ignores other field types.
         this.form.append(new TextField(field.label, field.defaultText, 10, TextField.ANY));
      default:
      }
   }

   public FormScreen(String title, FormListener listener) {
      this.form = new Form(title);
      this.form.setCommandListener(this);
      this.form.setItemStateListener(this);
      // These vectors exist only in listener mode. Each vector's indexes are assigned in the order
      // its items are added.
      this.textFields = new Vector();
      this.choiceGroups = new Vector();
      this.commands = new Vector();
      this.listener = listener;
   }

   public final void addTextField(String label, String text, int maxSize, int constraints) {
      TextField textField = new TextField(label, text, maxSize, constraints);
      this.textFields.addElement(textField);
      this.form.append(textField);
      this.form.setCommandListener(this);
   }

   public final String getTextValue(int index) {
      // The index counts only fields added by addTextField, not the other items on the form.
      TextField textField = (TextField)this.textFields.elementAt(index);
      return textField.getString();
   }

   public final void addChoiceGroup(String label, int choiceType, String[] options, boolean[] selected) {
      ChoiceGroup group = new ChoiceGroup(label, choiceType);

      for(int index = 0; index < options.length; ++index) {
         group.append(options[index], null);
      }

      // A null selection leaves the group's own default choice state.
      if(selected != null) {
         group.setSelectedFlags(selected);
      }

      this.choiceGroups.addElement(group);
      this.form.append(group);
   }

   public final int getChoiceIndex(int index) {
      ChoiceGroup group = (ChoiceGroup)this.choiceGroups.elementAt(index);
      // MIDP returns -1 here for a MULTIPLE group, so this suits single-choice groups.
      return group.getSelectedIndex();
   }

   public final void show() {
      Display.getDisplay(Main2.instance).setCurrent(this.form);
   }

   public final void addCommand(String label) {
      Command command = new Command(label, Command.OK, 0);
      this.commands.addElement(command);
      this.form.addCommand(command);
   }

   public final void addCommandAt(String label, int position) {
      Command command = new Command(label, Command.OK, 0);
      int index;
      // The list is padded with nulls up to the position. For example, with one command and
      // position 3, two nulls are added, the command goes in at index 3, and the size becomes 4.
      if(this.commands.size() < position) {
         int missing = position - this.commands.size();

         for(index = 0; index < missing; ++index) {
            this.commands.addElement(null);
         }
      }

      // A position inside the list overwrites that slot instead of shifting later commands.
      if(this.commands.size() == position) {
         this.commands.insertElementAt(command, position);
      } else {
         this.commands.setElementAt(command, position);
      }

      this.form.addCommand(command);
   }

   public final void removeFirstCommand(int index) {
      // Only slot 0 is affected, whatever index is passed. It is set to null instead of removed,
      // so later commands keep the indexes that onCommand reports.
      this.form.removeCommand((Command)this.commands.elementAt(0));
      this.commands.setElementAt(null, 0);
   }

   public final void appendText(String text) {
      // Plain text is not kept in any vector, so it does not shift text-field or choice indexes.
      this.form.append(text);
   }

   public final void showAlert(String title, String text, int kind) {
      AlertType alertType;
      // Kind 1 is alarm, 3 is info and 4 is warning. Kind 2 and any unlisted value give
      // confirmation.
      switch(kind) {
      case 1:
         alertType = AlertType.ALARM;
         break;
      case 2:
      default:
         alertType = AlertType.CONFIRMATION;
         break;
      case 3:
         alertType = AlertType.INFO;
         break;
      case 4:
         alertType = AlertType.WARNING;
      }

      this.alert = new Alert(title, text, null, alertType);
      // A form built item by item has no back command; its alert keeps the dismiss command.
      if(this.backCommand != null) {
         this.alert.addCommand(this.backCommand);
      }
      this.alert.setCommandListener(this);
      // The alert stays until a command is chosen.
      this.alert.setTimeout(Alert.FOREVER);
      Display.getDisplay(Main2.instance).setCurrent(this.alert);
   }
}
