/* The CRC-32 of a password (of its UTF-8 bytes): the checksum that the Code Safe keeps and compares. */
public final class PasswordHasher {
	private int[] table = new int[256];

	public PasswordHasher() {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			}
			table[n] = c;
		}
	}

	public int hash(String password) {
		byte[] bytes;
		try {
			bytes = password.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			bytes = password.getBytes();
		}
		int crc = 0xFFFFFFFF;
		for (int i = 0; i < bytes.length; i++) {
			crc = table[(crc ^ bytes[i]) & 0xFF] ^ (crc >>> 8);
		}
		return ~crc;
	}
}
