/*
 * Settings a text symbol carries (size, alignment, angle, colour, text and direction), with
 * getTextSize measuring text under a given display transformation.
 */
package cn.braverex.gridgis.display;

/**
 * 提供了文本标注需要用到的一系列设置属性和方法
 *
 *
 */
public abstract interface ITextSymbol {
	public abstract void getTextSize(IDisplayTransformation displayTransformation,
			String text, Float width, Float height);

	public abstract void setSize(float size);

	public abstract float getSize();

	public abstract short getHorizontalAlignment();

	public abstract void setHorizontalAlignment(short hor);

	public abstract short getVerticalAlignment();

	public abstract void setVerticalAlignment(short ver);

	public abstract float getAngle();

	public abstract void setAngle(float angle);

	public abstract void setColor(int color);

	/**
	 * Component overload of setColor(int), which takes one packed colour.
	 */
	public abstract void setColor(int red, int green, int blue);

	public abstract int getColor();

	public abstract String getText();

	public abstract void setText(String text);

	public abstract boolean getRightToLeft();

	public abstract void setRightToLeft(boolean rightToLeft);
}
