/*
 * Debounces clicks app-wide with one static timestamp: true only when over 1000 ms have passed
 * since the last accepted click, so a tap 600 ms later returns false.
 */
package cn.belsavan.mobileoffice_cn.utils;

public class ClickUtil {
	//防抖点击间隔
	public static final int DELAY = 1000;
	private static long lastClickTime;

	/**
	 * 是否快速点击
	 *
	 * @return 是否进行单击处理的Boolean。
	 */
	public static boolean isNotFastClick(){
		try{
			long time = System.currentTimeMillis();
			if (time - lastClickTime > DELAY){
				lastClickTime = time;
				return true;
			}
			return false;
		} catch (Exception e){
			e.printStackTrace();
			return true;
		}
	}
}
