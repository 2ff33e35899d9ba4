/*
 * Holds a point in degrees and computes the initial great-circle bearing from one point to
 * another.
 */
package cn.nornemex.msa;

/**
 * 经纬度点（度）
 */
public class JWD {
	/** 经度 */
	double longitude;
	/** 纬度 */
	double latitude;

	public JWD(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	/**
	 * 从A点到B点的方位角：以正北为0度，顺时针0~360度
	 */
	public static double angle(JWD A, JWD B) {
		double lat1 = Math.toRadians(A.latitude);
		double lat2 = Math.toRadians(B.latitude);
		double dLon = Math.toRadians(B.longitude - A.longitude);
		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
		double angle = Math.toDegrees(Math.atan2(y, x));
		// atan2 returns -180 to 180 degrees; adding 360 and taking the remainder maps -90 (due
		// west) to 270 and leaves 90 at 90.
		return (angle + 360) % 360;
	}
}
