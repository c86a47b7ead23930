// Stand-in for com.yc.framework.core.YiCaiGameActivity (the vendor framework's base Activity).
package com.yc.framework.core;

import android.app.Activity;

public class YiCaiGameActivity extends Activity {
	/** The running game activity; the subclass sets it in onCreate. */
	public static YiCaiGameActivity instance;
}
