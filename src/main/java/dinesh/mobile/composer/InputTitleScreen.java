/*
 * A text box of up to 20 characters collects a song title. OK normalises it and passes it to
 * EditCanvas.inputTitleScreenDone; Cancel calls inputTitleScreenCancel. Both calls carry the
 * toContinue flag given at construction.
 */
package dinesh.mobile.composer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

class InputTitleScreen extends TextBox implements CommandListener {
	private final EditCanvas parent;

	private final Command okCommand;
	private final Command backCommand;
	private final boolean toContinue;

	InputTitleScreen(EditCanvas parent) {
		this(parent, "", false);
	}

	InputTitleScreen(EditCanvas parent, boolean toContinue) {
		this(parent, "", toContinue);
	}

	InputTitleScreen(EditCanvas parent, String title, boolean toContinue) {
		super("Song Title:", title, 20, TextField.ANY);
		this.parent = parent;
		this.toContinue = toContinue;
		okCommand = new Command("OK", Command.OK, 1);
		backCommand = new Command("Cancel", Command.BACK, 2);
		addCommand(okCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			// Trimmed and lowercased, then ".nrt" is appended unless it appears anywhere in the
			// title; "Tune " becomes "tune.nrt". The suffix can take the result past the box's 20
			// characters.
			String title = getString().trim().toLowerCase();
			
			if (title.indexOf(".nrt") == -1)
				title += ".nrt";
		
			parent.inputTitleScreenDone(title, toContinue);
		} else
			parent.inputTitleScreenCancel(toContinue);
	}
}
