package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for WMA (JSR 120) MessageConnection, with the members the composer calls.
 */
public interface MessageConnection extends Connection {
	String BINARY_MESSAGE = "binary";

	Message newMessage(String type);

	void send(Message message) throws IOException;
}
