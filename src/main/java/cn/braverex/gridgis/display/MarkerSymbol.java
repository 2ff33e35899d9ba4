/*
 * Holds a point marker's size, angle, colour and offsets, and hands the drawing back to the
 * display, which can read these settings through the getters.
 */
package cn.braverex.gridgis.display;

import android.graphics.Color;

import cn.braverex.gridgis.geometry.IGeometry;

/**
 * A round point marker, drawn through the display's DrawPoint.
 */
public class MarkerSymbol extends Symbol implements IMarkerSymbol
{
	/**
	 * Package-private, unlike the other fields, so code in this package can read or change it
	 * directly; getSize returns it.
	 */
	float size;
	private float angle;
	private int color;
	private float xOffset, yOffset;

	public MarkerSymbol(float size, float angle, int color, float xOffset, float yOffset)
	{
		this.size = size;
		this.angle = angle;
		this.color = color;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	public void draw(IDisplay display, IGeometry geometry)
	{
		display.DrawPoint(geometry, this);
	}

	public final float getSize()
	{
		return size;
	}

	public final float getAngle()
	{
		return angle;
	}

	public void setAngle(float angle)
	{
		this.angle = angle;
	}

	public final float getXOffset()
	{
		return xOffset;
	}

	public final float getYOffset()
	{
		return yOffset;
	}

	public final int getColor()
	{
		return color;
	}

	public final void setColor(int color)
	{
		this.color = color;
	}

	public final void setColor(int red, int green, int blue)
	{
		// Color.rgb builds an opaque colour, so any alpha held before is replaced by full opacity.
		this.color = Color.rgb(red, green, blue);
	}
}
