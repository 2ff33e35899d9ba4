/*
 * Holds a line width and a packed colour, and draws by passing the geometry and itself to
 * IDisplay.DrawPolyline.
 */
package cn.braverex.gridgis.display;

import android.graphics.Color;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;

/**
 * 线符号用于用户设置屏幕上显示的多段线或曲线的线宽和颜色。
 *
 *
 */
public class LineSymbol extends Symbol implements ILineSymbol {
	private int color;
	private float width;

	/**
	 * Leaves the width and colour at 0.
	 */
	public LineSymbol() {
	}

	public LineSymbol(float lineWidth, int lineColor) {
		this.width = lineWidth;
		this.color = lineColor;
	}

	/**
	 * Not final, unlike the accessors, so subclasses may draw differently.
	 */
	public void draw(IDisplay display, IGeometry geometry) {
		display.DrawPolyline(geometry, this);
	}

	public final int getColor() {
		return this.color;
	}

	public final float getWidth() {
		return this.width;
	}

	public final void queryBoundary(IDisplay display,
			IGeometry geometry, IEnvelope envelope) {
	}

	public final void setColor(int color) {
		this.color = color;
	}

	/**
	 * Color.rgb yields an opaque colour from 0-255 components.
	 */
	public final void setColor(int red, int green, int blue) {
		this.color = Color.rgb(red, green, blue);
	}

	public final void setWidth(float width) {
		this.width = width;
	}
}
