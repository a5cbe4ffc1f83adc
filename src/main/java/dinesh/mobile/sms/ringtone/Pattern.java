package dinesh.mobile.sms.ringtone;

import java.util.Vector;

/**
 * A pattern of the song sequence: its instructions in order. It is written as the A-part, with no
 * loop.
 */
public class Pattern {
	/**
	 * Not final: build puts a list of instructions in its place.
	 */
	Vector instructions = new Vector();

	public int getPatternInstructionLength() {
		return instructions.size();
	}

	public PatternInstruction getPatternInstruction(int index) {
		return (PatternInstruction) instructions.elementAt(index);
	}
}
