package melberel.scienceapps.mms;

import java.io.ByteArrayOutputStream;

/**
 * Reads the header block of a binary MMS PDU (WAP-209 MMS encapsulation over WSP encoding), as
 * delivered in a WAP push. The headers are well-known fields (octet 0x80 and up) each followed by
 * its value; textual headers are a name and a value text. Reading stops at Content-Type (0x84),
 * after which the message body follows.
 */
public class PduParser {

	static final int MESSAGE_TYPE_DELIVERY_IND = 0x86;

	private static final int HEADER_CONTENT_TYPE = 0x84;
	private static final int HEADER_MESSAGE_ID = 0x8B;
	private static final int HEADER_MESSAGE_TYPE = 0x8C;
	private static final int HEADER_STATUS = 0x95;

	private static final int QUOTE = 0x7F;
	private static final int LENGTH_QUOTE = 0x1F;
	private static final int SHORT_LENGTH_MAX = 0x1E;

	private byte[] _data;
	private int _pos;

	public PduParser(byte[] pduDataStream) {
		_data = pduDataStream;
	}

	/**
	 * Returns a DeliveryInd for m-delivery-ind (0x86) and a GenericPdu for the other types. Returns
	 * null when the data is missing or cut off, has no message type, or a delivery indication has
	 * no Message-ID.
	 */
	public GenericPdu parse() {
		if (_data == null) {
			return null;
		}
		_pos = 0;

		int message_type = -1;
		byte[] message_id = null;
		int status = 0;

		try {
			while (_pos < _data.length) {
				int field = _data[_pos] & 0xFF;
				if (field < 0x80) {
					// Textual header: field name, then its value.
					readTextString();
					readTextString();
					continue;
				}
				_pos++;
				switch (field) {
					case HEADER_MESSAGE_TYPE:
						message_type = readOctet();
						break;
					case HEADER_MESSAGE_ID:
						message_id = readTextString();
						break;
					case HEADER_STATUS:
						status = readOctet();
						break;
					case HEADER_CONTENT_TYPE:
						// The body follows; the headers end here.
						_pos = _data.length;
						break;
					default:
						skipValue();
						break;
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}

		if (message_type == -1) {
			return null;
		}
		if (message_type == MESSAGE_TYPE_DELIVERY_IND) {
			if (message_id == null) {
				return null;
			}
			return new DeliveryInd(message_id, status);
		}
		return new GenericPdu(message_type);
	}

	private int readOctet() {
		return _data[_pos++] & 0xFF;
	}

	/**
	 * Text-string: an optional quote octet (0x7F), the characters, a terminating zero.
	 */
	private byte[] readTextString() {
		if ((_data[_pos] & 0xFF) == QUOTE) {
			_pos++;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (_data[_pos] != 0) {
			out.write(_data[_pos++]);
		}
		_pos++;
		return out.toByteArray();
	}

	/**
	 * Uintvar: 7 bits per octet, the high bit set on all but the last.
	 */
	private int readUintvar() {
		int result = 0;
		int b;
		do {
			b = _data[_pos++] & 0xFF;
			result = (result << 7) | (b & 0x7F);
		} while ((b & 0x80) != 0);
		return result;
	}

	/**
	 * Skips one header value by its first octet: 0-30 short length and that many octets, 31 a
	 * uintvar length and that many octets, 32-127 a text string, 128-255 a single octet.
	 */
	private void skipValue() {
		int first = _data[_pos] & 0xFF;
		if (first <= SHORT_LENGTH_MAX) {
			_pos += 1 + first;
		}
		else if (first == LENGTH_QUOTE) {
			_pos++;
			int length = readUintvar();
			if (length < 0 || length > _data.length - _pos) {
				throw new ArrayIndexOutOfBoundsException(_pos);
			}
			_pos += length;
		}
		else if (first < 0x80) {
			readTextString();
		}
		else {
			_pos++;
		}
		if (_pos > _data.length) {
			throw new ArrayIndexOutOfBoundsException(_pos);
		}
	}
}
