// Stand-in for mm.sms.purchasesdk.OnSMSPurchaseListener (the SMS billing SDK's callback interface).
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {
	int INIT_OK = 100;
	int INIT_FAIL = 101;
	int BILLING_OK = 1001;
	int BILLING_FAIL = 1002;
	/** Keys of the billing result map. */
	String ORDER_ID = "OrderId";
	String PAYCODE = "Paycode";

	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap result);
}
