package com.ma.pontus.eventlisteners;

import com.ma.pontus.dataprocess.BleWritingSupporter;
import com.ma.pontus.dataprocess.HudConstants;
import com.ma.pontus.phone.PhoneCallReceiver;
import com.ma.pontus.util.Log;

import java.util.Date;

/**
 * Singleton that forwards call events to the HUD as phone call frames (0x60). Payload: the call
 * state, then the number as ASCII (at most MAX_NUMBER_LENGTH characters, none if unknown).
 */
public class PhoneCallListener implements PhoneCallReceiver.OnPhoneCallListener {
	private final String TAG = getClass().getSimpleName();

	public static final int STATE_IDLE = 0;
	public static final int STATE_RINGING = 1;
	public static final int STATE_ANSWERED = 2;
	public static final int STATE_MISSED = 3;
	public static final int STATE_OUTGOING = 4;

	public static final int MAX_NUMBER_LENGTH = 20;

	private static PhoneCallListener mInstance;
	/**
	 * Static, shared by every caller of allowSendingToHud. Connecting to a device turns it off
	 * until the handshake is done.
	 */
	private static boolean mCanSendToHud = false;
	static {
		mInstance = new PhoneCallListener();
	}
	public static PhoneCallListener getInstance() { return mInstance; }
	public void allowSendingToHud(boolean allow) {
		mCanSendToHud = allow;
	}

	private PhoneCallListener() {}

	@Override
	public void onIncomingCallReceived(String number, Date date) {
		sendToHud(STATE_RINGING, number);
	}

	@Override
	public void onIncomingCallAnswered(String number, Date date) {
		sendToHud(STATE_ANSWERED, number);
	}

	@Override
	public void onIncomingCallEnded(String number, Date date, Date end) {
		sendToHud(STATE_IDLE, number);
	}

	@Override
	public void ontOutgoingCallStarted(String number, Date date) {
		sendToHud(STATE_OUTGOING, number);
	}

	@Override
	public void onOutgoingCallEnded(String number, Date date, Date end) {
		sendToHud(STATE_IDLE, number);
	}

	@Override
	public void onMissedCall(String number, Date date) {
		sendToHud(STATE_MISSED, number);
	}

	private void sendToHud(int state, String number) {
		Log.d(TAG, "sendToHud(): state " + state);
		if (!mCanSendToHud) return;
		BleWritingSupporter.getInstance().addByteArrayToWrite(getPhoneCallBytes(state, number));
	}

	/**
	 * Only characters a dial pad has (digits, +, * and #) are kept from the number.
	 */
	private static byte[] getPhoneCallBytes(int state, String number) {
		StringBuilder digits = new StringBuilder();
		if (number != null) {
			for (int i = 0; i < number.length() && digits.length() < MAX_NUMBER_LENGTH; i++) {
				char c = number.charAt(i);
				if ((c >= '0' && c <= '9') || c == '+' || c == '*' || c == '#') {
					digits.append(c);
				}
			}
		}
		byte[] payload = new byte[1 + digits.length()];
		payload[0] = (byte) state;
		for (int i = 0; i < digits.length(); i++) {
			payload[1 + i] = (byte) digits.charAt(i);
		}
		return HudConstants.buildFrame(HudConstants.COMMAND_PHONE_CALL, payload);
	}
}
