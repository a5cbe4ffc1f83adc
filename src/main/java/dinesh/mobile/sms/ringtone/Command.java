package dinesh.mobile.sms.ringtone;

import java.util.Vector;

/**
 * A command of the ringtone: its parts, which the command-length counts.
 */
public class Command {
	/**
	 * Its size is written as the command-length byte, so each added part is counted.
	 */
	final Vector parts = new Vector();

	public CommandPart getCommandPart(int index) {
		return (CommandPart) parts.elementAt(index);
	}
}
