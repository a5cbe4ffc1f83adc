package javax.wireless.messaging;

/**
 * Stand-in for WMA (JSR 120) Message, with the members the composer calls.
 */
public interface Message {
	void setAddress(String address);
}
