/*
 * A single shared error alert with a five-second timeout, shown on the Display given to init.
 */
package dinesh.mobile.composer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

class ErrorScreen extends Alert {
	private static ErrorScreen instance = null;
	private static Display      display;
	
	private ErrorScreen(Image image, Display display) {
		super("Error", null, image, AlertType.ERROR);
		setTimeout(5000);
		ErrorScreen.display = display;
	}
	
	/**
	 * Only the first call creates the instance and records the display; later calls are ignored.
	 * init must run before showError, which uses instance directly.
	 */
	static void init(Image image, Display display) {
		if (instance == null)
			instance = new ErrorScreen(image, display);
	}
	
	static void showError(String message) {
		instance.setString(message);
		display.setCurrent(instance);
	}
}
