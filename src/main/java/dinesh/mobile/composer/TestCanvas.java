/*
 * Shows a keypad test screen: a treble staff on which the held digit key places a note, played
 * through the shared TonePlayer while sound is enabled. keyPressed maps keys 0 to 7 to a row of
 * the frequency table, with # toggling sharp, and keyReleased clears the note only for the key
 * that set it. paint clears the screen, then draws clef, note and staff lines in that order, so
 * the lines land over the note. Back stops any tone before handing control to the EditCanvas
 * through testCanvasBack.
 */
package dinesh.mobile.composer;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class TestCanvas extends Canvas implements CommandListener {
	static private final int SILENT = -1;
	/**
	 * Row index is the digit key, column 0 the natural and column 1 the sharp frequency in Hz;
	 * rows 3 and 7 hold equal values, so sharp neither changes their tone nor draws a sign.
	 */
	static private int frequencies[][] = { {0, 0}, {523, 554},
		 {587, 622}, {659, 659}, {698, 740},
		 {784, 831}, {880, 932}, {988, 988} };

	static private final int NATURAL = 0;
	static private final int SHARP = 1; 

	static private final int CLEF_G_LINE_Y = 32 - 2;
	static private final int NOTE_WIDTH = 7;
	static private final int NOTE_HEIGHT = 7;
	static private final int SHARP_WIDTH = 5;
	static private final int LINE_SPACING = 6;
	static private final int TOP_LINE_Y = 12;
	static private final int MIDDLE_C_Y = 42;
	static private final int LAYOUT_HEIGHT = 46;
	static private final int SHARP_OFFSET = 7;
	static private final int LEGER_LINE_WIDTH = 11;
	 
	private boolean soundEnabled;
	private boolean displayed;

	private int note;
	private int currentKey;
	private boolean sharp;
	private final Image trebleImg;
	private final Image noteImg;
	private final Image sharpImg;
	private final EditCanvas parent;
	private final TonePlayer tonePlayer;


	TestCanvas(EditCanvas parent, TonePlayer tonePlayer) {
		super();
		
		// initialize members
		note = SILENT;
		sharp = false;
		displayed = true;

		this.parent = parent;
		this.tonePlayer = tonePlayer;

		// Load images
		trebleImg = createImage("/treble.png");
		noteImg = createImage("/note.png");
		sharpImg = createImage("/sharp.png");

		addCommand(new Command("Back", Command.BACK, 1));
		setCommandListener(this);
	}


	public void showNotify() {
		displayed = true;
	}


	public void hideNotify() {
		displayed = false;
	}


	public void paint(Graphics g) {
		int screenWidth = getWidth();
		int screenHeight = getHeight();

		// clear screen
		g.setColor(0xffffff);
		g.fillRect(0, 0, screenWidth, screenHeight);

		// Centres the 46-pixel layout vertically; on a 100-pixel screen yStart is 27.
		int yStart = (getHeight() - LAYOUT_HEIGHT) / 2;

		// draw clef
		g.drawImage(trebleImg, 1, yStart - 10, Graphics.LEFT | Graphics.TOP);

		// draw note
		if (note != SILENT) drawNote(g, yStart, screenWidth);

		// draw lines
		drawLines(g, yStart, screenWidth);
	}


	private void drawLines(Graphics g, int yStart, int screenWidth) {
		int y1, y2;

		// draw lines
		g.setColor(0x000000);
		y2 = yStart + TOP_LINE_Y;
		// Draws five lines at yStart plus 12, 18, 24, 30 and 36; y1 takes the previous y2, so the
		// last computed y2 is never drawn.
		for (int i = 0; i < 5; i++) {
			y1 = y2;
			y2 = yStart + TOP_LINE_Y + LINE_SPACING * (i + 1);
		
			g.drawLine(0, y1, screenWidth - 1, y1);
		}
	}


	private void drawNote(Graphics g, int yStart, int screenWidth) {
		// Each note step moves half a line spacing up; note 3 gives yStart + 42 - 24/2 = yStart +
		// 30, the fourth line from the top.
		int y = yStart + MIDDLE_C_Y - ((note + 1) * LINE_SPACING) / 2;
		int x = screenWidth / 2;

		// draw note
		g.drawImage(noteImg, x, y, Graphics.HCENTER | Graphics.VCENTER);

		// if there is a leger line, draw it.
		if (note == 1) {
			g.setColor(0x000000);
			g.drawLine(x - LEGER_LINE_WIDTH / 2, y,
				   x + LEGER_LINE_WIDTH / 2, y);
		}

		// if sharp exists for this note and sharp is selected
		// for this note, draw the sharp sign
		if (sharp && 
		    (frequencies[note][SHARP] != frequencies[note][NATURAL]))
			g.drawImage(sharpImg,
				    x - SHARP_OFFSET, y,
				    Graphics.HCENTER | Graphics.VCENTER);
	}
					

	public void commandAction(Command c, Displayable d) {
		if (c.getLabel().equals("Back")) {
			stopNote();
			parent.testCanvasBack();
		}
	}


	public void keyPressed(int keyCode) {
		// # toggles sharp
		if (keyCode == KEY_POUND) {
			sharp = !sharp;
		} else {
			switch (keyCode) {
			case KEY_NUM0:
				note = 0;
				break;

			case KEY_NUM1:
				note = 1;
				break;

			case KEY_NUM2:
				note = 2;
				break;

			case KEY_NUM3:
				note = 3;
				break;

			case KEY_NUM4:
				note = 4;
				break;

			case KEY_NUM5:
				note = 5;
				break;

			case KEY_NUM6:
				note = 6;
				break;

			case KEY_NUM7:
				note = 7;
				break;

			default:
				note = SILENT;
				break;
			}
	       
			// Runs before repaint so the tone starts without waiting for drawing; a key outside 0
			// to 7 silences the display but still becomes currentKey.
			if ((note != SILENT) && soundEnabled) startNote();

			currentKey = keyCode;
		}

		// paint if displayed
		if (displayed) repaint();
	}


	public void keyReleased(int keyCode) {
		// check if released key is same as pressed. Note
		// released only if key same as keyPressed
		if (keyCode == currentKey) {
			note = SILENT;
			if (soundEnabled) stopNote();
		}

		// paint if displayed
		if (displayed) repaint();
	}


	private void startNote() {
		// The sharp flag is read when the key goes down, so toggling # later does not retune a
		// sounding note.
		tonePlayer.play(frequencies[note][sharp ? SHARP : NATURAL]);
	}


	void stopNote() {
		tonePlayer.stop();
	}


	static private Image createImage(String name) {
		Image img = null;

		try {
			img = Image.createImage(name);
		} catch (IOException ignore) {
		}

		// Null is returned when the resource cannot be read.
		return img;
	}
		

	void setSoundEnabled(boolean enable) {
		soundEnabled = enable;
	}


	public boolean getSoundEnabled() {
		return soundEnabled;
	}


	public boolean getSharp() {
		return sharp;
	}


	public boolean isDisplayed() {
		return displayed;
	}
}
