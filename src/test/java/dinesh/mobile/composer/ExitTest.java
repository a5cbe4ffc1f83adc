/*
 * Starts a MIDlet of its own, saves one tone and sends Exit, then checks that the record store
 * holds that tone and that the MIDlet is no longer current.
 */
package dinesh.mobile.composer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit, in a JVM of its own: it ends the MIDlet.
 */
public class ExitTest {
	@Test
	public void exitWritesTheStoreAndEndsTheMIDlet() throws Exception {
		ComposerMIDlet midlet = Emulator.start();
		EditCanvas canvas = new EditCanvas(midlet);
		canvas.saveAsScreenDone("kept");
		byte[] tone = midlet.store.getTone("kept").getBytes();
		midlet.entry.commandAction(new Command("Exit", Command.EXIT, 0), midlet.entry);
		byte[] record = RecordStore.openRecordStore("tones", false).getRecord(1);
		byte[] expected = new byte[5 + tone.length];
		// Record 1 holds the name's length as one byte (4 for kept), then the name, then the tone
		// bytes.
		System.arraycopy("\4kept".getBytes(), 0, expected, 0, 5);
		System.arraycopy(tone, 0, expected, 5, tone.length);
		assertArrayEquals(expected, record);
		// After Exit, the emulator's current MIDlet must no longer be this one.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
