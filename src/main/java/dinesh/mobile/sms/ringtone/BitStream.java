package dinesh.mobile.sms.ringtone;

import java.io.IOException;

/**
 * Bit fields packed most significant bit first, as the ringtone bytes hold them.
 */
class BitStream {
	private byte[] data;
	private int position; // in bits

	BitStream(byte[] data) {
		this.data = data;
	}

	/**
	 * Starts at 32 bytes; write doubles the buffer whenever it runs out.
	 */
	BitStream() {
		this(new byte[32]);
	}

	int read(int width) throws IOException {
		int value = 0;
		for (int i = 0; i < width; i++, position++) {
			if (position >= data.length * 8)
				throw new IOException("Ringtone ends early");
			// Bit 0 of the stream is the top bit of byte 0.
			value = (value << 1) | ((data[position >> 3] >> (7 - (position & 7))) & 1);
		}
		return value;
	}

	void write(int value, int width) {
		for (int i = width - 1; i >= 0; i--, position++) {
			if (position >= data.length * 8) {
				byte[] larger = new byte[data.length * 2];
				System.arraycopy(data, 0, larger, 0, data.length);
				data = larger;
			}
			// Only 1 bits are OR'ed in; this relies on unwritten bits being 0, as they are in the
			// buffers write makes.
			if (((value >> i) & 1) != 0)
				data[position >> 3] |= (byte) (0x80 >> (position & 7));
		}
	}

	// skip to the next byte boundary; written bits there stay 0
	void align() {
		position = (position + 7) & ~7;
	}

	byte[] toBytes() {
		// Whole bytes up to the position; a partial last byte is kept, with its unused bits 0.
		byte[] bytes = new byte[(position + 7) / 8];
		System.arraycopy(data, 0, bytes, 0, bytes.length);
		return bytes;
	}
}
