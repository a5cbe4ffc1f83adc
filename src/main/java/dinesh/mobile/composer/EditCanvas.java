/*
 * Edits a ringtone as a grid of notes on a key-driven canvas, keeping two forms of the tone in
 * step. One is a Vector of [note code, scale code] pairs, which paint and the key handlers work
 * on. The other is a semicolon-separated pattern string with a tempo/volume/scale prologue, which
 * is what gets saved, played and sent. notesVector parses a pattern into the vector and sets
 * tempo, volume and scale from its prologue, while patternString rebuilds the pattern, so edits to
 * notes are followed by a rebuild. Keys 0–7 insert a pause or note on release; 8, 9, star and
 * pound change the note before the cursor; arrow keys move the cursor pos; commands and the screen
 * call-backs pass the Display between this canvas and other screens.
 */
package dinesh.mobile.composer;

import dinesh.mobile.sms.ringtone.RingtoneProgrammingLanguage;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// the main edit canvas - special canvas that allows for true compositions over keypresses

class EditCanvas extends Canvas implements CommandListener {
    // input data
    private final ComposerMIDlet parent;
    
    // tone data
    private String name, title, pattern;
    /**
     * Each element is a two-string array: [0] is the note code, a letter with an optional '#', up
     * to three dots and an optional "/divisor" (for example "C#./4"), or starting with 'P' for a
     * pause; [1] is the scale code such as "S2".
     */
    private Vector notes; // String[] of (notevalue, scaleing)
    /**
     * tempo, volume and scale form the pattern prologue; duration is the default divisor a new
     * note gets when no earlier non-pause note supplies one.
     */
    private int tempo, volume, scale, duration;
    
    // state variables
    private TonePlayer tonePlayer;
    /**
     * Sounds a tone while a number key is held on this canvas; the Play and Tone Test commands
     * build their own TestCanvas instances on the same player.
     */
    private TestCanvas testCanvas;
    private KeyThread keyThread;
    /**
     * Set when Play starts and cleared again by testCanvasBack.
     */
    private boolean playing;
    /**
     * pos is a cursor between notes, from 0 to notes.size(); key edits act on the note at pos - 1
     * and inserts go in at pos. pressedKey is the code of the key currently held, or -1 when none
     * is.
     */
    private int pos, printedPos, pressedKey;
    /**
     * Set when one of keys 0–7 goes down and read on release to measure how long it was held.
     */
    private long pressedTime;
    private boolean pounded;
    
    // basic rendering support
    public static final Font SHARP_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL), DOT_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), NOTE_VALUE_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_LARGE);
    /**
     * Parts of one note cell, measured from the fonts so the layout follows the device's font
     * sizes.
     */
    public static final int SHARP_WIDTH = SHARP_FONT.stringWidth("#"), DOT_WIDTH = DOT_FONT.stringWidth("."), DOT_HEIGHT = DOT_FONT.stringWidth("."), SCALE_WIDTH = SHARP_FONT.stringWidth("8"), NOTE_VALUE_WIDTH = NOTE_VALUE_FONT.stringWidth("G"), DURATION_LEVEL_WIDTH = SHARP_FONT.stringWidth("32");
    public static final int SHARP_COLOR = 0xFF, NOTE_VALUE_COLOR = 0xFF0000, DOT_COLOR = 0xFF0000, DURATION_LEVEL_COLOR = 0xFF00, SCALE_COLOR = 0xFF00FF;
    /**
     * A cell holds, from left to right, the sharp, the dots, the duration level, the note letter
     * and the scale digit, plus 3 pixels of padding, of which drawNote uses 2 as its left margin.
     */
    public static final int NOTE_WIDTH = 3 + SHARP_WIDTH + DOT_WIDTH + DURATION_LEVEL_WIDTH + NOTE_VALUE_WIDTH + SCALE_WIDTH, NOTE_HEIGHT = NOTE_VALUE_FONT.getHeight();

    /**
     * Fixed once in the constructor; the integer divisions drop leftover pixels and the offsets
     * centre the grid in them. For example, a 128-pixel-wide canvas with a 40-pixel NOTE_WIDTH
     * fits 3 notes per line with offsetX (128 - 120) / 2 = 4.
     */
    private int canvasWidth, canvasHeight, notesPerLine, noteLines, notesPerCanvas, offsetX, offsetY;
    
    // commands
    private Command clearCommand;
    private Command modeCommand; // for switch-view (standard or graphical screen)
    private boolean graphicalMode; // true if the graphical view is enabled
    
    // constructor for creating a new file
    EditCanvas(final ComposerMIDlet parent) {
        // A null name marks a tone not yet saved, which Save and Delete check; the empty pattern
        // selects the default tempo, volume and scale.
        this(parent, null, "", "");
    }
    
    // constructor for opening a file
    EditCanvas(final ComposerMIDlet parent, final String name, final String title, final String pattern) {
        super();
        // setup commands
        addCommand(new Command("Play", Command.OK, 0));
        addCommand(new Command("Save", Command.SCREEN, 0));
        addCommand(new Command("Save As", Command.SCREEN, 0));
        addCommand(new Command("Delete", Command.SCREEN, 0));
        modeCommand = new Command("Switch View", Command.SCREEN, 0);
        addCommand(modeCommand); // value depends on mode
        addCommand(new Command("Tone Test", Command.SCREEN, 0));
        addCommand(new Command("Empty Screen", Command.SCREEN, 0));
        addCommand(new Command("Edit Title", Command.SCREEN, 0));
        addCommand(new Command("Tempo,Vol.,Scale", Command.SCREEN, 0));
        addCommand(new Command("Edit Pattern", Command.SCREEN, 0));
        addCommand(new Command("Send", Command.SCREEN, 0));
        addCommand(new Command("ToneList", Command.BACK, 1));
        clearCommand = new Command("Clear", Command.BACK, 0);  // added only while there are notes
        setCommandListener(this);
        
        // set fields
        this.parent = parent;
        this.name = name;
        this.title = title;
        this.pattern = pattern;
        duration = 4;
        // For an existing pattern, notesVector sets tempo, volume and scale from the prologue as a
        // side effect while it builds the note list.
        if(pattern.length() == 0) {
            // default tempo, volume and scale
            tempo = 63;
            volume = 7;
            scale = 1;
            notes = new Vector();
            patternString(notes);
        } else { // make sure all commands necessary to edit pattern
            notes = notesVector(pattern);
            pos = notes.size();
            addCommand(clearCommand);
        }
        // One player is chosen here and shared by every TestCanvas and by Play.
        tonePlayer = makeTonePlayer();
        testCanvas = new TestCanvas(this, tonePlayer);
        testCanvas.setSoundEnabled(true);
        pos = 0;
        printedPos = 0;
        pressedKey = -1;
        pounded = false;
        
        // setup canvas info
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        notesPerLine = canvasWidth / NOTE_WIDTH;
        noteLines = canvasHeight / NOTE_HEIGHT;
        notesPerCanvas = noteLines * notesPerLine;
        offsetX = (canvasWidth - notesPerLine * NOTE_WIDTH) / 2;
        offsetY = (canvasHeight - noteLines * NOTE_HEIGHT) / 2;
        graphicalMode = false;
    }
    
    public void paint(final Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        final int n = notes.size();
        // first is pos rounded down to the start of its page; with 12 notes per page and pos 14,
        // first is 12 and notes 12 to 23 are drawn. The loop also stops at the last note, so a
        // short final page leaves the rest of the screen white.
        final int first = pos - (pos % notesPerCanvas);
        for(int i = first; i < n && i - first < notesPerCanvas; i++) {
            final int x = ((i - first) % notesPerLine) * NOTE_WIDTH;
            final int y = ((i - first) / notesPerLine) * NOTE_HEIGHT;
            drawNote(g, ((String[])notes.elementAt(i))[0], ((String[])notes.elementAt(i))[1], x + offsetX, y + offsetY);
        }
        // The cursor uses the same page-relative index as the notes, so pos 14 on a 12-note page
        // with 4 notes per line sits in the first row at cell 2.
        final int x = ((pos % notesPerCanvas) % notesPerLine) * NOTE_WIDTH;
        final int y = (pos % notesPerCanvas) / notesPerLine * NOTE_HEIGHT;
        g.setColor(0); // black line
        g.drawLine(offsetX + x + 1, offsetY + y, offsetX + x + 1, offsetY + y + NOTE_HEIGHT);
    }
    
    /**
     * Draws one note cell from its note code and scale code at the cell's top-left corner. In
     * standard mode the scale digit and the divisor are printed as text; in graphical mode the
     * divisor becomes the height of a bar and the scale a marker on a vertical line. Pauses get no
     * scale mark and no drawn dots.
     */
    private void drawNote(final Graphics g, final String name, final String noteScale, int x, int y) {
        x += 2;
        int length = name.length();
        
        g.setColor(SCALE_COLOR);
        // The scale code is "S" followed by digits, so the number starts at index 1.
        int s = Integer.parseInt(noteScale.substring(1));
        if(graphicalMode && name.charAt(0) != 'P') {
            int height = NOTE_HEIGHT - 2; // exclude border
            g.drawLine(x + SHARP_WIDTH + DOT_WIDTH + NOTE_VALUE_WIDTH + DURATION_LEVEL_WIDTH + SCALE_WIDTH / 2, y + 1, x + SHARP_WIDTH + DOT_WIDTH + NOTE_VALUE_WIDTH + DURATION_LEVEL_WIDTH + SCALE_WIDTH / 2, y + height - 1);
            // The marker's offset works out to height * (3 - s) / 4, so S3 sits at the top and S0
            // lowest; with height 18 and S1 the marker is 9 pixels down.
            int scaleY = y + (4 * height - height * (s + 1)) / 4; // higher scale is drawn higher
            g.fillRect(x + SHARP_WIDTH + DOT_WIDTH + NOTE_VALUE_WIDTH + DURATION_LEVEL_WIDTH, scaleY + 1, SCALE_WIDTH, height / 8);
            height += 2;
        } else if(name.charAt(0) != 'P') {
            g.setFont(SHARP_FONT);
            g.drawString(String.valueOf(s), x + (SHARP_WIDTH + DOT_WIDTH + NOTE_VALUE_WIDTH + DURATION_LEVEL_WIDTH) + 1, y + NOTE_HEIGHT - SHARP_FONT.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
        }
        
        g.setFont(NOTE_VALUE_FONT);
        g.setColor(NOTE_VALUE_COLOR);
        // Only in standard mode is a pause shown as "-"; in graphical mode it falls through to the
        // last branch and shows its own letter.
        if(!graphicalMode && name.charAt(0) == 'P') {
            g.drawString("-", x + SHARP_WIDTH + DOT_WIDTH + DURATION_LEVEL_WIDTH, y, Graphics.TOP | Graphics.LEFT);
        } else if(name.charAt(0) == 'H') {
            g.drawString("B", x + SHARP_WIDTH + DOT_WIDTH + DURATION_LEVEL_WIDTH, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString(String.valueOf(name.charAt(0)), x + SHARP_WIDTH + DOT_WIDTH + DURATION_LEVEL_WIDTH, y, Graphics.TOP | Graphics.LEFT);
        }
        
        // draw sharp and/or prepare dimension of level
        int level = 1; // index into the note name, later the height of the level
        int divisor = 1;
        if(length > 1) {
            if(name.charAt(level) == '#') {
                // The '#' is skipped for every letter, but the sharp is drawn only for these five
                // letters.
                if(name.charAt(0) == 'C' || name.charAt(0) == 'D' || name.charAt(0) == 'F' || name.charAt(0) == 'G' || name.charAt(0) == 'A') {
                    g.setFont(SHARP_FONT);
                    g.setColor(SHARP_COLOR);
                    g.drawString("#", x + DOT_WIDTH, y, Graphics.TOP | Graphics.LEFT);
                }
                level++;
            }
            // Each further dot is drawn one DOT_HEIGHT higher, so up to three dots stack upward
            // from 2 * DOT_HEIGHT.
            if(length > level && name.charAt(level) == '.') {
                g.setFont(DOT_FONT);
                g.setColor(DOT_COLOR);
                if(name.charAt(0) != 'P') g.drawString(".", x + SHARP_WIDTH, y + 2 * DOT_HEIGHT, Graphics.TOP | Graphics.LEFT);
                if(length > ++level && name.charAt(level) == '.') {
                    if(name.charAt(0) != 'P') g.drawString(".", x + SHARP_WIDTH, y + 1 * DOT_HEIGHT, Graphics.TOP | Graphics.LEFT);
                    if(length > ++level && name.charAt(level) == '.') {
                        if(name.charAt(0) != 'P') g.drawString(".", x + SHARP_WIDTH, y + 0 * DOT_HEIGHT, Graphics.TOP | Graphics.LEFT);
                        level++;
                    }
                }
            }
            // A '/' must have at least one character after it to count. The bar height is then
            // NOTE_HEIGHT / divisor + 1; with NOTE_HEIGHT 20, "/4" gives 6 and "/32" gives 1.
            if(length > level + 1 && name.charAt(level) == '/') {
                divisor = Integer.parseInt(name.substring(level + 1));
                level = NOTE_HEIGHT / divisor + 1;
            }
        }
        // A note without a divisor, or one whose bar would be too tall, gets the full cell height
        // less the 2-pixel border.
        if(divisor == 1 || level > NOTE_HEIGHT) {
            level = NOTE_HEIGHT - 2; // border fits NOTE_HEIGHT
        }
        g.setColor(DURATION_LEVEL_COLOR);
        if(graphicalMode) { // draw rectangle for level
            g.fillRect(x + SHARP_WIDTH + DOT_WIDTH, y + NOTE_HEIGHT - level - 1, DURATION_LEVEL_WIDTH, level);
        } else {
            g.setFont(SHARP_FONT);
            if(divisor > 1) {
                g.drawString(String.valueOf(divisor), x + SHARP_WIDTH + DOT_WIDTH + 1, y + NOTE_HEIGHT - SHARP_FONT.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Dispatches on the command's label, so the "Standard Screen" and "Graphical Screen" labels
     * that replace modeCommand are handled in their own branches.
     */
    public void commandAction(final Command c, final Displayable s) {
        // default file name built from the first notes
        String toneName = "$";
        for(int i = 0; i < notes.size() && i < notesPerLine; i++) {
            String n = ((String[])notes.elementAt(i))[0];
            toneName += String.valueOf(n.charAt(n.lastIndexOf(';') + 1));
        }
        toneName += "$.nrt";
        if(c.getLabel().equals("Clear")) {
            // Works like a backspace: the note before the cursor is removed and the cursor moves
            // back onto its place.
            if(pos == 0) return; // nothing before the cursor
            notes.removeElementAt(pos - 1);
            pos--;
            if(notes.size() == 0) {
                removeCommand(clearCommand); // needs to be added only when pos > 0 or notes.size() > 0
            }
            pattern = patternString(notes);
            pressedKey = -1;
            repaint();
        } else if(c.getLabel().equals("Play")) {
            // Play shows a new TestCanvas with its own key sound turned off, while a KeyThread
            // steps through the pattern and the shared player plays the tone the parent converted.
            TestCanvas t = new TestCanvas(this, tonePlayer);
            Display.getDisplay(parent).setCurrent(t);
            t.setSoundEnabled(false);
            playing = true;
            keyThread = new KeyThread(parent, t, pattern);
            keyThread.start();
            tonePlayer.play(parent.convertTone(toneName, pattern));
        } else if(c.getLabel().equals("Save")) {
            // A tone not yet saved first needs a title, offering the current title or else the
            // default name. The chain then goes through inputTitleScreenDone and SaveAsScreen to
            // saveAsScreenDone, which stores the tone.
            if(name == null) {
                if(title.length() > 0) {
                    toneName = title;
                }
                Display.getDisplay(parent).setCurrent(new InputTitleScreen(this, toneName, true));
            } else {
                parent.saveTone(name, title, pattern);
                Display.getDisplay(parent).setCurrent(this);
            }
        } else if(c.getLabel().equals("Save As")) {
            Display.getDisplay(parent).setCurrent(new InputTitleScreen(this, toneName, true));
        } else if(c.getLabel().equals("Delete")) {
            if(name == null) {
                ErrorScreen.showError("Tone not yet saved.");
            } else {
                parent.deleteTone(name);
            }
        } else if(c.getLabel().equals("Empty Screen")) {
            // A fresh vector turns the rebuilt pattern into just the prologue, and the cursor goes
            // back to the start.
            notes = new Vector();
            pattern = patternString(notes);
            pos = 0;
            removeCommand(clearCommand); // needs to be added only when pos > 0 or notes.size() > 0
            repaint();
        } else if(c.getLabel().equals("Tempo,Vol.,Scale")) {
            Display.getDisplay(parent).setCurrent(new FrequencyScreen(this, tempo, volume, scale, duration));
        } else if(c.getLabel().equals("Switch View")) {
            graphicalMode = !graphicalMode;
            repaint();
        } else if(c.getLabel().equals("Standard Screen")) {
            // Each label swaps modeCommand for one with the other label and sets the mode to
            // match.
            removeCommand(modeCommand);
            modeCommand = new Command("Graphical Screen", Command.SCREEN, 0);
            addCommand(modeCommand);
            graphicalMode = false;
        } else if(c.getLabel().equals("Graphical Screen")) {
            removeCommand(modeCommand);
            modeCommand = new Command("Standard Screen", Command.SCREEN, 0);
            addCommand(modeCommand);
            graphicalMode = true;
        } else if(c.getLabel().equals("Tone Test")) {
            TestCanvas t = new TestCanvas(this, tonePlayer);
            Display.getDisplay(parent).setCurrent(t);
            t.setSoundEnabled(true);
        } else if(c.getLabel().equals("Edit Pattern")) {
            Display.getDisplay(parent).setCurrent(new PatternFormatScreen(this));
        } else if(c.getLabel().equals("Edit Title")) {
            Display.getDisplay(parent).setCurrent(new InputTitleScreen(this, title, false));
        } else if(c.getLabel().equals("Send")) {
            Display.getDisplay(parent).setCurrent(new RingtoneMessageScreen(this));
        } else if(c.getLabel().equals("Back") || c.getLabel().equals("ToneList")) {
            parent.editCanvasBack(name);
        }
    }

    /**
     * Keys 0–7 insert their note on release and pound toggles the sharp, so repeating them would
     * do no good. Star, 8, 9 and the arrow keys repeat as fresh presses: each goes through
     * keyPressed, which first releases the key still marked as held.
     */
    public void keyRepeated(final int keyCode) {
        switch(keyCode) {
            case KEY_POUND: case KEY_NUM0: case KEY_NUM1: case KEY_NUM2: case KEY_NUM3: case KEY_NUM4: case KEY_NUM5: case KEY_NUM6: case KEY_NUM7:
                break; // do not support repeat
            case KEY_STAR: case KEY_NUM8: case KEY_NUM9:
                keyPressed(keyCode); // repeat as keypress
                break;
            default:
                switch(getGameAction(keyCode)) {
                     case Canvas.DOWN: case Canvas.LEFT: case Canvas.RIGHT: case Canvas.UP: // movement
                         keyPressed(keyCode);
                         break;
                }
                break;
        }
    }
    
    public void keyPressed(final int keyCode) {
        // If a note key's release was not reported, its note is inserted here before the new key
        // is handled.
        if(pressedKey != -1) { // release a key that is still held
            keyReleased(pressedKey);
        }
        pressedKey = keyCode;
        switch(keyCode) {
            case KEY_POUND: // toggle sharp
                testCanvas.keyPressed(keyCode);
                if(pos > 0) {
                    addHash();
                    repaint();
                }
                break;
            case KEY_STAR: // cycle scale
                if(pos > 0) {
                    String[] note = (String[]) notes.elementAt(pos - 1); // scale entry
                    if(note[0].charAt(0) == 'P') break; // P for Pause
                    // The scale cycles S1, S2, S3, S1 in standard mode and S0 to S3 in graphical
                    // mode, so S3 goes to S1 or to S0. Pauses keep their scale.
                    int scale = Integer.parseInt(note[1].substring(1)) + 1;
                    if(graphicalMode && scale > 3) { // [S0, S3]
                        scale = 0;
                    } else if(scale > 3) { // [S1, S3]
                        scale = 1;
                    }
                    note[1] = "S" + scale;
                    pattern = patternString(notes);
                    repaint();
                }
                break;
            case Canvas.KEY_NUM0: case Canvas.KEY_NUM1: case Canvas.KEY_NUM2: case Canvas.KEY_NUM3: case Canvas.KEY_NUM4: case Canvas.KEY_NUM5: case Canvas.KEY_NUM6: case Canvas.KEY_NUM7:
                testCanvas.keyPressed(keyCode); // support playing sound on press
                pressedTime = System.currentTimeMillis(); // measure how long the key is held
                break;
            // Halves the length of the note before the cursor: no divisor becomes /2, and each
            // divisor doubles up to /32. Doubling /32 gives 64, which is dropped, so the note
            // wraps back to a whole note; "C./16" becomes "C./32".
            case Canvas.KEY_NUM8: // shorter note
                if(pos > 0) {
                    String[] note = (String[]) notes.elementAt(pos - 1); // duration entry
                    int level = note[0].indexOf('/');
                    if(level == -1) {
                        note[0] += "/2";
                    } else {
                        level = Integer.parseInt(note[0].substring(level + 1));
                        level *= 2; // shorter note
                        note[0] = note[0].substring(0, note[0].indexOf('/'));
                        if(level <= 32) {
                            note[0] += "/" + level;
                        }
                    }
                    pattern = patternString(notes);
                    repaint();
                }
                break;
            case Canvas.KEY_NUM9: // longer note, or dots in graphical mode
                // In standard mode this doubles the length: /4 becomes /2, /2 loses its divisor,
                // and a whole note wraps to /32. In graphical mode the key cycles dots instead.
                if(!graphicalMode && pos > 0) {
                    String[] note = (String[]) notes.elementAt(pos - 1); // duration entry
                    int level = note[0].indexOf('/');
                    if(level == -1) {
                        note[0] += "/32"; // wrap around to the shortest note
                    } else {
                        level = Integer.parseInt(note[0].substring(level + 1));
                        level /= 2; // longer note
                        note[0] = note[0].substring(0, note[0].indexOf('/'));
                        if(level > 1) {
                            note[0] += "/" + level;
                        }
                    }
                    pattern = patternString(notes);
                    repaint();
                    break;
                }
                if(pos > 0) {
                    addDot();
                    repaint();
                }
                break;
            default:
                switch(getGameAction(keyCode)) {
                     case Canvas.UP: // subtract line spacing, or wrap to end
                         // From the first line the cursor jumps to the end; otherwise it moves
                         // back one line, then is clamped to the end.
                         if(pos < notesPerLine) {
                             pos = notes.size();
                         } else {
                             pos -= notesPerLine;
                         }
                         if(pos > notes.size()) pos = notes.size();
                         repaint();
                         break;
                     case Canvas.LEFT: // subtract one, or wrap to end
                         // Moving left from 0 wraps to the end, notes.size(), the slot after the
                         // last note.
                         pos--;
                         if(pos == -1) {
                             pos = notes.size();
                         }
                         repaint();
                         break;
                     case Canvas.RIGHT: // add one, or wrap to beginning
                         pos++;
                         if(pos == notes.size() + 1) {
                             pos = 0;
                         }
                         repaint();
                         break;
                     case Canvas.DOWN: // add line spacing, or wrap to beginning 
                         // At the end the cursor wraps to 0; otherwise it moves forward one line
                         // and stops at the end.
                         if(pos == notes.size()) {
                             pos = 0;
                         } else {
                             pos += notesPerLine;
                             if(pos > notes.size()) pos = notes.size();
                         }
                         repaint();
                         break;
                }
       }
    }
    
    /**
     * Toggles the sharp of the note before the cursor, so pos must be above 0: an existing '#' is
     * removed, otherwise one goes in after the letter for C, D, F, G and A only. "D./8" becomes
     * "D#./8" and back again, while E, H and pauses stay as they are.
     */
    void addHash() {
        String[] note = (String[]) notes.elementAt(pos - 1);
        if(note[0].length() > 1 && note[0].charAt(1) == '#') {
            note[0] = String.valueOf(note[0].charAt(0)) + note[0].substring(2);
            pattern = patternString(notes);
        } else if(note[0].charAt(0) == 'C' || note[0].charAt(0) == 'D' || note[0].charAt(0) == 'F' || note[0].charAt(0) == 'G' || note[0].charAt(0) == 'A') {
            note[0] = String.valueOf(note[0].charAt(0)) + "#" + note[0].substring(1);
            pattern = patternString(notes);
        }
    }
    
    // cycle the number of dots (1, 2, 3, none) of the note before the cursor
    void addDot() {
        // The characters between the letter (and sharp) and the '/' are taken as the dots. For
        // "C#../4", start is 2 and level is 4, so two dots are found and the note becomes
        // "C#.../4"; three dots wrap to none.
        String[] note = (String[]) notes.elementAt(pos - 1);
        if(note[0].charAt(0) == 'P') return;
        int level = note[0].indexOf('/');
        if(level == -1) {
            level = note[0].length();
        }
        int start = 1;
        if(note[0].length() > start && note[0].charAt(start) == '#') start++;
        int dots = note[0].substring(start, level).length() + 1;
        if(dots > 3) {
            dots = 0;
        }
        String dotstr = "";
        for(int i = 0; i < dots; i++) dotstr = dotstr + ".";
        note[0] = note[0].substring(0, start) + dotstr + note[0].substring(level, note[0].length());
        pattern = patternString(notes);
    }
    
    // round up to a power of two, at most 32
    int powerOfTwo(final int duration) {
        if(duration <= 1) return 1;
        if(duration <= 2) return 2;
        if(duration <= 4) return 4;
        if(duration <= 8) return 8;
        if(duration <= 16) return 16;
        return 32;
    }
    
    // add duration-long note to edit canvas at current position
    private void addNoteElement(final String note, int duration) {
        // duration is a hold time in milliseconds, or -1 to copy the length of the nearest earlier
        // note that is not a pause.
        String[] prev = null;
        // The length of a whole note in milliseconds at this tempo. For example, tempo 120 gives
        // 2000 ms.
        int wholeNote = 240000 / tempo;
        if(duration == -1) { // same as the last note, else duration variable
            int i = pos;
            // Walks back from the cursor past pauses, so a pause never sets the length of the next
            // note.
            while(prev == null && i != 0) {
                prev = (String[])notes.elementAt(i - 1);
                if(prev[0].charAt(0) == 'P') { // pause
                    prev = null;
                    i--;
                }
            }
            if(prev != null) { // take the divisor x of prev[0] "notename/x"
                final int j = prev[0].indexOf('/');
                final int x;
                if(j != -1 && j <= prev[0].length() - 2) {
                    x = Integer.parseInt(prev[0].substring(j + 1));
                } else x = 1;
                // The length is turned back into milliseconds so the split below rebuilds the same
                // divisor: at tempo 120, a previous "E/8" gives 2000 / 8 = 250 ms, which yields /8
                // again.
                duration = wholeNote / x; // x is power of two according to pattern format
            } else {
                duration = wholeNote / this.duration;
            }
        }
        final String noteScale;
        if(pos > 0) {
            // The new note takes the scale of the note before it, or the prologue scale at the
            // start of the tone.
            noteScale = ((String[])notes.elementAt(pos - 1))[1];
        } else {
            noteScale = "S" + scale;
        }
        // fill with whole notes
        for(int i = 0; i < duration / wholeNote; i++) {
            notes.insertElementAt(new String[] {note, noteScale}, pos);
            pos++;
        }
        duration %= wholeNote;
        if(duration > 0) {
            // 2000/600 gives a divisor of 3, which powerOfTwo rounds up to /4, so the note stored is
            // never longer than the time held.
            notes.insertElementAt(new String[] {note + "/" + powerOfTwo(wholeNote / duration), noteScale}, pos);
            pos++;
        }
        addCommand(clearCommand);
    }
    
    /**
     * In standard mode the note's length is copied from the previous note and the hold time only
     * decides whether a dot is added. In graphical mode the hold time itself sets the length.
     */
    public void keyReleased(final int keyCode) {
        int dotDuration = 0;
        boolean note = true;
        int duration = (int)(System.currentTimeMillis() - pressedTime);
        if(!graphicalMode) {
            dotDuration = duration;
            duration = -1;
        }
        testCanvas.keyReleased(keyCode);
        // Only the held key's release counts: a key that a later press has already released is
        // not inserted a second time.
        if(keyCode != pressedKey) return;
        switch(keyCode) {
            case Canvas.KEY_NUM0: // pause
                addNoteElement("P", duration);
                break;
            case Canvas.KEY_NUM1: // C
                addNoteElement("C", duration);
                break;
            case Canvas.KEY_NUM2: // D
                addNoteElement("D", duration);
                break;
            case Canvas.KEY_NUM3: // E
                addNoteElement("E", duration);
                break;
            case Canvas.KEY_NUM4: // F
                addNoteElement("F", duration);
                break;
            case Canvas.KEY_NUM5: // G
                addNoteElement("G", duration);
                break;
            case Canvas.KEY_NUM6: // A
                addNoteElement("A", duration);
                break;
            case Canvas.KEY_NUM7: // H
                addNoteElement("H", duration);
                break;
            default:
                note = false;
                break;
        }
        if(note) {
            pattern = patternString(notes);
            // A note key (1–7, not the pause key) held over 800 ms in standard mode dots the note
            // just inserted, which now sits before the cursor.
            if(!graphicalMode && keyCode > Canvas.KEY_NUM0 && keyCode < Canvas.KEY_NUM8 && dotDuration > 800) {
                addDot();
            }
            repaint();
        }
        pressedKey = -1;
    }
    
    /**
     * Writes the prologue from the current fields, then each note code, adding a scale code only
     * where it differs from the one before. Prologue S1 with notes [C,S1], [D,S2], [E,S2] gives
     * "T63;V7;S1;C;S2;D;E;".
     */
    String patternString(final Vector notes) {
        String pattern = "T" + tempo + ";" + "V" + volume + ";" + "S" + scale + ";";
        String currentScale = "S" + scale;
        String[] entry;
        for(int i = 0; i < notes.size(); i++) {
            entry = (String[])notes.elementAt(i);
            if(!currentScale.equals(entry[1])) { // different s code
                currentScale = entry[1];
                pattern = pattern + currentScale + ";";
            }
            pattern = pattern + entry[0] + ";";
        }
        return pattern;
    }
    
    /**
     * Reverses patternString: leading T, V and S codes set tempo, volume and scale, the first
     * other code ends the prologue, and later S codes change the scale given to the notes after
     * them. Text after the last ';' is not stored, so "T63;V7;S1;C;S2;D" yields only C.
     */
    Vector notesVector(final String s) {
        final Vector notes = new Vector();
        String code = "";
        String currentScale = "S1";
        String[] note;
        
        boolean prologue = true;
        for(int i = 0; i < s.length(); i++) {
            if(s.charAt(i) == ';') {
                // While still in the prologue, a repeated S code overwrites the scale again rather
                // than ending the prologue.
                if(prologue) {
                    if(code.charAt(0) == 'T') { // tempo, volume and scale of the prologue
                        tempo = Integer.parseInt(code.substring(1));
                        code = "";
                        continue;
                    } else if(code.charAt(0) == 'V') {
                        volume = Integer.parseInt(code.substring(1));
                        code = "";
                        continue;
                    } else if(code.charAt(0) == 'S') {
                        scale = Integer.parseInt(code.substring(1));
                        currentScale = "S" + scale;
                        code = "";
                        continue;
                    }
                }
                prologue = false;
                if(code.charAt(0) == 'S') { // e.g. S1;S2;C#/4;
                    currentScale = code;
                } else {
                    note = new String[2];
                    note[0] = code;
                    note[1] = currentScale;
                    notes.addElement(note);
                }
                code = "";
            } else {
                code += String.valueOf(s.charAt(i));
            }
        }
        return notes;
    }

    // provide callbacks for all screens in the canvas' control
    
    void frequencyScreenBack() {
        Display.getDisplay(parent).setCurrent(this);
    }
    
    /**
     * Takes the new settings from the frequency screen; the three pattern entries before the notes
     * are swapped for new ones and the notes are parsed again.
     */
    void frequencyScreenDone(final int tempo, final int volume, final int scale, final int duration) {
        this.tempo = tempo;
        this.volume = volume;
        this.scale = scale;
        this.duration = duration;
        // strip the three prologue entries and put the new ones in front
        pattern = pattern.substring(pattern.indexOf(';') + 1);
        pattern = pattern.substring(pattern.indexOf(';') + 1);
        pattern = pattern.substring(pattern.indexOf(';') + 1);
        pattern = "T" + tempo + ";" + "V" + volume + ";" + "S" + scale + ";" + pattern;
        notes = notesVector(pattern);
        Display.getDisplay(parent).setCurrent(this);
    }
    
    void testCanvasBack() {
        playing = false;
        Display.getDisplay(parent).setCurrent(this);
    }
    
    /**
     * Either way the title is left as it was and the editor returns.
     */
    void inputTitleScreenCancel(final boolean addingTone) {
        Display.getDisplay(parent).setCurrent(this);
    }
    
    void inputTitleScreenDone(final String title, final boolean addingTone) {
        this.title = title;
        // When saving, a file name is asked for next; a title edit alone returns straight to the
        // editor.
        if(addingTone) {
            Display.getDisplay(parent).setCurrent(new SaveAsScreen(this));
        } else {
            Display.getDisplay(parent).setCurrent(this);
        }
    }
    
    void saveAsScreenBack() {
        // Stepping back from the file name reopens title entry with the title already chosen.
        Display.getDisplay(parent).setCurrent(new InputTitleScreen(this, title, true));
    }
    
    void saveAsScreenCancel() {
        Display.getDisplay(parent).setCurrent(this);
    }
    
    void saveAsScreenDone(final String name) {
        this.name = name.toLowerCase(); // the store keeps names lower-cased
        parent.saveTone(this.name, title, pattern);
        Display.getDisplay(parent).setCurrent(this);
    }
    
    void patternFormatScreenDone(final String format) {
        // The pattern is rebuilt and converted to the chosen format, then handed to the pattern
        // editor as text.
        pattern = patternString(notes); // rebuild from the notes
        Display.getDisplay(parent).setCurrent(new EditPatternScreen(this, RingtoneProgrammingLanguage.changeFormat(pattern, format)));
    }
    
    void patternFormatScreenCancel() {
        Display.getDisplay(parent).setCurrent(this);
    }
    
    void editPatternScreenCancel() {
        Display.getDisplay(parent).setCurrent(this);
    }
    
    void editPatternScreenDone(final String newPattern) {
        // The edited text is turned back into the local format, parsed into notes and then
        // rebuilt, so the stored pattern takes the form patternString writes. The cursor goes back
        // to the start, and Clear is shown only when notes exist.
        pattern = RingtoneProgrammingLanguage.localFormat(newPattern); // change to local representation
        notes = notesVector(pattern);
        pattern = patternString(notes); // rebuild from the parsed notes
        pos = 0;
        if(notes.size() == 0) {
            removeCommand(clearCommand);
        } else {
            addCommand(clearCommand);
        }
        Display.getDisplay(parent).setCurrent(this);
    }
    
    void ringtoneMessageScreenCancel() {
        Display.getDisplay(parent).setCurrent(this);
    }
    
    void ringtoneMessageScreenDone(final String address) {
        // the canvas first, so that a "Cannot Send" alert shows over it
        Display.getDisplay(parent).setCurrent(this);
        parent.sendTone(title, pattern, address);
    }
    
    /**
     * Uses the Nokia-specific player when the platform's Nokia sound class loads; if that lookup
     * or making the player throws an Exception, it falls back to the base TonePlayer.
     */
    private static TonePlayer makeTonePlayer() {
        TonePlayer tonePlayer;
        try {
            Class.forName("com.nokia.mid.sound.Sound");
            tonePlayer = (TonePlayer)Class.forName("dinesh.mobile.composer.NokiaTonePlayer").newInstance();
        } catch(final Exception e) {
            tonePlayer = new TonePlayer();
        }
        return tonePlayer;
    }
}
