/*
 * Presents the given tone names in an implicit List for the ComposerMIDlet to choose from. Back
 * calls toneListScreenBack, and any other command, including the list's implicit select, passes
 * the selected name to toneListScreenDone. The second constructor also preselects the entry equal
 * to a given name.
 */
package dinesh.mobile.composer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class ToneListScreen extends List implements CommandListener {
	ComposerMIDlet parent;

	ToneListScreen(ComposerMIDlet parent, String []names) {
		super("Tone List", List.IMPLICIT);

		this.parent = parent;

		// register itself for all commands and add all the tones
		// to the list.
		setCommandListener(this);
		for (int i = 0; i < names.length; i++)
			append(names[i], null);

		addCommand(new Command("Back", Command.BACK, 0));
	}


	ToneListScreen(ComposerMIDlet parent, String names[], String selectedName) {
		this(parent, names);

		// Every match is selected in turn, so with duplicate names the last one stays selected.
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(selectedName))
				setSelectedIndex(i, true);
	}


	public void commandAction(Command c, Displayable d) {
		if (c.getLabel().equals("Back"))
			parent.toneListScreenBack();
		else
			parent.toneListScreenDone(getString(getSelectedIndex()));
	}
}
