/*
 * Drives drawing for one MapControl and reads and writes its fields directly. The constructor
 * starts a single MapDrawThread. refresh and refreshFrom pass it an extent only while it is idle
 * and otherwise drop the request. drawMap runs on the caller's thread: it fills the cache with the
 * background, draws the layers in order up to endLayerId, then places point markers on the
 * display's grid and labels lines, points and polygons before repainting and recording the time
 * taken.
 */
package cn.braverex.gridgis.controls;

import cn.braverex.gridgis.display.DisplayTransformation;
import cn.braverex.gridgis.display.IMarkerSymbol;
import cn.braverex.gridgis.display.ISymbol;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.mapLayer.IFeatureLayer;
import cn.braverex.gridgis.mapLayer.ILayer;
import cn.braverex.gridgis.shapefile.ShapefileLayer;

public final class ThreadPoolManager {
	private MapDrawThread worker;
	int startLayerId;
	/**
	 * -1 never equals a loop index, so every layer is drawn. Set to 2, only layers 0, 1 and 2 are
	 * drawn.
	 */
	public int endLayerId;
	private MapControl control;
	public MapControl ctrl;
	
	ThreadPoolManager(MapControl control,MapControl ctrl)
	{
		this.control=control;
		this.startLayerId=0;
		this.endLayerId=-1;
		this.ctrl=ctrl;
		worker = new MapDrawThread(control);
		worker.start();
		
	}
	
	
	/**
	 * A request made while the worker runs is lost, not queued.
	 */
	final void refresh(IEnvelope envelope) {
		if(!worker.running){
			startLayerId=0;
		worker.setExtent(envelope);
		worker.setRunning(true);
		}
	}
	
	/**
	 * startLayerId stays set until the next refresh(). Synchronous drawMap calls clear the whole
	 * image, so they draw from layer 0 whatever it holds.
	 */
	void refreshFrom(IEnvelope e,int layerID)
	{
		if(!worker.running)
		{
			this.startLayerId=layerID;
			worker.setExtent(e);
			worker.setRunning(true);
		}
	}
	
	final void drawMap(IEnvelope envelope){
		long l=System.currentTimeMillis();
		

		// Copies into the control's existing envelope, so every holder of that object sees the new
		// coordinates.
		if (envelope != null)
			control.extent.putCoords(envelope);

		control.display.getDisplayTransformation().setVisibleBounds(control.extent);

			control.paint.setColor(control.backColor);
			control.imageCanvas.drawRect(0, 0,control.getWidth(), control.getHeight(), control.paint);
		
		// The filter's beginZoomRate and endZoomRate bracket the layer loop.
		if(((DisplayTransformation)control.display.getDisplayTransformation()).getFilter()!=null)
		{
			((DisplayTransformation)control.display.getDisplayTransformation()).getFilter().beginZoomRate();
		}
		int layerCount=control.map.getLayerCount();
		for (int i = 0; i < layerCount; i++) 
		{
			if(control.map.getLayer(i)!=null)
			{
				control.map.getLayer(i).draw(control.display);
			}
			// stopping at the end layer skips the labelling passes below
			if(i==control.refreshManager.endLayerId){
				layerCount=0;
				break;
			}
		}
		if(((DisplayTransformation)control.display.getDisplayTransformation()).getFilter()!=null)
		{
			((DisplayTransformation)control.display.getDisplayTransformation()).getFilter().endZoomRate();
		}
		
			// The grid is cleared and refilled with the point features of each visible type-1
			// layer, including layers that have no name field. Then the labelling passes run for
			// lines, points and polygons, in that order.
			control.display.clearGrid();
			for(int i=0;i<layerCount;i++)
			{
				ILayer layer=control.map.getLayer(i);
				if(layer instanceof IFeatureLayer&&layer.getVisible())
				{
					if(((IFeatureLayer)layer).getShapeType()==1)
					{
						ISymbol symbol=((IFeatureLayer)layer).getRenderer().getSymbolByFeature(null);
						int size=0;
						if(symbol instanceof IMarkerSymbol)
						{
							size=(int)((IMarkerSymbol)symbol).getSize();
						}
						control.display.fillGrid(((IFeatureLayer)layer).getFeatureClass(), size);
					}
				}
			}
		
			for(int i=0;i<layerCount;i++)
			{
				ILayer layer=control.map.getLayer(i);
				if(layer instanceof IFeatureLayer&&layer.getVisible())
				{
					if((layer instanceof ShapefileLayer&&((ShapefileLayer)layer).getNameField()==null))
					{
						continue;
					}
					if(((IFeatureLayer)layer).getShapeType()==3)
					{
						control.display.label(((IFeatureLayer)layer).getFeatureClass(), 0);
					}
				}
			}
		
			int markerSize=0;
			for(int i=0;i<layerCount;i++)
			{
				ILayer layer=control.map.getLayer(i);
				if(layer instanceof IFeatureLayer&&layer.getVisible())
				{
					if((layer instanceof ShapefileLayer&&((ShapefileLayer)layer).getNameField()==null))
					{
						continue;
					}
					if(((IFeatureLayer)layer).getShapeType()==1)
					{
						ISymbol symbol=((IFeatureLayer)layer).getRenderer().getSymbolByFeature(null);
						 markerSize=0;
						if(symbol instanceof IMarkerSymbol)
						{
							markerSize=(int)((IMarkerSymbol)symbol).getSize();	
							// Point labels are offset by the marker size plus 6: an 8-pixel marker
							// gives 14.
							markerSize+=6;
						}
						control.display.label(((IFeatureLayer)layer).getFeatureClass(), markerSize);
					}
				}
			}
			for(int i=0;i<layerCount;i++)
			{
				ILayer layer=control.map.getLayer(i);
				if(layer instanceof IFeatureLayer&&layer.getVisible())
				{
					if((layer instanceof ShapefileLayer&&((ShapefileLayer)layer).getNameField()==null))
					{
						continue;
					}
					if(((IFeatureLayer)layer).getShapeType()==5)
					{
						control.display.label(((IFeatureLayer)layer).getFeatureClass(), 0);
					}
				}
			}
		
		control.repaint();
		control.costTime=System.currentTimeMillis()-l;
	}
	
	public final boolean isThreadRunning() {
		return worker.running;
	}
}
