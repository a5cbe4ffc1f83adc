package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;

import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the SMS network, which MicroEmulator's Connector loads for "sms://" addresses: a
 * sent binary message is printed to standard output as "SMS <address> <payload in hex>". A
 * message whose address holds no phone number is refused. A connection holds its local port until
 * it is closed, and opening a port that is held is refused.
 */
public class Connection implements ClosedConnection, MessageConnection {
	private static final Vector heldPorts = new Vector();
	private String port;

	public javax.microedition.io.Connection open(String name) throws IOException {
		synchronized (heldPorts) {
			port = name.substring(name.lastIndexOf(':') + 1);
			if (heldPorts.contains(port))
				throw new IOException("Port " + port + " is in use");
			heldPorts.addElement(port);
		}
		return this;
	}

	/**
	 * The type is ignored and a binary message always comes back, unlike WMA, which returns a
	 * TextMessage for "text".
	 */
	public Message newMessage(String type) {
		return new Binary();
	}

	public void send(Message message) throws IOException {
		Binary binary = (Binary) message;
		String address = binary.address == null ? "" : binary.address;
		String number = address.startsWith("sms://") ? address.substring(6) : "";
		if (number.indexOf(':') >= 0)
			number = number.substring(0, number.indexOf(':'));
		if (number.length() == 0)
			throw new IOException("No phone number in " + address);
		StringBuffer line = new StringBuffer("SMS " + address + " ");
		for (int i = 0; binary.payload != null && i < binary.payload.length; i++)
			line.append("0123456789ABCDEF".charAt((binary.payload[i] >> 4) & 15))
				.append("0123456789ABCDEF".charAt(binary.payload[i] & 15));
		System.out.println(line);
	}

	public void close() {
		heldPorts.removeElement(port);
	}

	private static class Binary implements BinaryMessage {
		String address;
		byte[] payload;

		public void setAddress(String address) {
			this.address = address;
		}

		public void setPayloadData(byte[] data) {
			payload = data;
		}
	}
}
