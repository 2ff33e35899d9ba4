/*
 * Line symbol that carries a fixed style code and a second color, next to the width and color kept
 * by LineSymbol. Drawing is handed to the display, which receives the symbol itself.
 */
package cn.braverex.gridgis.display;

import android.graphics.Color;

import cn.braverex.gridgis.geometry.IGeometry;

public class SimpleLineSymbol extends LineSymbol
							  implements ISimpleLineSymbol
{
	private byte style;
	private int color2;
	public SimpleLineSymbol(float width, int color, byte style, int color2)
	{
		super(width,color);
		this.style = style;
		this.color2 = color2;
	}
	
	public final void draw(IDisplay display, IGeometry geometry) {
		display.DrawSimpleline(geometry,this);
	}
	
	public final byte getStyle() {
		return style;
	}
	public final int getColor2() {
		return color2;
	}
	
	public final void setColor2(int color) {
		this.color2 = color;
	}
	
	/**
	 * Color.rgb sets alpha to opaque, so 255, 0, 0 gives 0xFFFF0000.
	 */
	public final void setColor2(int red, int green, int blue) {
		this.color2 = Color.rgb(red, green, blue);
		
	}
	

	
	
	
	
}
