/*
 * Drawing surface backed by an Android Canvas. Symbols draw by calling back into it with a
 * geometry and themselves: FillSymbol uses DrawPolygon, LineSymbol uses DrawPolyline and
 * PictureMarkerSymbol uses DrawImagePoint. It also holds the display transformation and covers
 * labelling and grid fill for a feature class.
 */
package cn.braverex.gridgis.display;

import android.graphics.Canvas;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.util.Image;

public abstract interface IDisplay
{
  public abstract void DrawCross(IPoint point);

  public abstract void DrawImage(IPoint point, Image image);

  public abstract void DrawImagePoint(IGeometry geometry, IPictureMarkerSymbol symbol);

  /**
   * Overload that takes a bare image instead of a picture marker symbol.
   */
  public abstract void DrawImagePoint(IGeometry geometry, Image image);

  public abstract void DrawPoint(IGeometry geometry, IMarkerSymbol symbol);

  public abstract void DrawPolygon(IGeometry geometry, IFillSymbol symbol);

  public abstract void DrawPolyline(IGeometry geometry, ILineSymbol symbol);

  public abstract void DrawRectangle(IEnvelope rectangle, ISymbol symbol);

  public abstract void DrawSimpleline(IGeometry geometry, ISimpleLineSymbol symbol);

  public abstract void DrawText(IGeometry geometry, ITextSymbol symbol);

  public abstract Canvas getCanvas();

  public abstract IDisplayTransformation getDisplayTransformation();

  public abstract void setDisplayTransformation(IDisplayTransformation transformation);

  public abstract void setLabelColor(int color);

  public abstract void clearGrid();
  
  public abstract void label(IFeatureClass fc,int shapeCode);
  
  /**
   * Same as the plain overload, plus a field index.
   */
  public abstract void label(IFeatureClass fc,int shapeCode,int lableField);
  
  public abstract void labelFeature(IFeature feature, int labelField);
  
  public abstract void fillGrid(IFeatureClass fc,int fillFieldIndex);
  
  /**
   * Takes integer coordinates, unlike the IPoint that DrawImage takes.
   */
  public abstract void DrawImageNoTrans(int x,int y,Image img);
  
  /**
   * Takes the points, canvas, width and colour directly instead of a line symbol.
   */
  public abstract void DrawPolyline(IPoint[] pts,Canvas mapCanvas,float lineWidth,int lineColor);
}
