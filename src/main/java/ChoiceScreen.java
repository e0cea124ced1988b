/*
 * Wraps a ChoiceModel and installs it as the Panel's only menu, so labels, images and selection
 * state live in the model. The screen decides what happens when the first entry arrives: an
 * implicit list gets its select command, and other lists attach the model. The constructor accepts
 * only the three Choice modes. The select command is kept in step between the screen and the
 * model.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class ChoiceScreen extends Panel {
   public static final Command SELECT_COMMAND = new Command("Select", Command.ITEM, 10);
   private Command selectCommand;
   private int mode;
   private ChoiceModel choices;

   public ChoiceScreen(String title, int mode, Style style) {
      this(title, mode, new String[0], new Image[0], style);
   }

   public ChoiceScreen(String title, int mode, String[] labels, Image[] images, Style style) {
      super(title, style, false);
      this.selectCommand = SELECT_COMMAND;
      // Any mode other than EXCLUSIVE, MULTIPLE or IMPLICIT is rejected before a model is built.
      if (mode != Choice.EXCLUSIVE && mode != Choice.MULTIPLE && mode != Choice.IMPLICIT) {
         throw new IllegalArgumentException();
      } else {
         this.mode = mode;
         this.choices = new ChoiceModel(null, this.mode, labels, images, style, true);
         this.choices.cycling = true;
         this.choices.screen = this;
         this.choices.focused = true;
         super.menu = this.choices;
      }
   }

   public int append(String text, Image image, Style style) {
      return this.append(new ChoiceItem(text, image, this.mode, style));
   }

   public int append(ChoiceItem item) {
      int index = this.choices.appendItem(item);
      // Index 0 means the list has just gone from empty to one entry. If the list later empties
      // and refills, this branch runs again.
      if (index == 0) {
         // If the select command has been removed, an implicit list falls through and attaches the
         // model like the other modes.
         if (this.mode == Choice.IMPLICIT && this.selectCommand != null) {
            this.addCommand(this.selectCommand);
         } else {
            this.attachItem(this.choices);
         }
      }

      return index;
   }

   public int getSelectedIndex() {
      return this.choices.getSelectedIndex();
   }

   public void setSelected(int index, boolean selected) {
      this.choices.setItemSelected(index, selected);
   }

   public void removeCommand(Command command) {
      // Forgetting the command keeps a later first append from adding it back.
      if (command == this.selectCommand) {
         this.selectCommand = null;
      }

      super.removeCommand(command);
   }

   public void setSelectCommand(Command command) {
      // Only implicit lists change here; in other modes the call does nothing. An empty list gets
      // the new command on its first append instead.
      if (this.mode == Choice.IMPLICIT) {
         if (this.selectCommand != null) {
            super.removeCommand(this.selectCommand);
         }

         this.selectCommand = command;
         if (this.choices.size() > 0) {
            this.addCommand(command);
         }

         this.choices.setSelectCommand(command);
      }
   }
}
