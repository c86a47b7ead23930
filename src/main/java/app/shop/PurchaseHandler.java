/*
 * Forwards each message whose what is 10000 to the activity's onPurchaseResult and ignores other
 * codes; the constructor's cast fails unless given a CHCQAPP.
 */
package app.shop;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import yc.chcq.appsms.mmzzly.CHCQAPP;

/**
 * 接收短信收发信息
 *
 */
public final class PurchaseHandler extends Handler {
	private CHCQAPP activity;
	
	public PurchaseHandler(Activity activity) {
		this.activity = (CHCQAPP) activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 10000:
			Object orderID = msg.obj;
			activity.onPurchaseResult();
			break;
		}
	}
}
