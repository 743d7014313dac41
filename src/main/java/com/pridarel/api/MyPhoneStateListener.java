/*
 * Forwards telephony call-state changes to the owning GameBaseActivity as an in-use flag.
 */
package com.pridarel.api;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class MyPhoneStateListener extends PhoneStateListener {

	protected GameBaseActivity mActivity = null;
	
	public MyPhoneStateListener(GameBaseActivity activity)
	{
		mActivity = activity;
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// Idle maps to false and off-hook to true. Ringing and unknown states are ignored, so a
		// call that only rings never changes the user state.
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:	//空闲
			mActivity.phoneStateChanged(false);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK: //摘机
			mActivity.phoneStateChanged(true);
			break;
		case TelephonyManager.CALL_STATE_RINGING: //响铃
			break;
		default:
			break;
		}
		super.onCallStateChanged(state, incomingNumber);
	}
}
