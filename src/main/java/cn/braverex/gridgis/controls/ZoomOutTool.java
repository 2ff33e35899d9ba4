/*
 * Zooms the map out by one step, either from a button action or around the point where a tap is
 * released. When the display transformation has a zoom table, action scales the current map image
 * down into a background-filled buffer as an instant preview, and then steps to the coarser level
 * and refreshes. Without a table, the extent is enlarged instead. With a table, both paths return
 * early while the refresh thread is running.
 */
package cn.braverex.gridgis.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.Point;

public class ZoomOutTool implements IMapTool {

	private MapControl mapControl;
	private Bitmap cacheBitmap;
	private Canvas bitmapCanvas;
	
	/**
	 * Needs the control to already have its size and image cache, since the preview buffer copies
	 * both.
	 */
	public ZoomOutTool(MapControl mapCtrl) {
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
				int zoomIdx = dt.getZoomIndex();
				// Index 0 has no coarser level, so no preview is drawn there, though the zoom step
				// and refresh below still run.
				if( zoomIdx>0) {
				// With zooms[i]=1 and zooms[i-1]=2, ratio is 0.5; for a width of 480, l =
				// (480-240)/2 = 120, so the image shrinks into the band from 120 to 360.
				float ratio = dt.getZooms()[zoomIdx]/dt.getZooms()[zoomIdx-1];
				int width = mapControl.getImageCache().getWidth();
				int height = mapControl.getImageCache().getHeight();
				int l = (int) (((float)width - ((float)width)*ratio)/2f);
				int t = (int) (((float)height - ((float)height)*ratio)/2f);
				Rect srcR = new Rect(0, 0, width, height);
				Rect dstR = new Rect(l, t, (int)(width*ratio)+l, (int)(ratio * height)+t);
				
				// The shrunken image leaves a border uncovered, so the buffer is cleared to the
				// background first; otherwise the previous preview would show around it.
				bitmapCanvas.drawColor(mapControl.getBackColor());
				bitmapCanvas.drawBitmap(mapControl.getImageCache(), srcR, dstR, null);
				// The preview is copied into the control's own image so the repaint shows it
				// before the full refresh finishes.
				mapControl.getImageCanvas().drawBitmap(this.cacheBitmap, 0, 0, null);
		        mapControl.clearBack = false;
				mapControl.repaint();
				}
			}
			mapControl.getDisplay().getDisplayTransformation().setNextZoom(false);		
			mapControl.refresh();
		}
		else {
		
		IEnvelope env = mapControl.getExtent();
		env.expand(0.5, 0.5, false);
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
// On a tap with a zoom table, no preview is drawn: the tap is converted to map coordinates, the
// extent is recentred there, and the coarser level is flagged before refreshing.
if( mapControl.getDisplay().getDisplayTransformation().getZooms() != null ) {
			
		if( mapControl.getRefreshManager().isThreadRunning() ) {
			return;
		}
		
		Point pt = new Point();
		
		mapControl.getDisplay().getDisplayTransformation().toMapPoint(x, y, pt);
		mapControl.getDisplay().getDisplayTransformation().setNextZoom(false);		
		IEnvelope env = mapControl.getExtent();
		env.centerAt(pt);
		mapControl.refresh(env);
		}
		else {
		// The fallback enlarges the extent first and then recentres it on the tapped map point.
		IEnvelope env = mapControl.getExtent();
		env.expand(0.5, 0.5, false);
		Point pt = new Point();
		mapControl.getDisplay().getDisplayTransformation().toMapPoint(x, y, pt);
		env.centerAt(pt);
		mapControl.refresh(env);
		}
	}

}
