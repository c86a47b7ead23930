/*
 * Holds the SMS purchase setup in static fields: init must run first, creating the handler and
 * callback and initialising the SDK, after which order can submit a charge code.
 */
package app.shop;

import android.app.Activity;
import android.content.Context;

import mm.sms.purchasesdk.SMSPurchase;

import yc.chcq.appsms.mmzzly.CHCQAPP;

/**
 * 购买管理类
 * 
 */
public final class PurchaseManager {
	public static PurchaseHandler handler;
	private static String paycode;
	public static SMSPurchase purchase;
	private static SmsCallback callback;
	public static byte state = 0;
	
	public static byte getState(){
		return state;
	}
	/*
	 * 全局初始化
	 */
	public static void init(Activity activity) {
		handler = new PurchaseHandler(activity);
		paycode=(CHCQAPP.instance.getSharedPreferences("data", Context.MODE_PRIVATE).getString(
				"Paycode", "000000000000"));
		callback = new SmsCallback(activity, handler);
		purchase = SMSPurchase.getInstance();
		// Both SDK calls only print their exceptions, so init still returns when either fails.
		try {
			purchase.setAppInfo("YOUR_APP_ID", "YOUR_APP_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			purchase.smsInit(activity, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void release(){
	}
	
	/**
	 * 按计费点编码购买
	 * @param activity
	 * @param paycode
	 */
	public static void order(Context activity, String paycode) {
		// The shop cache is reset before each order is sent.
		ShopCache.initCache();
		
		try {
			purchase.smsOrder(activity, paycode, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
