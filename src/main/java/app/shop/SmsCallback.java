package app.shop;

import android.app.Activity;
import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;

/**
 * Billing callback: a paid order goes to the handler as what 10000 (obj = order id), which marks
 * the purchase done; a failed one sets PurchaseManager.state to -1.
 */
public final class SmsCallback implements OnSMSPurchaseListener {
	private final PurchaseHandler handler;

	/** The activity that places the orders is not needed here. */
	public SmsCallback(Activity activity, PurchaseHandler handler) {
		this.handler = handler;
	}

	public void onInitFinish(int code) {
	}

	public void onBillingFinish(int code, HashMap result) {
		if (code == BILLING_OK) {
			// A null result map still sends the message, with a null order id.
			handler.obtainMessage(10000, result == null ? null : result.get(ORDER_ID)).sendToTarget();
		} else {
			// Any other code, including unknown ones, counts as a failure.
			PurchaseManager.state = -1;
		}
	}
}
