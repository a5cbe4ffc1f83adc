/*
 * The main MIDlet gets the ringtone composer going, moves between its screens and turns songs into
 * stored records, keystroke lists or SMS messages. startApp and exitRequested hand control to
 * VservManager with a settings table the first time each runs; once VservManager.startMainApp is
 * set, startApp goes straight to the entry list. Screens call back into package methods such as
 * entryScreenDone, toneListScreenDone and saveTone. Those methods share the ToneStore created in
 * constructorMainApp, so constructorMainApp must run before any of them.
 */
package dinesh.mobile.composer;

import dinesh.mobile.sms.messaging.RingtoneMessage;
import dinesh.mobile.sms.ringtone.BasicSong;
import dinesh.mobile.sms.ringtone.Constants;
import dinesh.mobile.sms.ringtone.NoteInstruction;
import dinesh.mobile.sms.ringtone.PatternInstruction;
import dinesh.mobile.sms.ringtone.RingtoneProgrammingLanguage;
import dinesh.mobile.sms.ringtone.Sound;
import dinesh.mobile.sms.ringtone.TempoInstruction;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;

/**
 * Implements Constants so its constant names can be used unqualified.
 */
public class ComposerMIDlet extends MIDlet implements Constants {
	EntryScreen entry ;
	ToneStore store;
	ToneListScreen nameList;
	EditCanvas editCanvas;
	/**
	 * Static so the settings table and MIDlet reference outlive this instance while VservManager
	 * uses them.
	 */
	static Hashtable configHashTable = null;
	static MIDlet vservMidlet = null;
	/**
	 * Once-only guards: each stops a second start or end sequence from being set up if its entry
	 * point is called again.
	 */
	static boolean isStartInstanceRunning =false;
	static boolean isEndInstanceRunning =false;
	
	public void startMainApp() {
		Display.getDisplay(this).setCurrent(entry);
	}
	
	public void pauseMainApp() {
	}
	
	/**
	 * Clears the screen and writes pending tone changes back through the store, then waits one
	 * second before returning.
	 */
	public void destroyApp(boolean unconditional) {
		Display.getDisplay(this).setCurrent(null);
		store.updateRecordStore();
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			
		}
	}

    /**
     * Tears down the app first, then builds the end settings table and calls showAtEnd; only the
     * first call gets past the guard.
     */
    public void exitRequested() {
        destroyApp(true);  
        
		vservMidlet = this;
		if(isEndInstanceRunning)return;
		isEndInstanceRunning = true;	
		configHashTable = new Hashtable();    
		configHashTable.put("staticAdOnlyOnFailure","false");  
		configHashTable.put("zoneId","YOUR_ZONE_ID");  
		configHashTable.put("viewMandatory","true");  
		configHashTable.put("staticAdResource","Your_Resource_Name.Extention");  
		configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");  
		configHashTable.put("staticAdPosition","0");  
		configHashTable.put("staticAdTemplate","staticAd_end.txt");
		configHashTable.put("showAds","true");  
		VservManager vservManager = new VservManager(vservMidlet,configHashTable);
		vservManager.showAtEnd();
	}
	
	/**
	 * For "Exit", exitRequested runs and the last branch keeps the label from being shown as an
	 * error; any label other than New, Open or Exit is shown as an error text.
	 */
	void entryScreenDone(String nextMenu) {
		if (nextMenu.equals("Exit"))
		{
			exitRequested();
		}

		if (nextMenu.equals("New")) {
			Display.getDisplay(this).setCurrent(new EditCanvas(this));
		} else if (nextMenu.equals("Open")) {
			nameList = new ToneListScreen(this, store.getNames());
			Display.getDisplay(this).setCurrent(nameList);
		} else if(!nextMenu.equals("Exit"))
				ErrorScreen.showError(nextMenu);
	}
	
	void toneListScreenBack() {
		Display.getDisplay(this).setCurrent(entry);
	}
	
	/**
	 * Assumes part 1 of the tone's first command is a Sound holding a BasicSong, and reads only
	 * pattern 0. Each instruction is printed with a trailing ';', which is the form getKeyStrokes
	 * splits on.
	 */
	void toneListScreenDone(String name) {
		RingtoneProgrammingLanguage tone = store.getTone(name);
		Sound sound = (Sound) tone.getCommand(0).getCommandPart(1);
		BasicSong song = (BasicSong) sound.getSoundCommandSpecifier();
		String songTitle = song.getTitle();
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < song.getSongPattern(0)
						.getPatternInstructionLength(); i++) {
				stringBuffer.append(song.getSongPattern(0).getPatternInstruction(i)
						.print() + ";");
		}		
		String pattern = stringBuffer.toString();
		editCanvas = new EditCanvas(this, name, songTitle, pattern);
		Display.getDisplay(this).setCurrent(editCanvas);
	}
	
	RingtoneProgrammingLanguage buildTone(String title, String pattern) {
		return RingtoneProgrammingLanguage.build(title, pattern);
	}
	
	byte[] convertTone(String title, String pattern) {
		RingtoneProgrammingLanguage rt = buildTone(title, pattern);
		return rt.getBytes();
	}
	
	/**
	 * Returns two rows of equal length, key codes in row 0 and times in row 1. Each note adds at
	 * most two strokes, a '#' switch plus its key, so vector.size() * 2 is an upper bound and the
	 * result is trimmed to strokeCount.
	 */
	int[][] getKeyStrokes(String pattern) {
		Vector vector = new Vector();
		String tmp = "";
		
		// Characters after the last ';' are dropped, so an instruction without a closing ';' is
		// ignored.
		for (int i = 0; i < pattern.length(); i++)
			if (pattern.charAt(i) == ';') {
				vector.addElement(PatternInstruction.build(tmp));
				tmp = "";
			} else
				tmp += pattern.charAt(i);
		
		// Notes before any tempo instruction are timed at 63.
		int tempo = 63;
		int strokeCount = 0;
		// Mode 0 or 1, toggled by an emitted '#' stroke; it starts at 0.
		int status = 0;
		int strokes[][] = new int[2][vector.size() * 2];
		for (int i = 0; i < vector.size(); i++) {
			Object instr = vector.elementAt(i);
			if (instr instanceof TempoInstruction) {
				TempoInstruction t_instr = (TempoInstruction) instr;
				// Relies on print() giving one leading character followed by the number; anything
				// else makes parseInt throw.
				String t_str = t_instr.print();
				String t_tempo_str = t_str.substring(1);
				tempo = Integer.parseInt(t_tempo_str);
				continue;
			}
			// only notes produce key strokes; other instructions are skipped
			if (!(instr instanceof NoteInstruction))
				continue;
			NoteInstruction nt_instr = (NoteInstruction) instr;
			boolean valid = true;
			switch (nt_instr.getValue()) {
			case 1:
			case 3:
			case 5:
			case 6:
			case 8:
			case 10:
			case 12:
				// Values 1,3,5,6,8,10,12 need status 0; if the mode is 1, the # key is emitted
				// first with time 1 to switch back.
				if (status != 0) {
					status = 0;
					strokes[0][strokeCount] = Canvas.KEY_POUND;
					strokes[1][strokeCount] = 1;
					strokeCount++;
				}
				break;
	
			case 2:
			case 4:
			case 7:
			case 9:
			case 11:
				// Values 2,4,7,9,11 need status 1, reached the same way with the # key.
				if (status == 0) {
					status = 1;
					strokes[0][strokeCount] = Canvas.KEY_POUND;
					strokes[1][strokeCount] = 1;
					strokeCount++;
				}
				break;
	
			case 0:
				break;
			
			// Values outside 0 to 12 are skipped without producing a stroke.
			default:
				valid = false;
			}
			if (!valid)
				continue;
			// Keys 0 to 7; each value pair shares one key, the mode from the step above tells them
			// apart.
			switch (nt_instr.getValue()) {
			case 0:
				strokes[0][strokeCount] = Canvas.KEY_NUM0;
				break;
	
			case 1:
			case 2:
				strokes[0][strokeCount] = Canvas.KEY_NUM1;
				break;
	
			case 3:
			case 4:
				strokes[0][strokeCount] = Canvas.KEY_NUM2;
				break;
	
			case 5:
				strokes[0][strokeCount] = Canvas.KEY_NUM3;
				break;
	
			case 6:
			case 7:
				strokes[0][strokeCount] = Canvas.KEY_NUM4;
				break;
	
			case 8:
			case 9:
				strokes[0][strokeCount] = Canvas.KEY_NUM5;
				break;
	
			case 10:
			case 11:
				strokes[0][strokeCount] = Canvas.KEY_NUM6;
				break;
	
			case 12:
				strokes[0][strokeCount] = Canvas.KEY_NUM7;
				break;
	
			default:
				valid = false;
				break;
			}
			if (valid) {
				// Integer division: with tempo 63, full = 240000 / 63 = 3809, and duration 2 then
				// gives 3809 / 4 = 952.
				int full = (int) (240000L / tempo);
				// A duration outside 0 to 5 leaves the time at the array's default of 0, but the
				// key still counts.
				switch (nt_instr.getDuration()) {
					case 0:
						strokes[1][strokeCount] = full / 1;
						break;
	
					case 1:
						strokes[1][strokeCount] = full / 2;
						break;
					case 2:
						strokes[1][strokeCount] = full / 4;
						break;
					case 3:
						strokes[1][strokeCount] = full / 8;
						break;
					case 4:
						strokes[1][strokeCount] = full / 16;
						break;
					case 5:
						strokes[1][strokeCount] = full / 32;
						break;
				}
				strokeCount++;
			}
		}
	
		int keys[][] = new int[2][strokeCount];
		for (int i = 0; i < keys[0].length; i++) {
			keys[0][i] = strokes[0][i];
			keys[1][i] = strokes[1][i];
		}
	
		return keys;
	}
	
	void editCanvasBack(String tone_name) {
		nameList = new ToneListScreen(this, store.getNames(), tone_name);
		Display.getDisplay(this).setCurrent(nameList);
	}
	
	/**
	 * Stores the tone under name; the title and pattern are rebuilt into a tone the same way
	 * convertTone does.
	 */
	void saveTone(String name, String title, String pattern) {
		store.update(name, buildTone(title, pattern));
	}
	
	void deleteTone(String name) {
		store.getNextName(name);
		store.removeEntry(name);
		nameList = new ToneListScreen(this, store.getNames());
		Display.getDisplay(this).setCurrent(nameList);
	}
	
	/**
	 * Any failure while opening, building or sending shows "Cannot Send". The local connection
	 * uses port 8888, while the destination port comes from the RingtoneMessage.
	 */
	void sendTone(String title, String pattern, String destinationNumber) {
			RingtoneMessage message = new RingtoneMessage(buildTone(title, pattern));
			MessageConnection messageConnection = null;
	
			try {
				messageConnection = (MessageConnection) Connector.open("sms://:" + 8888);
	
				BinaryMessage binaryMessage = (BinaryMessage) messageConnection.newMessage(MessageConnection.BINARY_MESSAGE);
				
				binaryMessage.setAddress("sms://" + destinationNumber + ":" + message.getPort());
				binaryMessage.setPayloadData(message.getBytes());
				messageConnection.send(binaryMessage);
			} catch (Exception e) {
				ErrorScreen.showError("Cannot Send");
			} finally {
				// the port is released whether or not the message went out
				try {
					if (messageConnection != null)
						messageConnection.close();
				} catch (IOException e) {
				}
			}
	}
	
	/**
	 * Passes the pause on only once VservManager has set startMainApp.
	 */
	public void pauseApp() {
		if (!VservManager.startMainApp)
			return;
		else
			pauseMainApp();
	}
	
	/**
	 * Sets up ErrorScreen before anything can call showError, creates the entry screen and gets
	 * the shared store, then waits two seconds.
	 */
	public void constructorMainApp()
	{
		ErrorScreen.init(null, Display.getDisplay(this));
		entry = new EntryScreen(this);
		store = ToneStore.getToneStore();
		try {
			Thread.sleep(2000);
		} catch (Exception e) {
			
		}
	}

	/**
	 * Before startMainApp is set, builds the start settings table and calls showAtStart; the guard
	 * lets this happen only once.
	 */
	protected void startApp() {
		if ( VservManager.startMainApp ) {
			startMainApp();
			return;
		}
		if(isStartInstanceRunning)return;
		isStartInstanceRunning = true;
		configHashTable = new Hashtable();    
		configHashTable.put("staticAdOnlyOnFailure","false");  
		configHashTable.put("staticAdTemplate","staticAd_start.txt");  
		configHashTable.put("zoneId","YOUR_ZONE_ID");
		configHashTable.put("viewMandatory","true");  
		configHashTable.put("staticAdPosition","0");  
		configHashTable.put("staticAdResource","Your_Resource_Name.Extention");  
		configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");  
		configHashTable.put("showAds","true");  
		VservManager vservManager = new VservManager(this,configHashTable);
		vservManager.showAtStart();
		
	}
}
