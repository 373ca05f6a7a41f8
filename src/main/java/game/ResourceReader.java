/*
 * Loads a bundled resource fully into memory, then decodes bytes and little-endian shorts from it
 * through one forward-moving cursor.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceReader {
	private byte[] data;
	private int pos;

	/**
	 * pos starts at 0, so the first read returns the resource's first byte.
	 */
	public ResourceReader(String path) {
		InputStream in = this.getClass().getResourceAsStream(path);

		try {
			this.data = readAll(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/** Reads the stream to its end: available() and one read may each give less than the whole resource. */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(in.available());
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) != -1;)
			bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}

	public final byte readByte() {
		return this.data[this.pos++];
	}

	// little-endian
	public final short readShort() {
		// Bytes 0x34 then 0x12 give 0x1234; the & 255 stops each byte from sign-extending before
		// the shift and add.
		short value = (short) (((this.data[this.pos + 1] & 255) << 8) + (this.data[this.pos] & 255));
		this.pos += 2;
		return value;
	}

	public final byte[] readBytes(int count) {
		// A request past the end is cut to what remains: with 10 bytes left, readBytes(16) returns
		// 10 bytes and leaves pos at the end.
		if (this.pos + count > this.data.length) {
			count = this.data.length - this.pos;
		}

		byte[] result = new byte[count];
		System.arraycopy(this.data, this.pos, result, 0, count);
		this.pos += count;
		return result;
	}

	public ResourceReader() {
	}

}
