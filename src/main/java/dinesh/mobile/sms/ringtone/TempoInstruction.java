package dinesh.mobile.sms.ringtone;

/**
 * Tempo instruction; its value is an index into bpm_value.
 */
public class TempoInstruction extends PatternInstruction {
	/**
	 * Indexed by the 5-bit tempo value: 32 entries, from 25 to 900 bpm.
	 */
	public static final int[] bpm_value = { 25, 28, 31, 35, 40, 45, 50, 56, 63, 70, 80, 90, 100,
		112, 125, 140, 160, 180, 200, 225, 250, 285, 320, 355, 400, 450, 500, 565, 635, 715, 800,
		900 };

	TempoInstruction(int index) {
		super(TEMPO_INSTRUCTION, index);
	}

	// a tempo not in the table is kept as the nearest one
	static TempoInstruction nearest(int bpm) {
		int index = 0;
		// Strictly less, so a bpm halfway between two keeps the lower, e.g. 53 gives 50; 120 gives
		// 125 and 2000 gives 900.
		for (int i = 1; i < bpm_value.length; i++)
			if (Math.abs(bpm_value[i] - bpm) < Math.abs(bpm_value[index] - bpm))
				index = i;
		return new TempoInstruction(index);
	}

	public String print() {
		return "T" + bpm_value[value];
	}
}
