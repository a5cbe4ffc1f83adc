package dinesh.mobile.composer;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the Vserv ad SDK's VservManager: it shows no ad. showAtStart hands over to the
 * MIDlet's own start, showAtEnd ends the MIDlet.
 */
public class VservManager {
	public static boolean startMainApp = false;

	private final MIDlet midlet;

	public VservManager(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		startMainApp = true;
		((ComposerMIDlet) midlet).constructorMainApp();
		((ComposerMIDlet) midlet).startMainApp();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
