/*
 * Pairs a name with a raw byte payload. The stream constructor sizes the buffer from available()
 * and reads into it, and writeTo writes the buffer out.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveRecord {
	public String name;
	public byte[] data;

	public SaveRecord() {
	}

	public SaveRecord(String name, DataInputStream stream) throws IOException {
		this.name = name;
		this.data = new byte[stream.available()];
		stream.read(this.data);
	}

	public final void writeTo(DataOutputStream stream) throws IOException {
		stream.write(this.data);
	}
}
