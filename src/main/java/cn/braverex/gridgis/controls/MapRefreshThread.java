/*
 * Waits up to eight times 200 ms for the map's draw thread to go idle, then redraws from the layer
 * after afterLayerId without erasing; the parent's tool is disabled meanwhile and restored
 * afterwards.
 */
package cn.braverex.gridgis.controls;

import cn.braverex.gridgis.geometry.IEnvelope;

/**
 * @title  地图刷新线程
 */
final class MapRefreshThread extends Thread {
	MapRefreshThread(MapControl parent,MapControl map){
		super();
		_parent_ = parent ;
		_map_ = map ;
	}
	
	@Override
	public void run() {
		int i;
		IMapTool tool = _parent_.currentTool;
		_parent_.currentTool = null;
		for(i=8;i>0;i--){
			if(!_map_.refreshManager.isThreadRunning()){//已经没有刷新动作，刷新
				IEnvelope extent = _map_.getExtent();
				_map_.clearBack = false;
				_map_.refreshManager.refreshFrom(extent,_map_.afterLayerId+1);
				break;
			}
			try{
				Thread.sleep(200);
			}catch(Exception ex){};
		}
		_parent_.currentTool = tool;
	}
	private MapControl _parent_;
	private MapControl _map_;
}
