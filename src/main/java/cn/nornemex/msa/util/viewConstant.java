/*
 * Exposes two fixed fling thresholds through getters: 100 pixels of distance and 200 pixels per
 * second of speed.
 */
package cn.nornemex.msa.util;

/**
 * 界面滑动手势的阈值。
 */
public class viewConstant {
	// 滑动的最小距离（像素）
	private static final int FLING_MIN_DISTANCE = 100;
	// 滑动的最小速度（像素/秒）
	private static final int FLING_MIN_VELOCITY = 200;

	public static int getFlingMinDistance() {
		return FLING_MIN_DISTANCE;
	}

	public static int getFlingMinVelocity() {
		return FLING_MIN_VELOCITY;
	}
}
