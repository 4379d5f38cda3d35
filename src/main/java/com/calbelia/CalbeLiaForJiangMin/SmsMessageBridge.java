package com.calbelia.CalbeLiaForJiangMin;

/**
 * One incoming SMS part, read through the platform's SmsMessage. getBridge hands out a new bridge
 * per call; createFromPdu fills it and returns it.
 */
public abstract class SmsMessageBridge {

	public static SmsMessageBridge getBridge(String phoneType) {
		// OldSmsMessage is the only bridge; GSM and CDMA alike use it.
		return new OldSmsMessage();
	}

	public abstract SmsMessageBridge createFromPdu(byte[] pdu);

	public abstract long getTimestampMillis();

	public abstract String getOriginatingAddress();

	public abstract String getMessageBody();

	public abstract int getProtocolIdentifier();

	public abstract String getPseudoSubject();

	public abstract String getServiceCenterAddress();

	public abstract int getStatus();

	public abstract int getStatusOnSim();

	public abstract String getDisplayMessageBody();

	public abstract byte[] getPdu();

	public abstract byte[] getUserData();

	public abstract int getMsgCount();
}
