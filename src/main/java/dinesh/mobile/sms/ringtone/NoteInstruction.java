package dinesh.mobile.sms.ringtone;

/**
 * Note instruction: value 0 (pause) to 12 (H), duration 0 (whole) to 5 (/32) and duration
 * specifier 0 to 3, which the local pattern writes as that many dots.
 */
public class NoteInstruction extends PatternInstruction {
	/**
	 * The index is the note value; H is the note the text forms write as b.
	 */
	static final String[] NAMES = { "P", "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A",
		"A#", "H" };

	final int duration;
	final int specifier;

	NoteInstruction(int value, int duration, int specifier) {
		super(NOTE_INSTRUCTION, value);
		this.duration = duration;
		this.specifier = specifier;
	}

	public int getDuration() {
		return duration;
	}

	public int getDurationSpecifier() {
		return specifier;
	}

	public String print() {
		// E.g. value 4, duration 3, specifier 1 prints D#./8; a whole note gets no divisor.
		return NAMES[value] + "...".substring(0, specifier)
			+ (duration > 0 ? "/" + (1 << duration) : "");
	}

	int bits() {
		// Packs the 9-bit note field: value in the top 4 bits, then 3 bits of duration, then 2 of
		// specifier.
		return (value << 5) | (duration << 2) | specifier;
	}

	// the duration code of a divisor: "1" is 0, "2" is 1, up to "32" is 5; -1 for any other text
	static int durationCode(String divisor) {
		for (int code = 0; code <= 5; code++)
			if (divisor.equals(String.valueOf(1 << code)))
				return code;
		return -1;
	}

	// reads <letter>[#][dots][/<divisor>] in upper case; null for text it cannot read
	static NoteInstruction parse(String entry) {
		int value = 0;
		// Callers pass non-empty entries; substring(0, 1) would throw on an empty one.
		while (value < NAMES.length && !NAMES[value].equals(entry.substring(0, 1)))
			value++;
		if (value == NAMES.length)
			return null;
		int i = 1;
		// Only C, D, F, G and A take a sharp, which is the next value; E# and H# are unreadable,
		// since the '#' is then not '/'.
		if (i < entry.length() && entry.charAt(i) == '#' && "CDFGA".indexOf(entry.charAt(0)) >= 0) {
			value++;
			i++;
		}
		int dots = 0;
		// At most three dots are taken; a fourth makes the entry unreadable.
		while (dots < 3 && i < entry.length() && entry.charAt(i) == '.') {
			dots++;
			i++;
		}
		int duration = 0;
		if (i < entry.length()) {
			if (entry.charAt(i) != '/')
				return null;
			duration = durationCode(entry.substring(i + 1));
			if (duration < 0)
				return null;
		}
		return new NoteInstruction(value, duration, dots);
	}
}
