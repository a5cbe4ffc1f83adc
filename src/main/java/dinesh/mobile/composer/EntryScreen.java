/*
 * The opening list offers New and Open plus an Exit command, and sends the chosen label to
 * ComposerMIDlet.entryScreenDone.
 */
package dinesh.mobile.composer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class EntryScreen extends List implements CommandListener {
	ComposerMIDlet parent;

	EntryScreen(ComposerMIDlet parent) {
		super("Welcome", List.IMPLICIT);
		this.parent = parent;
		setCommandListener(this);
		
      append("New", null);
      append("Open", null);
		addCommand(new Command("Exit", Command.EXIT, 0));
	}
	
	/**
	 * In an implicit list, picking an item fires the list's select command, which goes to the else
	 * branch with the item's label. The labels must match the strings entryScreenDone compares.
	 */
	public void commandAction(Command c, Displayable d) {
		if(c.getLabel().equals("Exit"))
			parent.entryScreenDone("Exit");
		else	
			parent.entryScreenDone(getString(getSelectedIndex()));
	}
}
