/*
 * Text symbol that holds the text, size, angle, color, alignments and direction, and hands drawing
 * to the display's DrawText with itself as argument. Values are stored as given, with no range
 * checks.
 */
package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;

public final class TextSymbol extends Symbol
								implements ITextSymbol {
	private float angle;
	private int color;
	private String text;
	private short verticalAlignment;
	private short horizontalAlignment;
	private float size;
	private boolean rightToLeft;
	/**
	 * Only size is set, to 10. The angle and color stay 0, the text stays null, both alignments
	 * stay 0 and rightToLeft stays false.
	 */
	public TextSymbol(){
		size = 10;
	}
	public TextSymbol(float size, float angle, int color, short horizontalAlignment,
			short verticalAlignment, String text, boolean rightToLeft)
	{
		this.angle = angle;
		this.size = size;
		this.color = color;
		this.verticalAlignment = verticalAlignment;
		this.horizontalAlignment = horizontalAlignment;
		this.text = text;
		this.rightToLeft = rightToLeft;
	}
	
	public final void draw(IDisplay display, IGeometry geometry) {
		display.DrawText(geometry,this);

	}
	
	public final float getAngle() { 
		return angle;
	}
	public final int getColor() { 
		return color;
	}

	public final short getHorizontalAlignment() { 
		return horizontalAlignment;
	}
	public final boolean getRightToLeft() {
		return rightToLeft;
	}
	
	public final float getSize() { 
		return size;
	}
	public final String getText() { 
		return text;
	}
	public final void getTextSize(IDisplayTransformation displayTransformation, String text, Float width, Float height) {
	}
	public final short getVerticalAlignment() { 
		return verticalAlignment;
	}
	public final void queryBoundary(IDisplay display, IGeometry geometry, IEnvelope pEnvelope) {
		
	}
	public final void setAngle(float theta) { 
		this.angle = theta;

	}
	public final void setColor(int rgb) {
		this.color =rgb;

	}
	public final void setColor(int red, int green, int blue) { 
		// Packs the channels as 0xRRGGBB and leaves the alpha bits at zero: 255, 128, 0 gives
		// 0xFF8000. A value above 255 spills into the next channel up.
		this.color = (red << 16) | (green << 8) | blue;

	}
	public final void setHorizontalAlignment(short alignment) {
		this.horizontalAlignment = alignment;
		
	}
	public final void setRightToLeft(boolean r2l) {
		this.rightToLeft=r2l;

	}
	public final void setSize(float size) { 
		this.size=size;

	}
	
	public final void setText(String str) {
		this.text=str;
	}
	public final void setVerticalAlignment(short alignment) {
		this.verticalAlignment=alignment;

	}
}
