/*
 * Scales a view about its centre between normal size and 1.15 times over 200 ms, one method
 * growing it and one shrinking it; fill-after keeps the final scale, so calling them in turn
 * toggles an enlarged state.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 带动画的控件
 */
public class AnimationsUtils{
	/** 变小的动画 */
	public static void setSmallAnim(View view){
		ScaleAnimation scaleSmallAnim = new ScaleAnimation(1.15f, 1f, 1.15f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleSmallAnim.setDuration(200);
		scaleSmallAnim.setFillAfter(true);

		view.startAnimation(scaleSmallAnim);
	}

	/** 变大的动画 */
	public static void setBigAnim(View view){
		ScaleAnimation scaleBigAnim = new ScaleAnimation(1f, 1.15f, 1f, 1.15f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleBigAnim.setDuration(200);
		scaleBigAnim.setFillAfter(true);

		view.startAnimation(scaleBigAnim);
	}
}
