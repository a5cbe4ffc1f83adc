/*
 * A phone-number text box of up to 13 characters collects the SMS destination. OK passes the raw
 * string to EditCanvas.ringtoneMessageScreenDone and anything else to ringtoneMessageScreenCancel.
 */
package dinesh.mobile.composer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

class RingtoneMessageScreen extends TextBox implements CommandListener {
   private final EditCanvas parent;

   private final Command okCommand;
   private final Command backCommand;

   RingtoneMessageScreen(EditCanvas parent) {
      super("Destination:", "", 13, TextField.PHONENUMBER);
      this.parent = parent;
      okCommand = new Command("OK", Command.OK,0);
      backCommand = new Command("Cancel", Command.BACK,0);
      addCommand(okCommand);
      addCommand(backCommand);
      setCommandListener(this);
   }

   /**
    * Commands are compared by identity, so any command other than okCommand counts as cancel.
    */
   public void commandAction(Command c, Displayable s) {
      if (c == okCommand)
         parent.ringtoneMessageScreenDone(getString());
      else
         parent.ringtoneMessageScreenCancel();
   }
}
