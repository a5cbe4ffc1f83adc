/*
 * Checks four things: ringtone bytes read back as the title and local pattern they hold, a built
 * tone reads back equal to its input, unreadable bytes throw IOException, and the Nokia Composer,
 * RTTTL and local text forms convert into one another.
 */
package dinesh.mobile.sms.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

/**
 * The ringtone bytes and the text forms of the local pattern.
 */
public class RingtoneProgrammingLanguageTest {
	private static final String EXAMPLE = "024A3A51D195CDD004001B20550590610560558550548540820849900000";

	/**
	 * Two hex digits make one byte, high digit first.
	 */
	private static byte[] bytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	// title and pattern as Open rebuilds them from a tone's bytes
	private static String read(byte[] bytes) throws IOException {
		// Follows command 0, part 1 and song pattern 0, the same path TonePlayer plays.
		BasicSong song = ((Sound) new RingtoneProgrammingLanguage(bytes).getCommand(0).getCommandPart(1))
			.getSoundCommandSpecifier();
		StringBuffer pattern = new StringBuffer(song.getTitle() + " ");
		for (int i = 0; i < song.getSongPattern(0).getPatternInstructionLength(); i++)
			pattern.append(song.getSongPattern(0).getPatternInstruction(i).print() + ";");
		return pattern.toString();
	}

	@Test
	public void readsThePublishedExample() throws IOException {
		assertEquals("test T160;E/4;F/4;G/4;E/16;E/8;E/4;E/2;E;S0;P/4;S1;G#;", read(bytes(EXAMPLE)));
	}

	@Test
	public void builtPatternReadsBackEqual() throws IOException {
		String pattern = "T63;V15;S1;C/2;C#./4;D../8;D#.../16;P/32;S3;H;A#.;S0;E/4;T900;V0;F#/2;T25;G;G#/8;";
		byte[] built = RingtoneProgrammingLanguage.build("a title longer than fifteen", pattern).getBytes();
		// The title is cut to its first 15 characters, "a title longer" with a trailing space, and
		// read adds one more space before the pattern; the pattern covers every dot count, the
		// lowest and highest tempo, volume and scale, and H with no duration.
		assertEquals("a title longer  " + pattern, read(built));
	}

	@Test
	public void tempoNotInTheTableIsStoredAsTheNearest() throws IOException {
		// T120 becomes 125, which is 5 away against 8 for 112; T1 and T2000 fall to the table's
		// ends, 25 and 900.
		assertEquals(" T125;T25;T900;", read(RingtoneProgrammingLanguage.build("", "T120;T1;T2000;").getBytes()));
	}

	@Test
	public void unreadableBytesThrowIOException() {
		String[] bad = {"", "024A3A51", "034A3A51D195CDD004001B20550590610560558550548540820849900000",
			"024A3A51D195CDD0040016", "024A3A51D195CDD004001BE0550590610560558550548540820849900000",
			"024A3A51D195CDD004001B20550590610560558550548540820849900001"};
		// Each of these inputs must be refused with an IOException instead of being read.
		for (int i = 0; i < bad.length; i++) {
			try {
				new RingtoneProgrammingLanguage(bytes(bad[i]));
				fail(bad[i]);
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void eachTextFormGivesThePatternBack() {
		String pattern = "T160;V7;S1;C/4;D#./8;S2;H../2;P/4;S0;A#.../32;S3;F;";
		// The Nokia text drops tempo and volume; RTTTL puts the first tempo in its header and
		// writes each octave as scale plus 4, so S1 gives 5.
		assertEquals("4c1 8.#d1 2..b2 4- 32...#a0 1f3", RingtoneProgrammingLanguage.changeFormat(pattern, "nokia"));
		assertEquals(":d=4,o=6,b=160:4c5,8d#5.,2b6..,4p,32a#4...,1f7",
			RingtoneProgrammingLanguage.changeFormat(pattern, "rtttl"));
		assertEquals(pattern, RingtoneProgrammingLanguage.changeFormat(pattern, "local"));
		// The Nokia form gives back only the notes and their S entries; RTTTL also brings back its
		// tempo.
		String notes = "S1;C/4;D#./8;S2;H../2;P/4;S0;A#.../32;S3;F;";
		assertEquals(notes, RingtoneProgrammingLanguage.localFormat(
			RingtoneProgrammingLanguage.changeFormat(pattern, "nokia")));
		assertEquals("T160;" + notes, RingtoneProgrammingLanguage.localFormat(
			RingtoneProgrammingLanguage.changeFormat(pattern, "rtttl")));
		// Lower case and spaces are accepted; the result is upper case with the spaces removed.
		assertEquals(pattern, RingtoneProgrammingLanguage.localFormat("t160; v7;s1;c/4;d#./8;S2;h../2;P/4;S0;A#.../32;S3;F;"));
	}

	@Test
	public void rtttlTakesDefaultsAndLeavesOutWhatItCannotRead() {
		// With no settings the defaults are duration 4, octave 6 and tempo 63, so c becomes C/4 at
		// S2; x is no note, e# is dropped because E takes no sharp, and e at octave 6 starts S2
		// again.
		assertEquals("T63;S2;C/4;S3;D#./8;P/4;H/16;S2;E/4;",
			RingtoneProgrammingLanguage.localFormat("Tune::c,8d#7.,p,16h7,x,e#,e"));
		// 3 is not a duration code, so 3d is left out; o=5 gives S1.
		assertEquals("T100;S1;C/8;E/8;",
			RingtoneProgrammingLanguage.localFormat("Tune:d=8,o=5,b=100:C,3d,E"));
	}
}
