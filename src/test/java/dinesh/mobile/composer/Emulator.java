package dinesh.mobile.composer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator without a window, on this class loader and an in-memory
 * record store, and waits for what it shows.
 */
class Emulator {
	static ComposerMIDlet start() {
		// The system class loader lets tests reach the MIDlet's package-private members; "--rms
		// memory" keeps record stores off disk.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--quiet",
			"dinesh.mobile.composer.ComposerMIDlet"});
		return (ComposerMIDlet) MIDletBridge.getCurrentMIDlet();
	}

	static Displayable current(ComposerMIDlet midlet) {
		return Display.getDisplay(midlet).getCurrent();
	}

	// what is shown once it is of the given class and not the old one; setCurrent takes a moment
	static Displayable shown(ComposerMIDlet midlet, Class type, Displayable old) throws InterruptedException {
		// Up to 100 tries 50 ms apart, about 5 s; after that it returns whatever is shown, which
		// may not be of that type.
		for (int i = 0; i < 100; i++) {
			Displayable current = current(midlet);
			if (type.isInstance(current) && current != old)
				return current;
			Thread.sleep(50);
		}
		return current(midlet);
	}
}
