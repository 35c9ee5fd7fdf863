/*
 * Vibrates the device once for the given number of milliseconds, skipping it when no vibrator
 * service is returned.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.content.Context;
import android.os.Vibrator;

public class SoundCtrl
{

	/**
	 * 设置震动效果
	 */
	public static void playVibration(Context applicationContext, int millisecond) {
		Vibrator vi = (Vibrator) applicationContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (vi != null) {
			vi.vibrate(millisecond);
		}
		
	}
}
