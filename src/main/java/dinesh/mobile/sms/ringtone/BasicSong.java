package dinesh.mobile.sms.ringtone;

import java.util.Vector;

/**
 * A basic song: a title of up to 15 characters and its song sequence of patterns.
 */
public class BasicSong {
	private final String title;
	final Vector patterns = new Vector();

	BasicSong(String title) {
		// Longer titles are cut to 15 characters, the most the 4-bit title length field that
		// getBytes writes can hold.
		this.title = title.length() > 15 ? title.substring(0, 15) : title;
	}

	public String getTitle() {
		return title;
	}

	public Pattern getSongPattern(int index) {
		return (Pattern) patterns.elementAt(index);
	}
}
