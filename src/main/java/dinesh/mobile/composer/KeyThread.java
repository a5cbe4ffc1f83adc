package dinesh.mobile.composer;

/**
 * Shows a pattern while it plays by pressing its key strokes on a TestCanvas, each held for its
 * time; stops once the canvas is no longer displayed.
 */
class KeyThread extends Thread {
	private final TestCanvas canvas;
	private final int[][] strokes;

	KeyThread(ComposerMIDlet parent, TestCanvas canvas, String pattern) {
		this.canvas = canvas;
		strokes = parent.getKeyStrokes(pattern);
	}

	public void run() {
		// strokes[0] holds key codes and strokes[1] how many ms each is held; the loop ends early
		// once the canvas is no longer displayed.
		for (int i = 0; i < strokes[0].length && canvas.isDisplayed(); i++) {
			canvas.keyPressed(strokes[0][i]);
			try {
				sleep(strokes[1][i]);
			} catch (InterruptedException e) {
				return;
			}
			canvas.keyReleased(strokes[0][i]);
		}
	}
}
