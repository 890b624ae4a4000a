package melberel.scienceapps.mms;

/**
 * m-delivery-ind: the MMS relay reports the delivery state of a sent message.
 */
public class DeliveryInd extends GenericPdu {

	private byte[] _message_id;
	private int _status;

	DeliveryInd(byte[] message_id, int status) {
		super(PduParser.MESSAGE_TYPE_DELIVERY_IND);
		_message_id = message_id;
		_status = status;
	}

	/**
	 * The Message-ID header (0x8B) of the sent message, without the terminating zero.
	 */
	public byte[] getMessageId() {
		return _message_id;
	}

	/**
	 * The X-Mms-Status octet (0x95) as sent, e.g. 0x81 (129) retrieved, 0x80 (128) expired.
	 */
	public int getStatus() {
		return _status;
	}
}
