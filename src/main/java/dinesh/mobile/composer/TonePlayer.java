package dinesh.mobile.composer;

import dinesh.mobile.sms.ringtone.Constants;
import dinesh.mobile.sms.ringtone.NoteInstruction;
import dinesh.mobile.sms.ringtone.Pattern;
import dinesh.mobile.sms.ringtone.PatternInstruction;
import dinesh.mobile.sms.ringtone.RingtoneProgrammingLanguage;
import dinesh.mobile.sms.ringtone.Sound;
import dinesh.mobile.sms.ringtone.TempoInstruction;

import javax.microedition.media.Manager;

/**
 * Sounds a frequency until stop(), or the notes of a tone in the background, through
 * Manager.playTone.
 */
class TonePlayer {
	// a held frequency is played in slices of this many ms until stop()
	private static final int SLICE = 200;

	/**
	 * Volatile so a playing thread sees stop() clear or replace it; a thread keeps sounding only
	 * while it is still the current one.
	 */
	private volatile Thread thread;

	// the frequency sounds until stop(); 0 is silence
	void play(final int frequency) {
		// Stopping first means an earlier thread finds it is no longer current and ends.
		stop();
		if (frequency > 0)
			start(frequency, null);
	}

	// plays the tone's notes in order until the end or stop(), and returns at once
	void play(final byte[] tone) {
		stop();
		start(0, tone);
	}

	synchronized void stop() {
		if (thread != null)
			thread.interrupt();
		thread = null;
	}

	private synchronized void start(final int frequency, final byte[] tone) {
		thread = new Thread() {
			public void run() {
				try {
					if (tone == null)
						hold(frequency);
					else
						playNotes(tone);
				} catch (Exception e) {
					// interrupted by stop(), or a tone that cannot be read or sounded
				}
			}
		};
		thread.start();
	}

	private void hold(int frequency) throws Exception {
		// MIDI note 69 is A at 440 Hz; each semitone is 2^(1/12) higher, and 2^(1/24) is halfway
		int note = 69;
		double f = 440;
		// Steps one semitone up or down until the frequency lies within a quarter tone of f; e.g.
		// 466 Hz gives note 70.
		while (frequency > f * 1.0293) {
			f *= 1.0595;
			note++;
		}
		while (frequency < f / 1.0293) {
			f /= 1.0595;
			note--;
		}
		// Each slice is queued and then slept through, so stop() takes effect within one SLICE.
		while (thread == Thread.currentThread()) {
			// Volume 7 of 15 scaled to the 0 to 100 range playTone takes: 700 / 15 = 46.
			Manager.playTone(note, SLICE, 7 * 100 / 15);
			Thread.sleep(SLICE);
		}
	}

	private void playNotes(byte[] tone) throws Exception {
		Sound sound = (Sound) new RingtoneProgrammingLanguage(tone).getCommand(0).getCommandPart(1);
		Pattern pattern = sound.getSoundCommandSpecifier().getSongPattern(0);
		// Defaults until the pattern sets them: tempo 63 bpm, volume 7, scale 1.
		int tempo = 63, volume = 7, scale = 1;
		for (int i = 0; i < pattern.getPatternInstructionLength() && thread == Thread.currentThread(); i++) {
			PatternInstruction instruction = pattern.getPatternInstruction(i);
			if (instruction instanceof TempoInstruction) {
				// The tempo value is an index, turned into bpm through the table.
				tempo = TempoInstruction.bpm_value[instruction.getValue()];
			} else if (instruction.getId() == Constants.VOLUME_INSTRUCTION) {
				volume = instruction.getValue();
			} else if (instruction.getId() == Constants.SCALE_INSTRUCTION) {
				scale = instruction.getValue();
			} else if (instruction instanceof NoteInstruction) {
				// Pitch is 59 + value + 12 * scale, so C (value 1) at scale 1 is MIDI note 72 and
				// each scale step is an octave.
				NoteInstruction note = (NoteInstruction) instruction;
				// A whole note is 240000 / bpm ms, halved per duration step; at 63 bpm a quarter
				// (duration 2) is 3809 >> 2 = 952 ms.
				int ms = (240000 / tempo) >> note.getDuration();
				switch (note.getDurationSpecifier()) {
				// For 952 ms, specifier 1 gives 1428, 2 gives 1666 and 3 gives 634.
				case 1:
					ms = ms * 3 / 2;
					break;
				case 2:
					ms = ms * 7 / 4;
					break;
				case 3:
					ms = ms * 2 / 3;
					break;
				}
				// a pause is silence
				if (note.getValue() != 0)
					Manager.playTone(59 + note.getValue() + 12 * scale, ms, volume * 100 / 15);
				// Sleeping the note's length keeps notes from overlapping, and a pause still takes
				// its time.
				Thread.sleep(ms);
			}
		}
	}
}
