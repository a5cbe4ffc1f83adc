/*
 * A 256-character text box edits a song pattern. OK passes the text to
 * EditCanvas.editPatternScreenDone and Cancel calls editPatternScreenCancel. The static helper
 * spaceLess strips space characters.
 */
package dinesh.mobile.composer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

class EditPatternScreen extends TextBox implements CommandListener {
	private final EditCanvas parent;

	EditPatternScreen(EditCanvas parent, String pattern) {
		super("Song Pattern:", pattern, 256, TextField.ANY);
		this.parent = parent;
		addCommand(new Command("OK", Command.OK, 1));
		addCommand(new Command("Cancel", Command.BACK, 1));
		setCommandListener(this);
	}

	/**
	 * Commands are matched by label, so the labels here must stay equal to those added in the
	 * constructor.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c.getLabel().equals("Cancel")) {
			parent.editPatternScreenCancel();
		} else if (c.getLabel().equals("OK")) {
			parent.editPatternScreenDone(getString());
		}
	}

	/**
	 * Removes only the ' ' character; tabs and other whitespace stay. An empty input gives an
	 * empty string, and "C 4; D" becomes "C4;D".
	 */
	public static String spaceLess(String pattern) {
		String less_pattern = "";
		for (int i = 0; i < pattern.length(); i++)
			if (pattern.charAt(i) != ' ')
				less_pattern += pattern.charAt(i);

		return less_pattern;
	}
}
