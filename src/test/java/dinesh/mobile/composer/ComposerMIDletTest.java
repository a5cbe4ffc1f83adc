/*
 * Drives the composer's screens through their own callbacks and key handlers in one headless
 * MicroEmulator MIDlet, started once for the whole class. The MIDlet, its display and its tone
 * store carry over from test to test, so screens are awaited with Emulator.shown, which is given
 * the screen that must be replaced, and most tests build a fresh EditCanvas instead of relying on
 * one left behind.
 */
package dinesh.mobile.composer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The composer's jobs, run in MicroEmulator through the MIDlet's own screens and callbacks.
 */
public class ComposerMIDletTest {
	/**
	 * Shared by every test: screens and saved tones left by one test are still there for the next.
	 */
	private static ComposerMIDlet midlet;

	@BeforeClass
	public static void startMIDlet() throws Exception {
		midlet = Emulator.start();
	}

	// a new tone typed on the keypad: 1 (C), # (sharp), 3 (E), 0 (pause)
	private static EditCanvas canvasWithNotes() {
		EditCanvas canvas = new EditCanvas(midlet);
		// Each key is pressed and released before the next one, so every key adds exactly one
		// note; 1 # 3 0 reads back as C#/4;E/4;P/4 in openRebuildsTheSavedPattern.
		int[] keys = {Canvas.KEY_NUM1, Canvas.KEY_POUND, Canvas.KEY_NUM3, Canvas.KEY_NUM0};
		for (int i = 0; i < keys.length; i++) {
			canvas.keyPressed(keys[i]);
			canvas.keyReleased(keys[i]);
		}
		return canvas;
	}

	// the canvas's pattern as Edit Pattern shows it in the local format
	private static String shownPattern(EditCanvas canvas) throws InterruptedException {
		// Kept so that shown waits for a new EditPatternScreen and does not return one that is
		// already on display.
		Displayable old = Emulator.current(midlet);
		canvas.patternFormatScreenDone("local");
		return ((EditPatternScreen) Emulator.shown(midlet, EditPatternScreen.class, old)).getString();
	}

	/**
	 * Calls the screen's own listener with a new Command of that label, so the screen must
	 * implement CommandListener.
	 */
	private static void command(Displayable screen, String label) {
		((CommandListener) screen).commandAction(new Command(label, Command.SCREEN, 0), screen);
	}

	@Test
	public void startShowsWelcomeAndNewOpensTheEditCanvas() throws Exception {
		List welcome = (List) Emulator.shown(midlet, EntryScreen.class, null);
		assertEquals("Welcome", welcome.getTitle());
		assertEquals("New", welcome.getString(0));
		assertEquals("Open", welcome.getString(1));
		welcome.setSelectedIndex(0, true);
		// Selecting index 0 (New) through the list's own listener must switch the display to an
		// EditCanvas.
		midlet.entry.commandAction(List.SELECT_COMMAND, welcome);
		assertTrue(Emulator.shown(midlet, EditCanvas.class, null) instanceof EditCanvas);
	}

	@Test
	public void aKeyPressedWhileAnotherIsHeldAddsEachNoteOnce() throws Exception {
		EditCanvas canvas = new EditCanvas(midlet);
		canvas.keyPressed(Canvas.KEY_NUM1);
		canvas.keyPressed(Canvas.KEY_NUM3);
		canvas.keyReleased(Canvas.KEY_NUM1);
		canvas.keyReleased(Canvas.KEY_NUM3);
		// Pressing 3 while 1 is still held must neither lose nor double a note; the pattern opens
		// with the T63, V7 and S1 defaults, and each note gets the default quarter length.
		assertEquals("T63;V7;S1;C/4;E/4;", shownPattern(canvas));
	}

	@Test
	public void playReturnsAtOnceAndPressesTheTuneOnTheStaff() throws Exception {
		EditCanvas canvas = canvasWithNotes();
		long start = System.currentTimeMillis();
		command(canvas, "Play");
		// Play must hand the tune to another thread; 500 ms is far shorter than the notes take.
		assertTrue(System.currentTimeMillis() - start < 500);
		TestCanvas staff = (TestCanvas) Emulator.shown(midlet, TestCanvas.class, null);
		// C# comes first: its sharp stroke is pressed, then E's natural stroke releases it
		long until = System.currentTimeMillis() + 1000;
		// Polls every 10 ms: up to 1 s for the sharp to show, then up to 3 s for it to clear.
		while (!staff.getSharp() && System.currentTimeMillis() < until)
			Thread.sleep(10);
		assertTrue(staff.getSharp());
		until = System.currentTimeMillis() + 3000;
		while (staff.getSharp() && System.currentTimeMillis() < until)
			Thread.sleep(10);
		assertFalse(staff.getSharp());
		command(staff, "Back");
		// Back must return to the very canvas that started the play.
		assertSame(canvas, Emulator.shown(midlet, EditCanvas.class, staff));
	}

	@Test
	public void keyStrokesFollowTempoSharpsAndPauses() {
		int[][] strokes = midlet.getKeyStrokes("T63;V7;S1;C/4;C#/8;T125;D/2;P/16;");
		assertArrayEquals(new int[] {Canvas.KEY_NUM1, Canvas.KEY_POUND, Canvas.KEY_NUM1, Canvas.KEY_POUND,
			Canvas.KEY_NUM2, Canvas.KEY_NUM0}, strokes[0]);
		// The times follow (240000 / tempo) >> duration, as in TonePlayer: 240000 / 63 is 3809, so
		// C/4 holds 952 and C#/8 holds 476; after T125, 240000 / 125 is 1920, so D/2 holds 960 and
		// P/16 holds 120; each pound stroke lasts 1 ms.
		assertArrayEquals(new int[] {952, 1, 476, 1, 960, 120}, strokes[1]);
	}

	@Test
	public void saveAsWithCapitalsThenDeleteRemovesTheTone() {
		EditCanvas canvas = canvasWithNotes();
		canvas.saveAsScreenDone("MyTone");
		// Names are stored in lower case, so MyTone is found as mytone.
		assertTrue(Arrays.asList(midlet.store.getNames()).contains("mytone"));
		command(canvas, "Delete");
		assertFalse(Arrays.asList(midlet.store.getNames()).contains("mytone"));
	}

	@Test
	public void openRebuildsTheSavedPattern() throws Exception {
		EditCanvas canvas = canvasWithNotes();
		canvas.inputTitleScreenDone("tune.nrt", true);
		canvas.saveAsScreenDone("saved");
		midlet.toneListScreenDone("saved");
		// Opening by name must rebuild the saved pattern in the MIDlet's edit canvas, with the
		// defaults placed before the keyed notes.
		assertEquals("T63;V7;S1;C#/4;E/4;P/4;", shownPattern(midlet.editCanvas));
	}

	@Test
	public void tempoScreenSetsTheTempoOfItsTable() throws Exception {
		EditCanvas canvas = canvasWithNotes();
		// 125 is in the tempo table, so it is kept as it is instead of being moved to the nearest
		// entry.
		new FrequencyScreen(canvas, 125, 9, 2, 4).commandAction(new Command("Done", Command.BACK, 0), null);
		assertEquals("T125;V9;S2;C#/4;E/4;P/4;", shownPattern(canvas));
	}

	@Test
	public void editPatternTakesNokiaComposerText() throws Exception {
		EditCanvas canvas = canvasWithNotes();
		canvas.editPatternScreenDone("4c1 8.#d1 2b2 4-");
		// Each Nokia Composer token gives duration, dots, sharp, letter and octave: 8.#d1 becomes
		// D#./8, b becomes H, octave 2 starts a new S2 entry, and - is a pause, which takes no S
		// entry.
		assertEquals("T63;V7;S1;C/4;D#./8;S2;H/2;P/4;", shownPattern(canvas));
	}

	@Test
	public void sendHandsTheToneToTheSmsNetwork() {
		// a failed send first: it must not keep the port that the next send opens
		midlet.sendTone("test", "T63;C;", "");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			midlet.sendTone("test", "T160;E/4;F/4;G/4;E/16;E/8;E/4;E/2;E;S0;P/4;S1;G#;", "5550100");
		} finally {
			System.setOut(out);
		}
		// The printed line holds the SMS address with port 5505 and then the tone bytes in hex;
		// these are the bytes that RingtoneProgrammingLanguageTest reads back as this same
		// pattern.
		assertEquals("SMS sms://5550100:5505 024A3A51D195CDD004001B20550590610560558550548540820849900000",
			printed.toString().trim());
	}

	@Test
	public void failedSendShowsCannotSendOverTheCanvas() throws Exception {
		EditCanvas canvas = canvasWithNotes();
		canvas.ringtoneMessageScreenDone("");
		// The display changes only after a moment, as Emulator.shown notes; after that the alert
		// must be on top.
		Thread.sleep(500);
		Displayable shown = Emulator.current(midlet);
		assertTrue(shown instanceof Alert);
		assertEquals("Cannot Send", ((Alert) shown).getString());
	}
}
