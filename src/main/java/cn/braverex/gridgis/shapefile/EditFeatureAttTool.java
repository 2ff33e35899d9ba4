/*
 * Selects a feature through a Selector so its attributes can be edited, then saves the edited
 * feature back to its layer. Touch and key input go to the selector, and a release within one
 * second of the press or last drag takes the selection and its layer and flashes the feature.
 * submit loads the feature's attributes and passes it to the listener's update callback; confirm
 * writes it with updateFeature. Holding a press for a second fires a timer message that drops the
 * selection while the finger is still down.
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

public class EditFeatureAttTool implements IMapTool, IEditTool {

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

	public EditFeatureAttTool(MapControl mc) {
		mapControl = mc;
		selectedFeature = null;
		paint = new Paint();
		paint.setColor(Color.RED);

		selector = new Selector(mc);
		selector.reset();

		enabled = true;
	}

	/**
	 * Attributes are loaded into the selected feature before the listener receives it. Without a
	 * selection, nothing happens.
	 */
	@Override
	public void action() {
		if (selectedFeature != null) {
			mapControl.flashFeature(null,null);

			layer.loadFeatureAttribute(selectedFeature);
			if (listener != null) {
				listener.onUpdateFeature(selectedFeature, layer);
			}
		}
	}

	@Override
	public void cancel() {
		selectedFeature = null;
	}

	/**
	 * Saves the selected feature through the layer from the last release and refreshes only when
	 * updateFeature returns true; the selection is cleared afterwards.
	 */
	@Override
	public void confirm() {
		mapControl.flashFeature(null);
		if (layer.updateFeature(selectedFeature, false, true)) {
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
	 * True from a press until release or submit; the timer handler cancels only while it is set.
	 */
	boolean pressed = false;
	// be used to calc the interval time
	long lastEventTime;

	/**
	 * Sleeps one second on a separate thread, then posts message 1 to the handler without any
	 * press number.
	 */
	public class EditFeatureAttTimerTask implements Runnable {

		private EditFeatureAttTool editFeatureAttTool;

		public EditFeatureAttTimerTask(EditFeatureAttTool editFeatureAttTool) {
			this.editFeatureAttTool = editFeatureAttTool;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(1000);
				editFeatureAttTool.handler.obtainMessage(1).sendToTarget();
			} catch (InterruptedException e) {

			}
		}
	}

	private Runnable longPressTask = new EditFeatureAttTimerTask(this);

	class EditFeatureAttHandler extends Handler {

		private EditFeatureAttTool editFeatureAttTool;

		public EditFeatureAttHandler(EditFeatureAttTool editFeatureAttTool) {
			this.editFeatureAttTool = editFeatureAttTool;
		}

		/**
		 * Handled on the thread that created the tool; if the press is still held, the selection
		 * is dropped.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (editFeatureAttTool.pressed) {
					editFeatureAttTool.handler
							.removeCallbacks(longPressTask);
					editFeatureAttTool.cancel();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	Handler handler = new EditFeatureAttHandler(this);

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

		// A release more than a second after the press or last drag is ignored. Otherwise the
		// selection and its layer are read from the selector, and the cast requires a
		// ShapefileLayer.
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
	 * Passes the selection to the listener through action and resets the selector; saving waits
	 * for confirm.
	 */
	@Override
	public void submit() {
		pressed = false;
		action();
		selector.reset();
	}

	/**
	 * Undo and redo are not supported here and both return false.
	 */
	@Override
	public boolean undo() {
		return false;
	}
}
