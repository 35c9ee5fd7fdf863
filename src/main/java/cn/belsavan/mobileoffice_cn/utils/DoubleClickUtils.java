/*
 * Reports whether a click comes within 500 ms of the previous one, using one static timestamp
 * shared by all callers.
 */
package cn.belsavan.mobileoffice_cn.utils;

public class DoubleClickUtils {

	private static long lastClickTime;
	private static final int SPACE_TIME = 500;

	public static void resetLastClickTime() {
		lastClickTime = 0;
	}

	public static synchronized boolean isDoubleClick() {
		long currentTime = System.currentTimeMillis();
		boolean isClick2;
		// Every call records its own time, so repeated taps 400 ms apart all count as repeats
		// after the first.
		isClick2 = currentTime - lastClickTime <= SPACE_TIME;
		lastClickTime = currentTime;
		return isClick2;
	}

}
