package dinesh.mobile.sms.ringtone;

/**
 * The sound part of a command; it holds a basic song.
 */
public class Sound extends CommandPart {
	private final BasicSong song;

	Sound(BasicSong song) {
		this.song = song;
	}

	/**
	 * Callers reach the song through part 1 of the command and then this.
	 */
	public BasicSong getSoundCommandSpecifier() {
		return song;
	}
}
