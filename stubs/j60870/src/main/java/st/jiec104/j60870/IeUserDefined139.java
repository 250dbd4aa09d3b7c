// Stand-in for st.jiec104.j60870.IeUserDefined139 (company fork of j60870, no upstream counterpart):
// the payload of a PRIVATE_139 ASDU, the whole backing array of the buffer.
package st.jiec104.j60870;

import java.nio.ByteBuffer;

public class IeUserDefined139 {

	private final byte[] bytes;

	public IeUserDefined139(ByteBuffer buffer) {
		bytes = buffer.array().clone();
	}

	byte[] getBytes() {
		return bytes;
	}
}
