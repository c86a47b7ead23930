// Stand-in for com.yc.framework.plugin.feedback.Vibration (the vendor framework's vibration helper).
package com.yc.framework.plugin.feedback;

import android.content.Context;
import android.os.Vibrator;

import com.yc.framework.core.YiCaiGameActivity;

public class Vibration {
	/** A short pulse (needs android.permission.VIBRATE); nothing without an activity or vibrator. */
	public static void vibrate() {
		if (YiCaiGameActivity.instance == null) {
			return;
		}
		Vibrator v = (Vibrator) YiCaiGameActivity.instance.getSystemService(Context.VIBRATOR_SERVICE);
		if (v != null && v.hasVibrator()) {
			v.vibrate(80);
		}
	}
}
