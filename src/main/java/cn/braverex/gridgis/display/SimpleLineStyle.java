/*
 * Named byte codes for the available line styles; the class holds only constants.
 */
package cn.braverex.gridgis.display;

public final class SimpleLineStyle
{
	public static final byte Road = 0;
	public static final byte Railway = 1;
	public static final byte DashDot = 2;
	public static final byte Dash = 3;
}
