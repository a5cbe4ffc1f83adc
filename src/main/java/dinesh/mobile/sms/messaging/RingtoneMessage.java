package dinesh.mobile.sms.messaging;

import dinesh.mobile.sms.ringtone.RingtoneProgrammingLanguage;

/**
 * The SMS of a ringtone: its bytes, sent to the Smart Messaging ringtone port.
 */
public class RingtoneMessage {
	private final RingtoneProgrammingLanguage tone;

	public RingtoneMessage(RingtoneProgrammingLanguage tone) {
		this.tone = tone;
	}

	public int getPort() {
		// The port is fixed; every ringtone message goes to it.
		return 5505;
	}

	public byte[] getBytes() {
		// The bytes are built anew from the tone on each call.
		return tone.getBytes();
	}
}
