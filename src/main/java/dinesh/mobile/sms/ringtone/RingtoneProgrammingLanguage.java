package dinesh.mobile.sms.ringtone;

import java.io.IOException;
import java.util.Vector;

/**
 * A Smart Messaging ringtone: one command of a ringing-tone-programming part and a sound part
 * holding a basic song. Also turns the local pattern into the Nokia Composer and RTTTL text forms
 * and back.
 */
public class RingtoneProgrammingLanguage implements Constants {
	private final Command command = new Command();

	/**
	 * Part 0 is the ringing-tone-programming part and part 1 the sound; getBytes and its callers
	 * take the song from part 1.
	 */
	private RingtoneProgrammingLanguage(BasicSong song) {
		command.parts.addElement(new CommandPart());
		command.parts.addElement(new Sound(song));
	}

	/**
	 * Reads a ringtone from its bytes; throws IOException for bytes it cannot read.
	 */
	public RingtoneProgrammingLanguage(byte[] bytes) throws IOException {
		this(readSong(new BitStream(bytes)));
	}

	private static BasicSong readSong(BitStream in) throws IOException {
		// The header in order: command length 2, ringing-tone-programming (7 bits), a 0 filler
		// bit, sound (7 bits), basic song (3 bits); anything else is refused.
		if (in.read(8) != 2 || in.read(7) != RINGING_TONE_PROGRAMMING || in.read(1) != 0
		    || in.read(7) != SOUND || in.read(3) != BASIC_SONG)
			throw new IOException("Not a basic song");
		// A 4-bit title length, then one byte per character.
		char[] title = new char[in.read(4)];
		for (int i = 0; i < title.length; i++)
			title[i] = (char) in.read(8);
		BasicSong song = new BasicSong(new String(title));
		for (int patterns = in.read(8); patterns > 0; patterns--) {
			if (in.read(3) != PATTERN_HEADER)
				throw new IOException("No pattern header");
			// Pattern id and loop value are read and dropped; getBytes writes 0 there.
			in.read(2 + 4); // pattern id and loop value
			Pattern pattern = new Pattern();
			for (int count = in.read(8); count > 0; count--)
				pattern.instructions.addElement(PatternInstruction.read(in));
			song.patterns.addElement(pattern);
		}
		// Instructions can end anywhere in a byte; the command end follows on the next byte
		// boundary.
		in.align();
		// A nonzero byte here means the counts did not match the bits that followed.
		if (in.read(8) != COMMAND_END)
			throw new IOException("No command end");
		return song;
	}

	/**
	 * Builds a ringtone of one pattern from the local pattern; entries it cannot read are left out.
	 */
	public static RingtoneProgrammingLanguage build(String title, String pattern) {
		BasicSong song = new BasicSong(title);
		Pattern songPattern = new Pattern();
		// Unreadable entries are already left out here, so the count written covers only kept
		// instructions.
		songPattern.instructions = instructions(pattern);
		song.patterns.addElement(songPattern);
		return new RingtoneProgrammingLanguage(song);
	}

	public Command getCommand(int index) {
		// There is only one command.
		if (index != 0)
			throw new ArrayIndexOutOfBoundsException(index);
		return command;
	}

	public byte[] getBytes() {
		BitStream out = new BitStream();
		// The command length: 2, for the two parts.
		out.write(command.parts.size(), 8);
		out.write(RINGING_TONE_PROGRAMMING, 7);
		out.write(0, 1); // filler
		BasicSong song = ((Sound) command.getCommandPart(1)).getSoundCommandSpecifier();
		out.write(SOUND, 7);
		out.write(BASIC_SONG, 3);
		String title = song.getTitle();
		out.write(title.length(), 4);
		// Only the low byte of each char is written.
		for (int i = 0; i < title.length(); i++)
			out.write(title.charAt(i) & 0xFF, 8);
		out.write(song.patterns.size(), 8);
		for (int p = 0; p < song.patterns.size(); p++) {
			Pattern pattern = song.getSongPattern(p);
			out.write(PATTERN_HEADER, 3);
			out.write(0, 2 + 4); // A-part, no loop
			// The count field is 8 bits, so a pattern holds at most 255 instructions.
			out.write(pattern.getPatternInstructionLength(), 8);
			for (int i = 0; i < pattern.getPatternInstructionLength(); i++)
				pattern.getPatternInstruction(i).write(out);
		}
		// Pad to a byte boundary before the command end, as readSong aligns before reading it.
		out.align();
		out.write(COMMAND_END, 8);
		return out.toBytes();
	}

	/**
	 * The local pattern as the text of a format: "nokia" (Nokia Composer) or "rtttl"; any other
	 * format gives the pattern as it is.
	 */
	public static String changeFormat(String pattern, String format) {
		// The format names are matched exactly and are case-sensitive.
		boolean rtttl = format.equals("rtttl");
		if (!rtttl && !format.equals("nokia"))
			return pattern;
		Vector list = instructions(pattern);
		StringBuffer text = new StringBuffer();
		String tempo = null;
		int scale = 1;
		for (int i = 0; i < list.size(); i++) {
			PatternInstruction instruction = (PatternInstruction) list.elementAt(i);
			if (instruction.id == SCALE_INSTRUCTION)
				scale = instruction.value;
			// Only the first tempo becomes the b= setting; later tempo changes are not carried
			// over.
			if (instruction instanceof TempoInstruction && tempo == null)
				tempo = instruction.print().substring(1);
			if (!(instruction instanceof NoteInstruction))
				continue;
			NoteInstruction note = (NoteInstruction) instruction;
			String name = NoteInstruction.NAMES[note.value];
			// H is written b, other letters in lower case.
			String letter = name.charAt(0) == 'H' ? "b" : name.substring(0, 1).toLowerCase();
			String sharp = name.substring(1);
			String dots = "...".substring(0, note.specifier);
			if (text.length() > 0)
				text.append(rtttl ? ',' : ' ');
			text.append(1 << note.duration);
			// RTTTL is duration, letter, sharp, octave (scale + 4), dots, so S1;C/4 gives 4c5; the
			// other form is duration, dots, sharp, letter, scale, so S2;H../2 gives 2..b2 and a
			// pause is '-'.
			if (rtttl)
				text.append(letter + sharp + (note.value == 0 ? "" : String.valueOf(scale + 4)) + dots);
			else
				text.append(dots + sharp + (note.value == 0 ? "-" : letter + scale));
		}
		// Every note carries its own duration and octave, so the d=4 and o=6 settings never decide
		// a note; without a tempo entry b is 63.
		return rtttl ? ":d=4,o=6,b=" + (tempo == null ? "63" : tempo) + ":" + text : text.toString();
	}

	/**
	 * Turns Nokia Composer, RTTTL or local text into a local pattern: text holding ':' is RTTTL,
	 * text holding ';' is local, any other is Nokia Composer. Tokens it cannot read are left out.
	 */
	public static String localFormat(String text) {
		StringBuffer local = new StringBuffer();
		if (text.indexOf(':') >= 0) {
			// RTTTL defaults when the settings leave them out.
			String duration = "4", octave = "6", tempo = "63";
			Vector settings = split(text.substring(text.indexOf(':') + 1, text.lastIndexOf(':')), ',');
			for (int i = 0; i < settings.size(); i++) {
				String setting = ((String) settings.elementAt(i)).toLowerCase();
				if (setting.startsWith("d="))
					duration = setting.substring(2);
				else if (setting.startsWith("o="))
					octave = setting.substring(2);
				else if (setting.startsWith("b="))
					tempo = setting.substring(2);
			}
			// An unreadable b= falls back to T63.
			PatternInstruction t = PatternInstruction.build("T" + tempo);
			local.append((t != null ? t.print() : "T63") + ";");
			// RTTTL octave 4 is S0, so the default o=6 is S2.
			appendNotes(local, split(text.substring(text.lastIndexOf(':') + 1), ','), duration, octave, 4);
		} else if (text.indexOf(';') >= 0) {
			Vector list = instructions(text);
			for (int i = 0; i < list.size(); i++)
				local.append(((PatternInstruction) list.elementAt(i)).print() + ";");
		} else {
			// The other form carries its own duration and octave; with empty defaults, a note
			// missing either one, or a pause missing its duration, is left out.
			appendNotes(local, split(text, ' '), "", "", 0);
		}
		return local.toString();
	}

	/**
	 * Appends the notes of Nokia Composer or RTTTL tokens: digits before the letter are the
	 * duration, digits after it the octave, '.' a dot and '#' a sharp, in either form's order. An S
	 * entry goes before the first note and before each note where the octave changes.
	 */
	private static void appendNotes(StringBuffer local, Vector tokens, String duration,
					String octave, int octaveOfS0) {
		// -1 so the first note always gets an S entry.
		int lastScale = -1;
		for (int t = 0; t < tokens.size(); t++) {
			String token = ((String) tokens.elementAt(t)).toUpperCase();
			String before = "", after = "", letter = "", dots = "", sharp = "";
			// B becomes H and '-' a pause; any other non-digit joins the letter, so a token with
			// two letters is left out.
			for (int i = 0; i < token.length(); i++) {
				char c = token.charAt(i);
				if (c == '.')
					dots += c;
				else if (c == '#')
					sharp = "#";
				else if (Character.isDigit(c) && letter.length() == 0)
					before += c;
				else if (Character.isDigit(c))
					after += c;
				else
					letter += (c == 'B' ? 'H' : c == '-' ? 'P' : c);
			}
			// Digits before the letter override the default duration; a value such as 3 or 64 is
			// no duration code, so the token is dropped.
			int code = NoteInstruction.durationCode(before.length() > 0 ? before : duration);
			if (code < 0 || letter.length() != 1)
				continue;
			NoteInstruction note = NoteInstruction.parse(letter + sharp + dots
				+ (code > 0 ? "/" + (1 << code) : ""));
			if (note == null)
				continue;
			// A pause needs no octave and writes no S entry.
			if (note.value != 0) {
				int scale;
				try {
					// The octave minus octaveOfS0 is the scale; in RTTTL, octave 7 is S3.
					scale = Integer.parseInt(after.length() > 0 ? after : octave) - octaveOfS0;
				} catch (NumberFormatException e) {
					continue;
				}
				// Only scales 0 to 3 exist; notes outside them are left out.
				if (scale < 0 || scale > 3)
					continue;
				if (scale != lastScale)
					local.append("S" + scale + ";");
				lastScale = scale;
			}
			local.append(note.print() + ";");
		}
	}

	// the instructions of a local pattern; entries are ended by ';', spaces are dropped
	private static Vector instructions(String pattern) {
		Vector entries = split(pattern, ';');
		Vector list = new Vector();
		for (int i = 0; i < entries.size(); i++) {
			PatternInstruction instruction = PatternInstruction.build((String) entries.elementAt(i));
			if (instruction != null)
				list.addElement(instruction);
		}
		return list;
	}

	// the non-empty tokens between separators; spaces are dropped unless they separate
	private static Vector split(String text, char separator) {
		Vector tokens = new Vector();
		StringBuffer token = new StringBuffer();
		for (int i = 0; i <= text.length(); i++) {
			// The end of the text acts as a separator, so the last token needs no trailing one.
			char c = i < text.length() ? text.charAt(i) : separator;
			if (c == separator) {
				// Empty tokens, as from ";;", are dropped.
				if (token.length() > 0)
					tokens.addElement(token.toString());
				token.setLength(0);
			} else if (c != ' ') {
				token.append(c);
			}
		}
		return tokens;
	}
}
