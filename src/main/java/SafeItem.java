import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/*
 * One item of the Code Safe: a name and the values of the fields chosen for it.
 * A secured item's values are encrypted with a key that the PasswordHasher derives
 * from the global password; they are written encrypted whatever state they are in.
 * encrypted: the values held are the encrypted ones; decrypted: the last step was decrypt().
 */
public final class SafeItem {
	public static String[] fieldNames = { "Username", "Account No", "Sort Code", "Password", "Keypad Code", "PIN", "Card No", "Website", "Email" };
	public String itemName = "";
	public boolean secured = true, encrypted = false, decrypted = false;
	private PasswordHasher hasher;
	private int kind, key;
	// the UTF-8 bytes of each field's value, null for a field not chosen
	private byte[][] values = new byte[fieldNames.length][];

	public SafeItem(PasswordHasher hasher) {
		this.hasher = hasher;
	}

	public SafeItem(PasswordHasher hasher, int kind, String name) {
		this(hasher);
		this.kind = kind;
		itemName = name;
	}

	public void setKey(String password) {
		key = hasher.hash(password);
	}

	public boolean isSecure() {
		return secured;
	}

	public boolean isFieldSelected(int field) {
		return values[field] != null;
	}

	public String getFieldValue(int field) {
		try {
			return new String(values[field], "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public void setFieldValue(int field, String value) {
		try {
			values[field] = value.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			values[field] = value.getBytes();
		}
	}

	public void encrypt() {
		if (secured && !encrypted) {
			values = crypt(values);
			encrypted = true;
		}
		decrypted = false;
	}

	public void decrypt() {
		if (encrypted) {
			values = crypt(values);
			encrypted = false;
		}
		decrypted = true;
	}

	// XOR with a keystream drawn from the key, a different one for each field: its own inverse
	private byte[][] crypt(byte[][] in) {
		byte[][] out = new byte[in.length][];
		for (int field = 0; field < in.length; field++) {
			if (in[field] == null) {
				continue;
			}
			out[field] = new byte[in[field].length];
			int state = (key ^ (field + 1) * 0x9E3779B9) | 1;
			for (int i = 0; i < in[field].length; i++) {
				state ^= state << 13;
				state ^= state >>> 17;
				state ^= state << 5;
				out[field][i] = (byte) (in[field][i] ^ state);
			}
		}
		return out;
	}

	public byte[] toBytes() {
		byte[][] stored = secured && !encrypted ? crypt(values) : values;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeUTF(itemName);
			out.writeInt(kind);
			out.writeBoolean(secured);
			for (int field = 0; field < stored.length; field++) {
				out.writeInt(stored[field] == null ? -1 : stored[field].length);
				if (stored[field] != null) {
					out.write(stored[field]);
				}
			}
		} catch (java.io.IOException e) {
			Main.logMessage("item to bytes: " + e);
		}
		return bytes.toByteArray();
	}

	public void fromBytes(byte[] record) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		try {
			itemName = in.readUTF();
			kind = in.readInt();
			secured = in.readBoolean();
			encrypted = secured;
			for (int field = 0; field < values.length; field++) {
				int length = in.readInt();
				values[field] = length < 0 ? null : new byte[length];
				if (length >= 0) {
					in.readFully(values[field]);
				}
			}
		} catch (java.io.IOException e) {
			Main.logMessage("item from bytes: " + e);
		}
	}

	public String toString() {
		return itemName + (secured ? " (secured)" : "");
	}
}
