package dinesh.mobile.sms.ringtone;

/**
 * Codes of the Smart Messaging ringtone format.
 */
public interface Constants {
	// command parts, 7 bits each
	int RINGING_TONE_PROGRAMMING = 0x25;
	/**
	 * The widths noted here are the field widths both getBytes and readSong use; changing one
	 * changes the byte layout both ways.
	 */
	int SOUND = 0x1D;
	int COMMAND_END = 0;

	// song type, 3 bits
	int BASIC_SONG = 1;

	// pattern header id, 3 bits
	int PATTERN_HEADER = 0;

	// instruction ids, 3 bits each
	int NOTE_INSTRUCTION = 1;
	int SCALE_INSTRUCTION = 2;
	int TEMPO_INSTRUCTION = 4;
	int VOLUME_INSTRUCTION = 5;
}
