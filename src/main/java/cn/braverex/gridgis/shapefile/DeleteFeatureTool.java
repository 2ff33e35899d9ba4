/*
 * Lets the user pick a feature through a Selector and, on submit, hands it to the edit listener
 * for deletion; confirm then deletes it from its layer. Touches and keys go to the selector. A
 * release within one second of the press or the last drag reads the selected feature and layer and
 * flashes the feature. A press held for a second fires a timer message that clears the selection
 * if the finger is still down.
 */
package cn.braverex.gridgis.shapefile;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import cn.braverex.gridgis.controls.IMapTool;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.geodatabase.IFeature;

public class DeleteFeatureTool implements IMapTool, IEditTool {

	private MapControl mapControl;
	private ShapefileLayer layer;
	private IFeature selectedFeature;
	private IEditListener listener;
	private Paint paint;
	/**
	 * Only ever set to true here; it gates every call into the selector.
	 */
	private boolean enabled;
	public Selector selector;

	public DeleteFeatureTool(MapControl mc) {
		mapControl = mc;
		selectedFeature = null;
		paint = new Paint();
		paint.setColor(Color.RED);

		selector = new Selector(mc);
		selector.reset();

		enabled = true;
	}

	/**
	 * Stops the flash and reports the selected feature and its layer to the listener; without a
	 * selection it does nothing.
	 */
	@Override
	public void action() {
		if (selectedFeature != null) {
			mapControl.flashFeature(null,null);
			if (listener != null) {
				listener.onDeleteFeature(selectedFeature, layer);
			}
		}
	}

	@Override
	public void cancel() {
		selectedFeature = null;
	}

	/**
	 * Deletes through the layer recorded at release. The refresh runs only when the delete reports
	 * success, and the selection is cleared either way.
	 */
	@Override
	public void confirm() {
		mapControl.flashFeature(null);
		if (layer.deleteFeature(selectedFeature)) {
			mapControl.refresh();
		}
		selectedFeature = null;
	}

	@Override
	public void draw(Canvas canvas) {
		if (enabled) {
			selector.draw(canvas);
		}
	}

	@Override
	public boolean keyPressed(int keyCode) {
		if (enabled) {
			selector.keyPressed(keyCode);
		}
		return true;
	}

	@Override
	public void pointerDragged(int x0, int y0, int x1, int y1) {
		if (enabled) {
			selector.pointerDragged(x0, y0, x1, y1);
		}
		lastEventTime = SystemClock.uptimeMillis();
	}

	/**
	 * Set by each press and cleared by release or submit; the handler's cancel runs only while it
	 * is still set.
	 */
	boolean pressed = false;
	// be used to calc the interval time
	long lastEventTime;

	/**
	 * Sleeps one second on its own thread, then posts message 1 to the handler. The message
	 * carries no press number, so whichever press is down when it arrives gets cancelled.
	 */
	public class DeleteFeatureTimerTask implements Runnable {

		private DeleteFeatureTool deleteFeatureTool;

		public DeleteFeatureTimerTask(DeleteFeatureTool deleteFeatureTool) {
			this.deleteFeatureTool = deleteFeatureTool;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(1000);
				deleteFeatureTool.handler.obtainMessage(1).sendToTarget();
			} catch (InterruptedException e) {

			}
		}
	}

	private Runnable longPressTask = new DeleteFeatureTimerTask(this);

	class DeleteFeatureHandler extends Handler {

		private DeleteFeatureTool deleteFeatureTool;

		public DeleteFeatureHandler(DeleteFeatureTool deleteFeatureTool) {
			this.deleteFeatureTool = deleteFeatureTool;
		}

		/**
		 * Runs on the thread that created the tool, whose Looper the no-argument Handler
		 * constructor binds to.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (deleteFeatureTool.pressed) {
					deleteFeatureTool.handler
							.removeCallbacks(longPressTask);
					deleteFeatureTool.cancel();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	Handler handler = new DeleteFeatureHandler(this);

	@Override
	public void pointerPressed(int x0, int y0, int x1, int y1) {
		if (enabled) {
			selector.pointerPressed(x0, y0, x1, y1);
		}
		lastEventTime = SystemClock.uptimeMillis();
		pressed = true;
		new Thread(longPressTask).start();
	}

	@Override
	public void pointerReleased(int x0, int y0, int x1, int y1) {
		pressed = false;

		// Releases more than one second after the press or last drag are ignored. Otherwise the
		// selector finishes the pick and the chosen feature is flashed; the cast requires the
		// selected layer to be a ShapefileLayer.
		if (SystemClock.uptimeMillis() - lastEventTime > 1000) {
			return;
		} else {
			if (enabled) {
				selector.pointerReleased(x0, y0, x1, y1);
				selectedFeature = selector.getSelectedFeature();
				layer = (ShapefileLayer) selector.getSelectedLayer();
				if (selectedFeature != null && layer != null) {
					mapControl.flashFeature(layer, selectedFeature);
				}
			}
		}
	}

	@Override
	public boolean redo() {
		return false;
	}

	@Override
	public void setListener(IEditListener listener) {
		this.listener = listener;
	}

	/**
	 * Notifies the listener through action and resets the selector; the deletion itself waits for
	 * confirm.
	 */
	@Override
	public void submit() {
		pressed = false;
		action();
		selector.reset();
	}

	@Override
	public boolean undo() {
		return false;
	}
}
