package melberel.scienceapps.mms;

/**
 * An MMS PDU (WAP-209 MMS encapsulation) with the header values read by PduParser. The message
 * type is the header's octet as sent, e.g. 0x86 (134) for m-delivery-ind.
 */
public class GenericPdu {

	private int _message_type;

	GenericPdu(int message_type) {
		_message_type = message_type;
	}

	public int getMessageType() {
		return _message_type;
	}
}
