package javax.wireless.messaging;

/**
 * Stand-in for WMA (JSR 120) BinaryMessage, with the members the composer calls.
 */
public interface BinaryMessage extends Message {
	void setPayloadData(byte[] data);
}
