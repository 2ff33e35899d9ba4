package cn.braverex.gridgis.display;

import android.graphics.Canvas;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.util.Image;

/**
 * Drawing surface for the map. Symbols call back into it: FillSymbol uses DrawPolygon, LineSymbol
 * uses DrawPolyline, and PictureMarkerSymbol uses DrawImagePoint.
 */
public abstract interface IDisplay
{
  public abstract void DrawCross(IPoint paramIPoint);

  public abstract void DrawImage(IPoint paramIPoint, Image paramImage);

  public abstract void DrawImagePoint(IGeometry paramIGeometry, IPictureMarkerSymbol paramIPictureMarkerSymbol);

  public abstract void DrawImagePoint(IGeometry paramIGeometry, Image paramImage);

  public abstract void DrawPoint(IGeometry paramIGeometry, IMarkerSymbol paramIMarkerSymbol);

  public abstract void DrawPolygon(IGeometry paramIGeometry, IFillSymbol paramIFillSymbol);

  public abstract void DrawPolyline(IGeometry paramIGeometry, ILineSymbol paramILineSymbol);

  public abstract void DrawRectangle(IEnvelope paramIEnvelope, ISymbol paramISymbol);

  public abstract void DrawSimpleline(IGeometry paramIGeometry, ISimpleLineSymbol paramISimpleLineSymbol);

  public abstract void DrawText(IGeometry paramIGeometry, ITextSymbol paramITextSymbol);

  public abstract Canvas getCanvas();

  public abstract IDisplayTransformation getDisplayTransformation();

  public abstract void setDisplayTransformation(IDisplayTransformation paramIDisplayTransformation);

  public abstract void setLabelColor(int paramColor);

  public abstract void clearGrid();
  
  public abstract void label(IFeatureClass fc,int shapeCode);
  
  /**
   * Same as the two-argument form, with an explicit index for the label field.
   */
  public abstract void label(IFeatureClass fc,int shapeCode,int lableField);
  
  public abstract void labelFeature(IFeature feature, int labelField);
  
  public abstract void fillGrid(IFeatureClass fc,int fillFieldIndex);
  
  public abstract void DrawImageNoTrans(int x,int y,Image img);
  
  /**
   * Takes a canvas, width and color directly instead of a symbol.
   */
  public abstract void DrawPolyline(IPoint[] pts,Canvas mapCanvas,float lineWidth,int lineColor);
}
