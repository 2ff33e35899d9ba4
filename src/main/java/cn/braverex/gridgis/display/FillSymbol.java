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

    public FillSymbol(){
    }

    public FillSymbol(int color,ILineSymbol outline){
    	this.color = color;
    	this.outline = outline;
    }

    /**
     * Delegates to the display's DrawPolygon, which receives this symbol for its color and
     * outline.
     */
    public final void draw(IDisplay paramIDisplay, IGeometry paramIGeometry){
        paramIDisplay.DrawPolygon(paramIGeometry, this);
    }

    public final int getColor(){
        return color;
    }

    public final ILineSymbol getOutline(){
        return outline;
    }

    /**
     * Leaves the envelope unchanged.
     */
    public final void queryBoundary(IDisplay paramIDisplay, IGeometry paramIGeometry, IEnvelope paramIEnvelope){
    }

    public final void setColor(int paramColor){
        color = paramColor;
    }

    /**
     * Components are packed with Color.rgb, so alpha is always fully opaque.
     */
    public final void setColor(int paramInt1, int paramInt2, int paramInt3){
        color = Color.rgb(paramInt1, paramInt2, paramInt3);
    }

    public final void setOutline(ILineSymbol paramILineSymbol){
        outline = paramILineSymbol;
    }
}
