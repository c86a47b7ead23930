// Stand-in for mm.sms.purchasesdk.SMSPurchase (the SMS billing SDK). No SMS is sent and nothing is
// charged: every order is answered unpaid, unless a test has called setTestResult(true).
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;

public class SMSPurchase {
	private static SMSPurchase instance;
	private static boolean testPaid;
	private int orders;

	public static SMSPurchase getInstance() {
		if (instance == null) {
			instance = new SMSPurchase();
		}
		return instance;
	}

	/** For tests only; the game never calls it. true makes the next orders answer paid. */
	public static void setTestResult(boolean paid) {
		testPaid = paid;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void smsInit(Context context, final OnSMSPurchaseListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onInitFinish(OnSMSPurchaseListener.INIT_OK);
			}
		});
	}

	/** Answers on the main thread: BILLING_FAIL, or BILLING_OK only when a test asked for it. */
	public void smsOrder(Context context, String payCode, final OnSMSPurchaseListener listener) {
		final int code = testPaid ? OnSMSPurchaseListener.BILLING_OK : OnSMSPurchaseListener.BILLING_FAIL;
		final HashMap<String, String> result = new HashMap<String, String>();
		result.put(OnSMSPurchaseListener.PAYCODE, payCode);
		if (testPaid) {
			result.put(OnSMSPurchaseListener.ORDER_ID, "TEST" + (++orders));
		}
		post(new Runnable() {
			public void run() {
				listener.onBillingFinish(code, result);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
