/*
 * A form of four gauges sets tempo, volume, scale and duration. The tempo gauge holds an index
 * into TempoInstruction.bpm_value, and the duration gauge holds an index 0 to 5 for the note
 * divisors 32 down to 1. Gauge labels update as values change. Done converts the indices back to
 * real values for EditCanvas.frequencyScreenDone.
 */
package dinesh.mobile.composer;

import dinesh.mobile.sms.ringtone.TempoInstruction;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

class FrequencyScreen extends Form implements CommandListener, ItemStateListener {
	private final EditCanvas parent;

	private Gauge tempoItem;
	private Gauge volumeItem;
	private Gauge scaleItem;
	private Gauge durationItem;

	FrequencyScreen(EditCanvas parent) {
		// Defaults: tempo 63, volume 7, scale 1, duration /4.
		this(parent, 63, 7, 1, 4);
	}

	FrequencyScreen(EditCanvas parent, int tempo, int volume, int scale, int duration) {
		super("Frequency Options");
		this.parent = parent;

		// falls back to the first tempo when the value is not in the table
		int tempoIndex = 0;
		for (int i = 0; i < TempoInstruction.bpm_value.length; i++)
			if (TempoInstruction.bpm_value[i] == tempo) {
				tempoIndex = i;
				break;
			}

		// The gauge ranges are 0 to 31 for the tempo index, 0 to 15 for volume and 0 to 3 for
		// scale.
		tempoItem = new Gauge("Tempo = " + tempo, true, 31, tempoIndex);
		volumeItem = new Gauge("Volume = " + volume, true, 15, volume);
		scaleItem = new Gauge("Scale = " + scale, true, 3, scale);
		durationItem = new Gauge("Duration = /" + duration, true, 5, durationIndex(duration));

		append(tempoItem);
		append(volumeItem);
		append(scaleItem);
		append(durationItem);
		addCommand(new Command("Done", Command.BACK, 0));
		setCommandListener(this);
		setItemStateListener(this);
	}

	/**
	 * The only command added is labelled "Done", so it gives tempo bpm_value[index] and the
	 * duration divisor, e.g. gauge index 3 gives 4.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c.getLabel().equals("Back"))
			parent.frequencyScreenBack();
		else if (c.getLabel().equals("Done"))
			parent.frequencyScreenDone(TempoInstruction.bpm_value[tempoItem.getValue()], volumeItem.getValue(), scaleItem.getValue(), durationValue(durationItem.getValue()));
	}

	public void itemStateChanged(Item item) {
		if (item == tempoItem)
			tempoItem.setLabel("Tempo = " + TempoInstruction.bpm_value[tempoItem.getValue()]);
		else if (item == volumeItem)
			volumeItem.setLabel("Volume = " + volumeItem.getValue());
		else if (item == scaleItem)
			scaleItem.setLabel("Scale = " + scaleItem.getValue());
		else if (item == durationItem)
			durationItem.setLabel("Duration = /" + durationValue(durationItem.getValue()));
	}

	/**
	 * Index 0 maps to 32 and index 5 maps to 1, halving at each step; an out-of-range index also
	 * gives 1.
	 */
	int durationValue(int durationIndex) {
		switch (durationIndex) {
		case 0:
			return 32;

		case 1:
			return 16;

		case 2:
			return 8;

		case 3:
			return 4;

		case 4:
			return 2;

		case 5:
			return 1;
		}
		return 1;
	}

	/**
	 * The inverse of durationValue; any value other than 32, 16, 8, 4 or 2 maps to index 5, the
	 * same as 1.
	 */
	int durationIndex(int durationValue) {
		switch (durationValue) {
		case 32:
			return 0;

		case 16:
			return 1;

		case 8:
			return 2;

		case 4:
			return 3;

		case 2:
			return 4;
		}
		
		return 5;
	}
}
