package dinesh.mobile.sms.ringtone;

import java.io.IOException;

/**
 * One instruction of a pattern: a 3-bit id and its value. Scale and volume instructions are of
 * this class; notes and tempi have their own.
 */
public class PatternInstruction implements Constants {
	final int id;
	final int value;

	PatternInstruction(int id, int value) {
		this.id = id;
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public int getValue() {
		return value;
	}

	// the instruction as an entry of the local pattern, without its ';'
	public String print() {
		// Any id other than scale prints as V; read and build make this class only for scale and
		// volume.
		return (id == SCALE_INSTRUCTION ? "S" : "V") + value;
	}

	// the value as written after the id
	int bits() {
		return value;
	}

	// bits of the value after each id; -1 for an id this format does not know
	static int width(int id) {
		// Widths of the value fields in the ringtone bytes; write and read both use them.
		switch (id) {
		case NOTE_INSTRUCTION:
			return 9;
		case SCALE_INSTRUCTION:
			return 2;
		case TEMPO_INSTRUCTION:
			return 5;
		case VOLUME_INSTRUCTION:
			return 4;
		}
		return -1;
	}

	void write(BitStream out) {
		out.write(id, 3);
		out.write(bits(), width(id));
	}

	static PatternInstruction read(BitStream in) throws IOException {
		int id = in.read(3);
		if (width(id) < 0)
			throw new IOException("Unknown instruction " + id);
		int bits = in.read(width(id));
		if (id == NOTE_INSTRUCTION) {
			// Values 13 to 15 and durations 6 and 7 fit the fields but are not notes, so they are
			// refused.
			if ((bits >> 5) > 12 || ((bits >> 2) & 7) > 5)
				throw new IOException("Unknown note");
			return new NoteInstruction(bits >> 5, (bits >> 2) & 7, bits & 3);
		}
		if (id == TEMPO_INSTRUCTION)
			return new TempoInstruction(bits);
		return new PatternInstruction(id, bits);
	}

	/**
	 * Reads one entry of the local pattern (T, V, S or a note), in either case; null for an entry
	 * it cannot read.
	 */
	public static PatternInstruction build(String entry) {
		// Upper case first, so t160 and c/4 read like T160 and C/4.
		entry = entry.toUpperCase();
		if (entry.length() == 0)
			return null;
		try {
			switch (entry.charAt(0)) {
			case 'T':
				// Any bpm is taken and stored as the nearest table tempo; text that is not a
				// number gives null.
				return TempoInstruction.nearest(Integer.parseInt(entry.substring(1)));
			case 'V':
				return ranged(VOLUME_INSTRUCTION, entry, 15);
			case 'S':
				return ranged(SCALE_INSTRUCTION, entry, 3);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return NoteInstruction.parse(entry);
	}

	private static PatternInstruction ranged(int id, String entry, int max) {
		int value = Integer.parseInt(entry.substring(1));
		// Out-of-range values give null rather than being clamped: V0 to V15, S0 to S3.
		return (value >= 0 && value <= max) ? new PatternInstruction(id, value) : null;
	}
}
