/*
 * A list of three pattern formats. The chosen row goes to EditCanvas.patternFormatScreenDone as
 * "nokia", "rtttl" or "local"; Cancel calls patternFormatScreenCancel.
 */
package dinesh.mobile.composer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class PatternFormatScreen extends List implements CommandListener {
	private final EditCanvas parent;

	PatternFormatScreen(EditCanvas parent) {
		super("Choose Format", List.IMPLICIT);
		this.parent = parent;
		setCommandListener(this);
		append("Nokia Composer", null);
		append("RTTTL/Norking", null);
		append("Local Composer", null);
		addCommand(new Command("Cancel", Command.BACK, 0));
	}

	public void commandAction(Command c, Displayable d) {
		if (c.getLabel().equals("Cancel"))
			parent.patternFormatScreenCancel();
		else {
			String format = "";
			// Row order matches the append order in the constructor, so the two must be changed
			// together.
			switch (getSelectedIndex()) {
				case 0:
					format = "nokia";
					break;
				case 1:
					format = "rtttl";
					break;
				case 2:
					format = "local";
					break;
			}
			parent.patternFormatScreenDone(format);
		}
	}
}
