/*
 * A form with one name field, up to 20 characters, used to save a tone under a new name. Done
 * passes the trimmed name to EditCanvas.saveAsScreenDone; Cancel calls saveAsScreenCancel.
 */
package dinesh.mobile.composer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

class SaveAsScreen extends Form implements CommandListener {
	private final EditCanvas parent;
	private TextField nameField;

	SaveAsScreen(EditCanvas parent) {
		super("Enter Name:");
		this.parent = parent;
      nameField = new TextField("Name :","",20,TextField.ANY);
		append(nameField);
		addCommand(new Command("Done", Command.OK,0));
		addCommand(new Command("Cancel", Command.BACK,0));
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable s) {
		if (c.getLabel().equals("Done")) {
			// A name that is empty after trimming, such as "   ", shows "Empty Name" and clears
			// the field instead of saving.
			String name=nameField.getString().trim();
         if (name.length() >0)
            parent.saveAsScreenDone(name);
         else {
            ErrorScreen.showError("Empty Name");
            nameField.setString("");
         }
      }else if (c.getLabel().equals("Cancel"))
			parent.saveAsScreenCancel();
	}
}
