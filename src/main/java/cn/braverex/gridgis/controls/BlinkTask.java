/*
 * Blinks one geometry or a set of geometries on the map by redrawing them with a private copy of
 * their symbol, alternating green and red on each timer tick. The constructors copy the caller's
 * symbol and keep its original color. run flips the color and calls draw, which picks the marker,
 * line or fill drawing path by geometry type and then repaints the control. When the tick budget
 * runs out, or another caller cancels the task, cancel draws once more in the original color
 * before stopping the timer.
 */
package cn.braverex.gridgis.controls;

import android.graphics.Color;

import cn.braverex.gridgis.display.FillSymbol;
import cn.braverex.gridgis.display.IFillSymbol;
import cn.braverex.gridgis.display.ILineSymbol;
import cn.braverex.gridgis.display.IMarkerSymbol;
import cn.braverex.gridgis.display.IPictureMarkerSymbol;
import cn.braverex.gridgis.display.ISimpleLineSymbol;
import cn.braverex.gridgis.display.ISymbol;
import cn.braverex.gridgis.display.LineSymbol;
import cn.braverex.gridgis.display.MarkerSymbol;
import cn.braverex.gridgis.display.PictureMarkerSymbol;
import cn.braverex.gridgis.display.SimpleLineSymbol;
import cn.braverex.gridgis.geometry.IGeometry;

import java.util.TimerTask;
import java.util.Vector;

/**
 * @title    闪烁显示任务 
 */
final class BlinkTask extends TimerTask {
	
	//按闪烁状态绘制图形
	final private void draw(int blinkColor){
		//-1表示恢复原色
		if(blinkColor==-1){
			// -1 is the restore request sent by cancel: draw in the saved original color and clear
			// bln so picture markers go back to their normal picture.
			blinkColor=color;
			bln=false;
		}
		//单个图形
		if(geometries==null){
			// The geometry type selects the symbol interface to cast to; the constructor built a
			// symbol of the matching kind for the same cases, so these casts line up.
			switch(geometry.getGeometryType()){
			case 1:
			case 8:
				IMarkerSymbol sym1=(IMarkerSymbol)symbol;
				// For markers, ispm means a picture marker, which is not recolored but swaps
				// between its normal and reversed picture according to bln.
				if(ispm){//图片标记
					if(!bln)
						_parent_.display.DrawImagePoint(geometry, ((IPictureMarkerSymbol)symbol).getPicture());
					else
						_parent_.display.DrawImagePoint(geometry, ((IPictureMarkerSymbol)symbol).getReversePicture());
				}else{
					sym1.setColor(blinkColor);
					_parent_.display.DrawPoint(geometry, sym1);
				}
				break;
			case 3:
			case 4:
			case 12:
				ILineSymbol sym2=(ILineSymbol)symbol;
				sym2.setColor(blinkColor);
				// For lines, ispm means the symbol was built as a simple line, so it must be drawn
				// with DrawSimpleline.
				if(ispm)//简单线
					_parent_.display.DrawSimpleline(geometry, (ISimpleLineSymbol)sym2);
				else
					_parent_.display.DrawPolyline(geometry, sym2);
				break;
			case 5:
			case 10:
				IFillSymbol sym=(IFillSymbol)symbol;
				sym.setColor(blinkColor);
				// The outline is recolored as well, so the whole polygon, border included, blinks.
				sym.getOutline().setColor(blinkColor);
				_parent_.display.DrawPolygon(geometry, sym);
				break;
			}
		}
		//多个图形
		else{
			// The type of geometry, which holds the first element, decides the branch for every
			// element in the vector.
			switch(geometry.getGeometryType()){
			case 1:
			case 8:
				IMarkerSymbol sym1=(IMarkerSymbol)symbol;
				if(ispm){//图片标记
					for(int i=0;i<geometries.size();i++)
					if(!bln)
						_parent_.display.DrawImagePoint((IGeometry)geometries.elementAt(i), ((IPictureMarkerSymbol)symbol).getPicture());
					else
						_parent_.display.DrawImagePoint((IGeometry)geometries.elementAt(i), ((IPictureMarkerSymbol)symbol).getReversePicture());
				}else{
					sym1.setColor(blinkColor);
					for(int i=0;i<geometries.size();i++)
						_parent_.display.DrawPoint((IGeometry)geometries.elementAt(i), sym1);
				}
				break;
			case 3:
			case 4:
			case 12:
				ILineSymbol sym2=(ILineSymbol)symbol;
				sym2.setColor(blinkColor);
				if(ispm){//简单线
					for(int j=0;j<geometries.size();j++)
						_parent_.display.DrawSimpleline((IGeometry)geometries.elementAt(j), (ISimpleLineSymbol)sym2);
				}else{
					for(int k=0;k<geometries.size();k++)
						_parent_.display.DrawPolyline((IGeometry)geometries.elementAt(k), sym2);
				}
				break;
			case 5:
			case 10:
				IFillSymbol sym=(IFillSymbol)symbol;
				sym.setColor(blinkColor);
				sym.getOutline().setColor(blinkColor);
				for(int l=0;l<geometries.size();l++)
					_parent_.display.DrawPolygon((IGeometry)geometries.elementAt(l), sym);
				break;
			}
		}
		// Nothing shows until the control repaints, so each tick and the final restore end with
		// repaint.
		_parent_.repaint();
	}
	
	//构造函数，图形为单个
	BlinkTask(MapControl m,IGeometry geo,ISymbol sym){
		super();
		_parent_ = m;
		geometry = geo;
		// Builds a new symbol of the matching kind from the caller's size, angle, offsets, width
		// or style, so setColor in draw changes only this copy; the caller's color is kept in
		// color for the restore.
		switch(geometry.getGeometryType()){
		case 1:
		case 8:
		{
			IMarkerSymbol sym1 = (IMarkerSymbol) sym;
			if(sym instanceof IPictureMarkerSymbol)//图片标记符
			{
				IPictureMarkerSymbol msym = (IPictureMarkerSymbol)sym;
				symbol = new PictureMarkerSymbol(sym1.getSize(),sym1.getAngle(),0,sym1.getXOffset(),sym1.getYOffset(),msym.getPicture()); 
				ispm = true;
			}else
				symbol = new MarkerSymbol(sym1.getSize(),sym1.getAngle(),0,sym1.getXOffset(),sym1.getYOffset()); 
			color = sym1.getColor();
			break;
		}
		case 3:
		case 4:
		case 12:
		{
			ILineSymbol sym2=(ILineSymbol)sym;
			if(sym instanceof ISimpleLineSymbol)
			{
				ISimpleLineSymbol msym = (ISimpleLineSymbol)sym;
				symbol = new SimpleLineSymbol(sym2.getWidth(),0,msym.getStyle(),msym.getColor2()); 
				ispm = true;
			}else
				symbol = new LineSymbol(sym2.getWidth(),0); 
			color = sym2.getColor();
			break;
		}
		case 5:
		case 10:
		{
			IFillSymbol sym3=(IFillSymbol)sym;
			symbol = new FillSymbol(0, new LineSymbol(sym3.getOutline().getWidth(),0));
			color = sym3.getColor();
			break;
		}
		}
	}
	
	//构造函数，图形为多个
	BlinkTask(MapControl m,Vector geos,ISymbol sym){
		super();
		_parent_=m;
		geometries = geos;
		// geos must be non-empty, since elementAt(0) throws otherwise.
		geometry = (IGeometry)geos.elementAt(0);
		switch(geometry.getGeometryType()){
		case 1:
		case 8:
		{
			IMarkerSymbol sym1 = (IMarkerSymbol) sym;
			if(sym instanceof IPictureMarkerSymbol)//图片标记符
			{
				IPictureMarkerSymbol msym = (IPictureMarkerSymbol)sym;
				symbol = new PictureMarkerSymbol(sym1.getSize(),sym1.getAngle(),0,sym1.getXOffset(),sym1.getYOffset(),msym.getPicture()); 
				ispm = true;
			}else
				symbol = new MarkerSymbol(sym1.getSize(),sym1.getAngle(),0,sym1.getXOffset(),sym1.getYOffset()); 
			color = sym1.getColor();
			break;
		}
		case 3:
		case 4:
		case 12:
		{
			ILineSymbol sym2=(ILineSymbol)sym;
			if(sym instanceof ISimpleLineSymbol)
			{
				ISimpleLineSymbol msym = (ISimpleLineSymbol)sym;
				symbol = new SimpleLineSymbol(sym2.getWidth(),0,msym.getStyle(),msym.getColor2()); 
				ispm = true;
			}else
				symbol = new LineSymbol(sym2.getWidth(),0); 
			color = sym2.getColor();
			break;
		}
		case 5:
		case 10:
		{
			IFillSymbol sym3=(IFillSymbol)sym;
			symbol = new FillSymbol(0,new LineSymbol(sym3.getOutline().getWidth(),0));
			color = sym3.getColor();
			break;
		}
		}
	}
	
	//闪烁
	public void run(){
		// ticks starts at 40, so runs with ticks 39 down to 1 draw (39 blinks) and the run that
		// reaches 0 restores and stops.
		ticks--;
		if(ticks==0){
			cancel();
			return;
		}
		// bln false gives green and true gives red, then bln flips, giving green, red, green and
		// so on; draw reads the already flipped bln for picture markers.
		int _color = Color.GREEN;
		if(bln)
			_color = Color.RED;
		bln=!bln;//变色
		draw(_color);
	}
		
	
	/**
	 * Besides the final tick, MapDrawThread calls this before a redraw; restoring before
	 * super.cancel leaves the geometries in their normal colors.
	 */
	public boolean cancel(){
		draw(-1);
		return super.cancel();
	}
	
	//地图控件
	private MapControl _parent_ ;
	//颜色
	private int color;
	//图片标记或简单线符号
	private boolean ispm = false;
	//几何要素
	private IGeometry geometry;
	//几何要素
	private Vector geometries;
	//符号
	private ISymbol symbol;
    //剩余闪烁次数
    private byte ticks = 40;
    //闪烁变色控制
    private boolean bln=false;
  
}
