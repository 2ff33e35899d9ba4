/*
 * Background thread that redraws the map control's off-screen image each time setRunning(true)
 * wakes it. A pass sets the visible bounds from the extent given to setExtent, optionally erases
 * the image, stops any running blink, draws the layers chosen by the refresh manager, then fills
 * the display grid and draws labels before repainting and going back to sleep. It reads and writes
 * fields of MapControl shared with other threads, such as extent, clearBack, flashTask and
 * costTime.
 */
package cn.braverex.gridgis.controls;

import cn.braverex.gridgis.display.DisplayTransformation;
import cn.braverex.gridgis.display.IMarkerSymbol;
import cn.braverex.gridgis.display.ISymbol;
import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geodatabase.IDataProvider;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.mapLayer.IFeatureLayer;
import cn.braverex.gridgis.mapLayer.ILayer;
import cn.braverex.gridgis.shapefile.ShapefileLayer;

/**
 * @title  地图绘制线程
 */
final class MapDrawThread extends Thread {
	//构造函数
	MapDrawThread(MapControl control){
		super();
		_parent_ = control;
	}
	
	//设置区域
	public final void setExtent(IEnvelope env){
		_extent = env;
	}
	
	//设置是否运行
	public final void setRunning(boolean run){
		running = run;
		if(running){
			synchronized(this){
				notify();
			}
		}
	}
	
	@Override
	public void run() {
		int i,n;
	    long reasontime;
	    float zoom;
		IDataProvider data ;
		ISymbol sym ;
		IFeatureLayer map;
		while(true){
			if(!running){
				synchronized(this){
					try{
						// Because setRunning sets running before notifying under the same lock,
						// re-checking here means a wake-up sent between the outer check and wait
						// is not lost.
						if(!running)
							wait();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				continue;
			}
			//时间
			reasontime = System.currentTimeMillis();
			
			//设置视觉范围
			_parent_.extent.putCoords(_extent);
			_parent_.display.getDisplayTransformation().setVisibleBounds(_parent_.extent);
			
			//背后的部分，在放大缩小时，不必擦去原先的内容，即用原先的内容填充
			if(!_parent_.clearBack){
				_parent_.clearBack = !_parent_.clearBack;
			}else{
				//设置画笔颜色
				_parent_.paint.setColor(_parent_.backColor);
				//用背景色擦除
				_parent_.imageCanvas.drawRect(0, 0, _parent_.getWidth(), _parent_.getHeight(), _parent_.paint);
			}
			//开始绘制
			if( ((DisplayTransformation)_parent_.display.getDisplayTransformation()).getFilter()!=null )
				((DisplayTransformation)_parent_.display.getDisplayTransformation()).getFilter().beginZoomRate();
			zoom = _parent_.display.getDisplayTransformation().getZoom();
			data = DataProvider.getDataProvider();
			//正在闪烁要素，则去除闪烁效果
			if(_parent_.flashTask != null){
			    // A running blink is stopped here, and its cancel draws the geometries once in
			    // their original colors.
			    _parent_.flashTask.cancel();
			    _parent_.setFlashTask(null);
			}
			//获取需要更新的节点
			if(data.getDicPath()!=null)
				data.refreshNodes(_parent_.display.getDisplayTransformation().getVisibleBounds(), zoom);
			//需要绘制的层数
		    n = _parent_.map.getLayerCount();
		    // Draws from startLayerId upward. When starting at 0 and reaching endLayerId, n
		    // becomes 0, which skips every grid and label pass below; e.g. start 0 and end 2 draws
		    // layers 0 to 2 with no labels. Starting above 0 draws to the last layer and labels
		    // all layers.
		    for(i=_parent_.refreshManager.startLayerId;i<n;i++){
		    	if(_parent_.map.getLayer(i)!=null)
		    		_parent_.map.getLayer(i).draw(_parent_.display);
		    	if(_parent_.refreshManager.startLayerId==0 && i==_parent_.refreshManager.endLayerId){
		    		n=0;
		    		break;
		    	}
		    }
		    //结束绘制
		    if(((DisplayTransformation)_parent_.display.getDisplayTransformation()).getFilter()!=null )
				((DisplayTransformation)_parent_.display.getDisplayTransformation()).getFilter().endZoomRate();
			// The grid is cleared, then filled from each visible feature layer of shape type 1
			// with its marker size as width, before any label call is made.
			_parent_.display.clearGrid();
		    for(i=0;i<n;i++){
		    	ILayer layer=_parent_.map.getLayer(i);
		    	if(layer instanceof IFeatureLayer && layer.getVisible()){
		    		map=(IFeatureLayer)layer;
		    		if(map.getShapeType() == 1){
			    		sym=map.getRenderer().getSymbolByFeature(null);
			    		int width=0;
			    		if(sym instanceof IMarkerSymbol)
			    			width=(int)((IMarkerSymbol)sym).getSize();
			    		_parent_.display.fillGrid(map.getFeatureClass(), width);
		    		}
		    	}
		    }
		    // Labels go in three passes, shape type 3, then 1, then 5; shapefile layers with no
		    // name field are skipped in each.
		    for(i=0;i<n;i++){
		    	ILayer layer=_parent_.map.getLayer(i);
		    	if(layer instanceof IFeatureLayer && layer.getVisible()){
		    		map=(IFeatureLayer)layer;
		    		if( !(map instanceof ShapefileLayer) || ((ShapefileLayer)map).getNameField()!=null )
		    			if(map.getShapeType() == 3){
		    				_parent_.display.label(map.getFeatureClass(),0);
		    			}
		    	}
		    }
		    for(i=0;i<n;i++){
		    	ILayer layer=_parent_.map.getLayer(i);
		    	if(layer instanceof IFeatureLayer && layer.getVisible()){
		    		map=(IFeatureLayer)layer;
		    		if( !(map instanceof ShapefileLayer) || ((ShapefileLayer)map).getNameField()!=null )
		    			if(map.getShapeType() == 1){
		    				sym=map.getRenderer().getSymbolByFeature(null);
				    		// Type 1 layers pass marker size plus 6 here, e.g. size 10 gives 16,
				    		// where the grid pass used the size alone.
				    		int width=0;
				    		if(sym instanceof IMarkerSymbol)
				    			width=(int)((IMarkerSymbol)sym).getSize()+6;
		    				_parent_.display.label(map.getFeatureClass(),width);
		    			}
		    	}
		    }
		    for(i=0;i<n;i++){
		    	ILayer layer=_parent_.map.getLayer(i);
		    	if(layer instanceof IFeatureLayer && layer.getVisible()){
		    		map=(IFeatureLayer)layer;
		    		if( !(map instanceof ShapefileLayer) || ((ShapefileLayer)map).getNameField()!=null )
		    			if(map.getShapeType() == 5){
		    				_parent_.display.label(map.getFeatureClass(),0);
		    			}
		    	}
		    }
		    _parent_.repaint();
		    // costTime gets this pass's elapsed milliseconds, and setRunning(false) makes the next
		    // loop iteration wait.
		    _parent_.costTime = System.currentTimeMillis()-reasontime;
			setRunning(false);
		}
	}
	@Override
	public String toString() {
		return this.getName();
	}
	//绘制区域决定绘制内容
	private IEnvelope _extent;
	//主控件
	private MapControl _parent_;
	public boolean running;
}
