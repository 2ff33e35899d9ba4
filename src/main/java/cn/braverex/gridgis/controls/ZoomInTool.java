/*
 * Zooms the map in by one step, either from a button action or around the point where a tap is
 * released. When the display transformation has a zoom table, action first scales the current map
 * image up into a private buffer as an instant preview, and then steps the zoom level and
 * refreshes. Without a table, both paths shrink the extent instead. With a table, both paths
 * return early while the refresh thread is running.
 */
package cn.braverex.gridgis.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.Point;

public class ZoomInTool implements IMapTool {

	private MapControl mapControl;
	private Bitmap cacheBitmap;
	private Canvas bitmapCanvas;
	
	/**
	 * Needs the control to already have its size and image cache, since the preview buffer copies
	 * both.
	 */
	public ZoomInTool(MapControl mapCtrl) {
		mapControl = mapCtrl;
		cacheBitmap = Bitmap.createBitmap(mapControl.getWidth(), mapControl.getHeight(), 
				mapControl.getImageCache().getConfig());
		bitmapCanvas = new Canvas();
		bitmapCanvas.setBitmap(cacheBitmap);
		Paint paint = new Paint();
		paint.setColor(mapControl.getBackColor());
		bitmapCanvas.drawRect(0, 0, mapControl.getWidth(), mapControl.getHeight(), paint);
	}
	
	@Override
	public void action() {
		if( mapControl.getDisplay().getDisplayTransformation().getZooms() != null ) {
			if( mapControl.getRefreshManager().isThreadRunning() ) {
				return;
			}
			else {
				// zoom the map image buffer
				IDisplayTransformation dt = mapControl.getDisplay().getDisplayTransformation();
				// At the last index there is no finer level, so no preview is drawn, but the zoom
				// step and refresh below still run.
				final int zoomIdx = dt.getZoomIndex();
				if( zoomIdx<dt.getZooms().length-1) {
				// With zooms[i]=2 and zooms[i+1]=1, ratio is 2; for a width of 480, l =
				// (480-960)/2 = -240, so the image is drawn from -240 to 720 and appears doubled
				// about its centre.
				float ratio = dt.getZooms()[zoomIdx]/dt.getZooms()[zoomIdx+1];
				int width = mapControl.getImageCache().getWidth();
				int height = mapControl.getImageCache().getHeight();
				int l = (int) (((float)width - ((float)width)*ratio)/2f);
				int t = (int) (((float)height - ((float)height)*ratio)/2f);
				Rect srcR = new Rect(0, 0, width, height);
				Rect dstR = new Rect(l, t, (int)(width*ratio)+l, (int)(ratio * height)+t);
				
				bitmapCanvas.drawBitmap(mapControl.getImageCache(), srcR, dstR, null);
				// The preview is copied into the control's own image so the repaint shows it
				// before the slower full refresh finishes.
				mapControl.getImageCanvas().drawBitmap(this.cacheBitmap, 0, 0, null);
		        mapControl.clearBack = false;
				mapControl.repaint();
				}
			}
			mapControl.getDisplay().getDisplayTransformation().setNextZoom(true);		
			mapControl.refresh();
		}
		else {
		
		IEnvelope env = mapControl.getExtent();
		env.expand(-0.5, -0.5, false);
		mapControl.refresh(env);
		}
	}

	@Override
	public void draw(Canvas canvas) {

	}

	@Override
	public boolean keyPressed(int keyCode) {
		return true;
	}

	@Override
	public void pointerDragged(int x, int y, int x2, int y2) {

	}

	@Override
	public void pointerPressed(int x, int y, int x2, int y2) {

	}

	@Override
	public void pointerReleased(int x, int y, int x2, int y2) {
		// On a tap with a zoom table, no preview is drawn: the tap is converted to map
		// coordinates, the extent is recentred there, and the next finer level is flagged before
		// refreshing.
		if( mapControl.getDisplay().getDisplayTransformation().getZooms() != null ) {
			if( mapControl.getRefreshManager().isThreadRunning() ) {
				return;
			}
			Point pt = new Point();
			
			mapControl.getDisplay().getDisplayTransformation().toMapPoint(x, y, pt);
			mapControl.getDisplay().getDisplayTransformation().setNextZoom(true);		
			IEnvelope env = mapControl.getExtent();
			env.centerAt(pt);
			mapControl.refresh(env);
		}
		else {
		// The fallback shrinks the extent first and then recentres it on the tapped map point.
		IEnvelope env = mapControl.getExtent();
		env.expand(-0.5, -0.5, false);
		Point pt = new Point();
		mapControl.getDisplay().getDisplayTransformation().toMapPoint(x, y, pt);
		env.centerAt(pt);
		mapControl.refresh(env);
		}
	}

}
