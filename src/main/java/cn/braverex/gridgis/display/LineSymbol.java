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
	 * Width and color stay 0 until set.
	 */
	public LineSymbol() {
	}

	public LineSymbol(float lineWidth, int lineColor) {
		this.width = lineWidth;
		this.color = lineColor;
	}

	/**
	 * Not final, so subclasses may draw differently; by default it delegates to DrawPolyline.
	 */
	public void draw(IDisplay paramIDisplay, IGeometry paramIGeometry) {
		paramIDisplay.DrawPolyline(paramIGeometry, this);
	}

	public final int getColor() {
		return this.color;
	}

	public final float getWidth() {
		return this.width;
	}

	public final void queryBoundary(IDisplay paramIDisplay,
			IGeometry paramIGeometry, IEnvelope paramIEnvelope) {
	}

	public final void setColor(int paramColor) {
		this.color = paramColor;
	}

	/**
	 * Components go through Color.rgb, so alpha is always fully opaque.
	 */
	public final void setColor(int paramInt1, int paramInt2, int paramInt3) {
		this.color = Color.rgb(paramInt1, paramInt2, paramInt3);
	}

	public final void setWidth(float paramFloat) {
		this.width = paramFloat;
	}
}
