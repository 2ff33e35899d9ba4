/*
 * Holds a packed fill colour and an outline line symbol, and draws by passing the geometry and
 * itself to IDisplay.DrawPolygon.
 */
package cn.braverex.gridgis.display;

import android.graphics.Color;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;

/**
 * 填充符号，用于绘制多边形区域。
 *
 */
public final class FillSymbol extends Symbol implements IFillSymbol
{
	private int color;
	private ILineSymbol outline;

    /**
     * Leaves the colour at 0 and the outline null.
     */
    public FillSymbol(){
    }

    public FillSymbol(int color,ILineSymbol outline){
    	this.color = color;
    	this.outline = outline;
    }

    public final void draw(IDisplay display, IGeometry geometry){
        display.DrawPolygon(geometry, this);
    }

    public final int getColor(){
        return color;
    }

    public final ILineSymbol getOutline(){
        return outline;
    }

    /**
     * Leaves the envelope as passed.
     */
    public final void queryBoundary(IDisplay display, IGeometry geometry, IEnvelope envelope){
    }

    public final void setColor(int color){
        this.color = color;
    }

    /**
     * Color.rgb packs 0-255 components into an opaque colour int.
     */
    public final void setColor(int red, int green, int blue){
        color = Color.rgb(red, green, blue);
    }

    public final void setOutline(ILineSymbol outline){
        this.outline = outline;
    }
}
