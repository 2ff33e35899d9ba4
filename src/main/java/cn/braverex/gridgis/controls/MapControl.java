/*
 * Keeps one map, an off-screen bitmap that the map layers are drawn into, and a display whose
 * transformation maps the current extent onto a window of width by height pixels. Drawing goes
 * through ThreadPoolManager: refresh calls hand an extent to its worker thread, and refreshSync
 * calls draw on the caller's thread. paint then puts the background, the cached bitmap, the
 * current tool and any custom draw hooks onto the view's canvas. Pointer and D-pad input go to the
 * current tool or pan the extent, flash methods start a blinking task on a Timer, searchFeature
 * reads attribute rows from SQLite, and rewriteIni writes a map.ini beside the loaded map file. A
 * map must be opened with loadMap or initMap before setSize, refreshes or input can do anything
 * useful.
 */
package cn.braverex.gridgis.controls;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;

import cn.braverex.gridgis.display.Display;
import cn.braverex.gridgis.display.DisplayTransformation;
import cn.braverex.gridgis.display.FillSymbol;
import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IFillSymbol;
import cn.braverex.gridgis.display.ILineSymbol;
import cn.braverex.gridgis.display.IMarkerSymbol;
import cn.braverex.gridgis.display.IPictureMarkerSymbol;
import cn.braverex.gridgis.display.ISimpleLineSymbol;
import cn.braverex.gridgis.display.ISymbol;
import cn.braverex.gridgis.display.LineSymbol;
import cn.braverex.gridgis.display.MarkerSymbol;
import cn.braverex.gridgis.display.SimpleLineSymbol;
import cn.braverex.gridgis.display.Symbol;
import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geodatabase.FeatureInfo;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IClone;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.gridMap.IMap;
import cn.braverex.gridgis.gridMap.Map;
import cn.braverex.gridgis.indexing.IGridNode;
import cn.braverex.gridgis.mapLayer.IFeatureLayer;
import cn.braverex.gridgis.mapLayer.ILayer;
import cn.braverex.gridgis.shapefile.ShapefileLayer;
import cn.braverex.ucmap.RasterLayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.Vector;

@SuppressWarnings({"unchecked", "deprecation"})
public class MapControl{
	public MultiLineString path;
	
	// Time in milliseconds that the latest drawMap took, set at its end by ThreadPoolManager.
	public long costTime;
	// Created in each constructor; building it also starts its draw worker thread.
	protected ThreadPoolManager refreshManager;
	protected IMap map;
	// The visible extent in map units. getExtent hands out clones, while drawMap copies new
	// coordinates into this same object, and setSize and initMap reshape it in place.
	protected IEnvelope extent;
	protected int width;
	protected int height;
	protected Paint paint;
	protected IDisplay display;
	// Cache bitmap that every layer draws into through imageCanvas and display; setSize replaces
	// it and recycles the old one, so references taken earlier stop being usable.
	protected Bitmap image;
	protected Canvas imageCanvas;
	
	IMapTool currentTool;
	
	protected MapView view;
	
	// Fills both the cache bitmap before each drawMap and the whole view canvas on each paint.
	int backColor=Color.WHITE;
	// The D-pad handlers set this to false whenever the transformation has a zoom list.
	public boolean clearBack=true;
	
	// ICustomDraw2 hooks, created on first add; each one draws twice per paint, once into the
	// cache bitmap and once on screen.
	private List customDraws;
	
	// True makes the single customDraw hook draw into the cache bitmap before it is copied to the
	// screen; false makes it draw on the screen canvas after the tool.
	private boolean customDrawMode = false;
	
	private ICustomDraw customDraw;
	
	// When true, paint skips every custom draw hook.
	public boolean noCustomDraw=false;
	
	// Set by loadMap even when loading fails; rewriteIni takes its directory from it.
	private String mapPath;
	
	// Set only by the protected constructor, so getMapControl returns the control built most
	// recently that way, or null if none was.
	public static MapControl instance;
	
	// Replaces the single hook; the earlier one is dropped with no notice to it.
	public void setCustomDraw(ICustomDraw customDraw){
		if(this.customDraw!=null){
			this.customDraw = null;
		}
		this.customDraw = customDraw;
	}
	
	public void setCustomDrawMode(boolean customDrawMode)
	{
		this.customDrawMode = customDrawMode;
	}
	
	public ICustomDraw getCustomDraw(){
		return customDraw;
	}
	
	static{
		// Runs once when the class is initialised, before any constructor; a missing native
		// library raises UnsatisfiedLinkError here.
		System.loadLibrary("UCMAP");
	}
	
	// The display starts without a transformation; loadMap or initMap must supply one before
	// setSize does anything or any refresh can draw.
	public MapControl(MapView view,int width,int height){
		
		this.view = view;
		
		this.width=width;
		this.height=height;
		
		refreshManager= new ThreadPoolManager(this, this);
		
		image = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
		imageCanvas = new Canvas();
		imageCanvas.setBitmap(image);
		paint=new Paint();
		
		display=new Display(imageCanvas, null);

	}
	
	// Registers this object as the shared instance; the public constructor does not.
	protected MapControl(){
		MapControl.instance = this;
		refreshManager=new ThreadPoolManager(this, this);
		
		image = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
		imageCanvas = new Canvas();
		imageCanvas.setBitmap(image);
		paint=new Paint();
		
		display=new Display(imageCanvas, null);
	}
	
	// Rebuilds the bitmap, canvas, paint and display at the new size. The new transformation uses
	// the current extent, reshaped to the new window's aspect, and keeps the old zoom list with
	// its index, or the single zoom when there is no list. Returns without changes while no
	// transformation exists.
	public void setSize(int width,int height)
	{
		if(display==null||display.getDisplayTransformation()==null)
			return;
		if(image!=null){
			image.recycle();
		}
		image=null;
		
		// Zoom state is copied out before the display is dropped; the array copy keeps the list
		// apart from the old transformation.
		float zoom=display.getDisplayTransformation().getZoom();
		byte lastZoomIndex=0;
		float[] zooms=null;
		if(display.getDisplayTransformation().getZooms()!=null)
		{
			zooms=new float[display.getDisplayTransformation().getZooms().length];
			System.arraycopy(display.getDisplayTransformation().getZooms(), 0, zooms, 0, zooms.length);
			lastZoomIndex=display.getDisplayTransformation().getZoomIndex();
		}
	
		display=null;
		
		this.width=width;
		this.height=height;
		image = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
		imageCanvas = new Canvas();
		imageCanvas.setBitmap(image);
		paint=new Paint();
		
		display=new Display(imageCanvas, null);
		
		// Same object as this.extent, so the reshaping below changes the stored extent too.
		IEnvelope orinigalExtent=this.extent;
		if(orinigalExtent==null)
			return;
		
		
		// The centre is saved before the resize and restored by centerAt at the end, so the view
		// stays centred on the same map point.
		Point center=new Point((orinigalExtent.getXMin()+orinigalExtent.getXMax())/2,(orinigalExtent.getYMin()+orinigalExtent.getYMax())/2);
		
		IEnvelope newFrame=new Envelope(0,width,0,height,(byte)0);
		double deviceRatio = newFrame.getHeight() / newFrame.getWidth();
		double coordHRatio = orinigalExtent.getHeight()/ orinigalExtent.getWidth();
		
		// Example: a 480×800 window gives deviceRatio 1.667 and a 1000×1000 extent gives 1.0;
		// 1.667 is not smaller, so width becomes 1000/1.667 = 600 and the extent becomes 600×1000.
		// One side always shrinks and neither ever grows.
		if (deviceRatio < coordHRatio)
			orinigalExtent.setHeight(orinigalExtent.getWidth() * deviceRatio);
		else
			orinigalExtent.setWidth(orinigalExtent.getHeight() /deviceRatio);
		this.display.setDisplayTransformation(new DisplayTransformation(newFrame,
				orinigalExtent, map.getFullExtent(), 11, null));
		this.display.setLabelColor(this.map.getLabelColor());
		// setZooms is used when a list existed, so the zoom index survives the resize; otherwise
		// only the plain zoom value is restored.
		if(zooms!=null){
			this.display.getDisplayTransformation().setZooms(zooms, lastZoomIndex);  
		}
		else{
			this.display.getDisplayTransformation().setZoom(zoom);
		}
		
		orinigalExtent.centerAt(center);
	}
	
	protected static final MapControl getMapControl() {
		return instance;
	}
	
	// Mutates the given envelope so its aspect matches the current window, shrinking one side and
	// re-centring it. Example: an 800×480 window gives ratio1 0.6, and a 100×100 extent gives
	// ratio2 1.0; 0.6 < 1.0, so the height becomes 60 and the extent becomes 100×60 around the old
	// centre.
	public void adjustEnvelope(IEnvelope extend)
	{
		Point center = new Point((extend.getXMin() + extend.getXMax()) / 2,
				(extend.getYMin() + extend.getYMax()) / 2);
		IEnvelope mapControlEnvelope = new Envelope(0, this.getWidth(), 0,
				this.getHeight(), (byte) 0);
		double ratio1 =mapControlEnvelope.getHeight() / mapControlEnvelope.getWidth();
		double ratio2 =extend.getHeight() / extend.getWidth();
		if (ratio1 < ratio2)
			extend.setHeight(extend.getWidth() * ratio1);
		else
			extend.setWidth(extend.getHeight() / ratio1);

		extend.centerAt(center);
	}
	
	// Replaces any open map with an empty Map over the given extent, stores that same object as
	// the extent, fits it to the window and builds the transformation without a zoom list. The
	// background resets to white.
	public void initMap(IEnvelope extend) {
		if (map != null) {
			closeMap();
		}
		map = new Map();
		map.init(extend);

		// Assigned before the reshaping below, but it is the same object, so the stored extent is
		// reshaped as well.
		this.extent = extend;

		IEnvelope dispArea = new Envelope(0, width, 0, height, (byte) 0);
		double deviceRatio = dispArea.getHeight() / dispArea.getWidth();
		double coordHRatio = extend.getHeight() / extend.getWidth();
		if (deviceRatio < coordHRatio)
			extend.setHeight(extend.getWidth() * deviceRatio);
		else
			extend.setWidth(extend.getHeight() / deviceRatio);

		DisplayTransformation dt = new DisplayTransformation(dispArea, extend,
				map.getFullExtent(), 11, null);
		display.setDisplayTransformation(dt);
		display.setLabelColor(map.getLabelColor());
		
		backColor=Color.WHITE;
	}
	
	// Mode 0 draws on the calling thread before returning; any other mode leaves drawing to a
	// later refresh. Returns false if the load gives no extent, a raster layer fails to
	// initialise, or the synchronous draw throws; in every one of these cases the map stays
	// assigned (an empty one over the window when the load gives no extent). mapPath is recorded even on failure, so rewriteIni writes into that file's
	// directory.
	public boolean loadMap(String mapFile,byte mode) {
		mapPath = mapFile;
		if (map != null) {
			closeMap();
		}
		map = new Map();
		this.extent = map.load(mapFile);
		if (this.extent != null) {
			IEnvelope wndEnvelope = new Envelope(0, this.getWidth(), 0,this.getHeight(), (byte) 0);
			adjustEnvelope(this.extent);
			DisplayTransformation dt = new DisplayTransformation(wndEnvelope,this.extent, map.getFullExtent(), 11, null);
			display.setDisplayTransformation(dt);
			display.setLabelColor(map.getLabelColor());
			// setZooms is called even when the map has no zoom list; only a non-null list then
			// fixes the zoom to the entry at the start index.
			display.getDisplayTransformation().setZooms(map.getZooms(),map.getStartZoomIndex());
			if(map.getZooms()!=null)
			{
				display.getDisplayTransformation().setZoom(map.getZooms()[display.getDisplayTransformation().getZoomIndex()]);
			}
			
			// Each raster layer is given map units per pixel: a 600-unit-wide extent in a
			// 480-pixel window gives 1.25. The first failure returns at once, so later raster
			// layers are not initialised.
			for (int i = 0; i < map.getLayerCount(); i++) {
				if (map.getLayer(i) instanceof RasterLayer) {
					if (!((RasterLayer)map.getLayer(i)).init(this, this.extent.getWidth()/getDisplay().getDisplayTransformation().getDeviceFrame().getWidth())) {
						return false;
					}
				}
			}
			
			// mode 0 draws the map synchronously right away
			switch (mode) {
			case 0:
				try {
					// Passing this.extent makes drawMap copy the extent onto itself, so the view
					// stays where loading put it.
					refreshManager.drawMap(this.extent);
				} catch (Exception e) 
				{
					e.printStackTrace();
					return false;
				}
			break;
			default:
				break;
			}
			
			return true;
		} else {
			// No map to show (no file, or the licence refused it): the control opens an empty one
			// over the window, so the screen keeps working.
			initMap(new Envelope(0, this.getWidth(), 0, this.getHeight(), (byte) 0));
			return false;
		}
	}
	
	// Does nothing without a map. Otherwise it first clears the features cached in the shared
	// provider's grid nodes, then each feature layer's class, then closes the shapefile store, and
	// finally drops the map, tool and extent.
	public void closeMap() {
		if (map != null) {
			DataProvider provider=(DataProvider) DataProvider.getDataProvider();
			if(provider!=null)
			{
				if(provider.grids!=null)
				{
					for(int i=0;i<provider.grids.length;i++)
					{
						IGridNode[] nodes=provider.grids[i].getNodes();
						for(int j=0;j<nodes.length;j++)
						{
							// Node arrays can hold null slots, which are skipped.
							if(nodes[j]!=null)
								nodes[j].clearFeatures();
						}
					}
				}
			}
			ShapefileLayer shapefileLayer = null;
			for (int i = 0; i < map.getLayerCount(); i++) {
				ILayer layer = map.getLayer(i);
				if (layer instanceof IFeatureLayer) {
					((IFeatureLayer) layer).getFeatureClass().clearFeatures();
				}
				if(layer instanceof ShapefileLayer){
					shapefileLayer = (ShapefileLayer)layer;
				}
			}
			// Every shapefile layer shares one store, so it is closed once, after all are cleared.
			if(shapefileLayer != null){
				shapefileLayer.close();
			}

			map = null;
			currentTool = null;
			this.extent = null;

			// Only a hint to the VM, made after the map's references are dropped.
			System.gc();

			// The cache bitmap is not cleared here, so the view still shows the last drawn map.
			repaint();
		}
	}
	
	public void repaint(){
		view.repaint();
	}
	
	// Stops any blinking first and then asks the worker to redraw the current extent; the request
	// is dropped if the worker is already running.
	public void refresh()
	{
		if (flashTask != null) {
			flashTask.cancel();
			flashTask = null;
		}
		refreshManager.refresh(extent);
	}
	
	// Draws on the caller's thread; null leaves the extent unchanged.
	public void refreshSync()
	{
		if (flashTask != null) {
			flashTask.cancel();
			flashTask = null;
		}
		refreshManager.drawMap(null);
	}
	
	public void refresh(IEnvelope extent)
	{
		if (flashTask != null) {
			flashTask.cancel();
			flashTask = null;
		}
		this.refreshManager.refresh(extent);
	}
	
	// drawMap copies the given extent into the control's own extent before drawing, and the caller
	// waits until the drawing is finished.
	public void refreshSync(IEnvelope extent)
	{
		if (flashTask != null) {
			flashTask.cancel();
			flashTask = null;
		}
		refreshManager.drawMap(extent);
	}
	
	// Written by refreshAfter before it starts a MapRefreshThread that is given this control.
	int afterLayerId;
	
	
	// Each call starts a new thread and does not make the busy check that refresh makes.
	public void refreshAfter(int afterLayerId)
	{
		this.afterLayerId=afterLayerId;
		MapRefreshThread contrl=new MapRefreshThread(this, this);
		contrl.start();
	}
	
	// The order matters. The background covers the view, the ICustomDraw2 hooks and, in cache
	// mode, customDraw draw into the cache bitmap, the bitmap is copied, the tool draws on top,
	// and then the on-screen hooks draw. Marks drawn into the cache stay in the bitmap until the
	// next drawMap clears it.
	public void paint(Canvas canvas)
	{
		paint.setColor(backColor);
		canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);
		if(!this.noCustomDraw)
		{
			if (customDraws != null)
			{
				ListIterator listIterator = customDraws.listIterator();
				while(listIterator.hasNext()) 
					((ICustomDraw2)listIterator.next()).drawOnMapCache(this.imageCanvas);
			}
			if(customDrawMode && customDraw != null)
				customDraw.draw(imageCanvas);
		} 
		// Copied after the cache hooks so their output shows in this frame, and before the tool so
		// the tool stays above the map.
		canvas.drawBitmap(image, 0, 0, paint);
		if (currentTool != null) {
			currentTool.draw(canvas);
		}
		if (!this.noCustomDraw)
		{
			if (customDraws != null)
			{
				ListIterator listIterator = customDraws.listIterator();
				while (listIterator.hasNext())
					((ICustomDraw2) listIterator.next()).drawOnScreen(canvas);
			}
			if (!customDrawMode && customDraw != null)
				customDraw.draw(canvas);
		}
	}
	
	// At most one blink runs at a time: every refresh and flash method cancels the current task
	// first.
	BlinkTask flashTask;
	
	void setFlashTask(BlinkTask flashTask) {
		this.flashTask = flashTask;
	}
	
	// Blocks the caller, polling every 200 ms, until the draw worker is idle, then cancels any
	// blink. The symbol is chosen by geometry type, and other types return without flashing. The
	// Timer first runs the task after 500 ms and then every 500 ms.
	public void flashFeature(IFeature feature) {
		try {
			while (refreshManager.isThreadRunning()) {
				Thread.sleep(200);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (flashTask != null) {
			flashTask.cancel();
			flashTask = null;
		}
		// Checked after the cancel, so a null feature still stops the previous blink.
		if (feature == null || feature.getShape() == null)
			return;
		Symbol sy;
		switch (feature.getShape().getGeometryType()) {
		// point geometries
		case 1:
		case 8:
			sy = new MarkerSymbol(8.0f, 0.0f, 0, 0.0f, 0.0f);
			break;
		// line geometries
		case 3:
		case 12:
			sy = new LineSymbol(2.0f, 0);
			break;
		// polygon geometries
		case 5:
		case 10:
			sy = new FillSymbol(0, new LineSymbol(2.0f, 0));
			break;
		default:
			return;
		}
		flashTask = new BlinkTask(this, feature.getShape(), sy);
		new Timer().schedule(flashTask, 500, 500);
	}
	
	// Flashes the feature with the symbol its layer's renderer would give it, after the same wait
	// and cancel as the single-argument overload.
	public void flashFeature(IFeatureLayer featureLayer,IFeature feature) {
		try {
			while (refreshManager.isThreadRunning()) {
				Thread.sleep(200);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (flashTask != null) {
			flashTask.cancel();
			flashTask = null;
		}
		if (featureLayer == null||feature == null)
			return;

		ISymbol sy = featureLayer.getRenderer().getSymbolByFeature(feature);

		flashTask = new BlinkTask(this, feature.getShape(), sy);
		new Timer().schedule(flashTask, 500, 500);
	}
	
	// Waits a fixed second and then polls every 500 ms for an idle worker. The layer at layerIndex
	// is cast to IFeatureLayer.
	public void flashFeature(short layerIndex,int oid)
	{
		try {
			Thread.sleep(1000);
			while (refreshManager.isThreadRunning()) {
				Thread.sleep(500);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (flashTask != null) {
			flashTask.cancel();
			flashTask = null;
		}
		// -1 marks that no match has been found yet; the match is fetched again by index below.
		int count = -1;
		IFeatureLayer flayer = (IFeatureLayer) getMap().getLayer(layerIndex);
		IFeatureClass fclass = flayer.getFeatureClass();
		// For shape types 1 and 8 only the first feature with the oid flashes. Other types gather
		// every matching shape into one blink. When nothing matches, nothing flashes.
		switch (fclass.getShapeType()) {
		case 1:
		case 8:
			boolean flashFlagIng = false;
			IFeature feature;
			for (int i = 0; i < fclass.getFeatureCount(); i++) {
				feature = fclass.getFeature(i);
				if (feature.getOid() == oid) {
					count = i;
					flashFlagIng = true;
					break;
				}
			}
			if (flashFlagIng) {
				feature = (IFeature) fclass.getFeature(count);
				ISymbol sy = flayer.getRenderer().getSymbolByFeature(feature);

				flashTask = new BlinkTask(this, feature.getShape(), sy);
				new Timer().schedule(flashTask, 500, 500);
			}
			break;
		default:
			Vector v = new Vector();
			// keeps the last matching feature for the symbol lookup
			feature = null;
			for (int i = 0; i < fclass.getFeatureCount(); i++) {
				IFeature current = fclass.getFeature(i);
				if (current.getOid() == oid) {
					v.addElement(current.getShape());
					feature = current;
				}
			}
			if (v.size() > 0) {
				ISymbol sy = flayer.getRenderer().getSymbolByFeature(feature);
				flashTask = new BlinkTask(this, v, sy);
				new Timer().schedule(flashTask, 500, 500);
			}

			break;
		}
	}
	
	// Blinks every shape in the layer that carries the oid, drawn with the renderer symbol of the
	// last match, after the usual wait and cancel.
	public void flashFeatures(IFeatureLayer flayer,int oid) {
		try {
			while (refreshManager.isThreadRunning()) {
				Thread.sleep(200);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (flashTask != null) {
			flashTask.cancel();
			flashTask = null;
		}
		Vector v= new Vector();
		// keeps the last matching feature for the symbol lookup
		IFeature feature=null;
		IFeatureClass fclass = flayer.getFeatureClass();
		for (int i = 0; i < fclass.getFeatureCount(); i++) {
			IFeature current = fclass.getFeature(i);
			if (current.getOid() == oid) {
				v.addElement(current.getShape());
				feature = current;
			}
		}
		if (v.size() > 0) {
			ISymbol sy = flayer.getRenderer().getSymbolByFeature(feature);
			flashTask = new BlinkTask(this, v, sy);
			new Timer().schedule(flashTask, 500, 500);
		}
	}
	
	// Null is allowed: pointer events and tool drawing then stop, and the D-pad pans on its own.
	public void setCurrentTool(IMapTool mapTool) {
		if (currentTool != null) {
			currentTool = null;
		}
		currentTool = mapTool;
	}
	
	public IMapTool getCurrentTool(){
		return currentTool;
	}
	
	// Each setter builds a new tool bound to this control, so the earlier tool's state is lost.
	public void setPanTool(){
		currentTool=new PanTool(this);
	}
	public void setZoomInTool(){
		currentTool=new ZoomInTool(this);
	}
	
	public void setZoomOutTool(){
		currentTool=new ZoomOutTool(this);
	}
	
	
	// Events are passed on unchanged, and only when both a map and a tool exist.
	public void pointerPressed( int pointerId,int x, int y,int action) {
		if (map != null) {
			if (currentTool != null) {
				currentTool.pointerPressed(pointerId,x, y,action);
			}
		}
	}

	public void pointerDragged( int pointerId,int x, int y,int action) {
		if (map != null) {
			if (currentTool != null) {
				currentTool.pointerDragged(pointerId,x, y,action);
			}
		}
	}

	public void pointerReleased( int pointerId,int x, int y,int action) {
		if (map != null) {
			if (currentTool != null) {
				currentTool.pointerReleased(pointerId,x, y,action);
			}
		}
	}

	// The D-pad pans by one fifth of the extent's height or width. With a 600×1000 extent, UP
	// offsets y by +200. A tool whose keyPressed returns false vetoes the pan. The shift works on
	// a clone, so the view moves only when the worker takes the new extent, and a busy worker
	// drops it.
	public void keyPressed(int keyCode) {
		if (map != null) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				if(currentTool==null||currentTool.keyPressed(keyCode)){
					IEnvelope envelope=this.getExtent();
					envelope.offset(0, envelope.getHeight()/ 5);
					if(getDisplay().getDisplayTransformation().getZooms()!=null)
					{
						clearBack=false;
					}
					refresh(envelope);
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				if(currentTool==null||currentTool.keyPressed(keyCode)){
					IEnvelope envelope=this.getExtent();
					envelope.offset(0, -envelope.getHeight()/ 5);
					if(getDisplay().getDisplayTransformation().getZooms()!=null)
					{
						clearBack=false;
					}
					refresh(envelope);
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				if(currentTool==null||currentTool.keyPressed(keyCode)){
					IEnvelope envelope=this.getExtent();
					envelope.offset(-envelope.getWidth()/ 5,0);
					if(getDisplay().getDisplayTransformation().getZooms()!=null)
					{
						clearBack=false;
					}
					refresh(envelope);
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if(currentTool==null||currentTool.keyPressed(keyCode)){
					IEnvelope envelope=this.getExtent();
					envelope.offset(+envelope.getWidth()/ 5, 0);
					if(getDisplay().getDisplayTransformation().getZooms()!=null)
					{
						clearBack=false;
					}
					refresh(envelope);
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				// CENTER runs the tool's action and never pans.
				if (currentTool!=null)
					currentTool.action();
			}
		}
	}
	
	// The same hook can be added twice and will then draw twice; remove takes out only its first
	// occurrence.
	public void addCustomDraw(ICustomDraw2 customDraw) {
		if (customDraws == null)
			customDraws = new LinkedList();
		
		customDraws.add(customDraw);
	}

	public void removeCustomDraw(ICustomDraw2 customDraw) {
		if (customDraws != null) {
			customDraws.remove(customDraw);
		}
	}
	
	// Takes effect on the next paint and the next drawMap.
	public void setBackColor(int color) {
		this.backColor = (color);
	}
	
	public int getBackColor(){
		return this.backColor;
	}
	
	public int getWidth(){
		return this.width;
	}
	
	public int getHeight(){
		return this.height;
	}
	
	public IDisplay getDisplay(){
		return display;
	}
	
	public Bitmap getImageCache(){
		return this.image;
	}
	
	public Canvas getImageCanvas(){
		return this.imageCanvas;
	}
	
	// Drops every resource. It dereferences image, so it must run only once, and paint, repaint
	// and drawing have nothing to use afterwards.
	public void clear(){
		this.view = null;
		this.display = null;
		this.imageCanvas = null;
		this.image.recycle();
		this.image = null;
		this.refreshManager=null;
		this.paint = null;
		this.map = null;
		this.customDraw = null;
		this.currentTool = null;
		path = null;
	}
	
	// Reads from attrib.ind in the dictionary's directory when that file exists, with six trailing
	// columns: LayerID, FeatureID and the four bounds. Otherwise it uses the database of the first
	// ShapefileLayer named tableName, ignoring case, where the trailing columns are the bounds,
	// shape and rowid. Returns null when there is no dictionary path, no such layer or no rows.
	public FeatureInfo[] searchFeature(String tableName,String[] fields,String whereClause,String groupBy, String having,String orderBy)
	{
		FeatureInfo[] fis=null;
		String dicFileName=DataProvider.getDataProvider().getDicPath();
		if(dicFileName==null)
			return null;
		// Keeps the directory with its trailing slash: "/a/b/dic.db" becomes "/a/b/".
		dicFileName=dicFileName.substring(0,dicFileName.lastIndexOf('/')+1);
		File file=new File(dicFileName+"attrib.ind");
		if(file.exists())
		{
			SQLiteDatabase sqLiteDatabase=SQLiteDatabase.openDatabase(dicFileName+"attrib.ind", null, SQLiteDatabase.OPEN_READWRITE);
			String[] field;
			// With null fields every column is read, so the table itself must end with the six
			// columns the offsets below expect.
			if(fields!=null)
			{
				field=new String[fields.length+6];
				System.arraycopy(fields, 0, field, 0, fields.length);
				
				field[fields.length]="LayerID";
				field[fields.length+1]="FeatureID";
				field[fields.length+2]="xmin";
				field[fields.length+3]="ymin";
				field[fields.length+4]="xmax";
				field[fields.length+5]="ymax";
			}
			else field=fields;
			
			Cursor cursor=sqLiteDatabase.query(tableName, field, whereClause, null, groupBy, having, orderBy);
			cursor.moveToFirst();
			if(!cursor.isAfterLast())
			{
				// the last six columns are layer id, feature id and the bounds
				int rowCount=cursor.getCount();
				int columnCount=cursor.getColumnCount()-6;
				fis=new FeatureInfo[rowCount];
				int fiIndex=0;
				while(!cursor.isAfterLast())
				{
					String[] values=new String[columnCount];
					for(int i=0;i<columnCount;i++)
					{
						values[i]=cursor.getString(i);
					}
					// FeatureInfo takes a byte, so stored layer ids outside -128..127 wrap.
					byte layerId=(byte) cursor.getShort(columnCount);
					int oId=cursor.getInt(columnCount+1);
					float xmin=cursor.getFloat(columnCount+2);
					float ymin=cursor.getFloat(columnCount+3);
					float xmax=cursor.getFloat(columnCount+4);
					float ymax=cursor.getFloat(columnCount+5);
					fis[fiIndex]=new FeatureInfo(layerId,oId,values,xmin,ymin,xmax,ymax);
					cursor.moveToNext();
					fiIndex++;
				}
			}
			else
			{
				// Both the cursor and this database are closed on each exit path, because the
				// database was opened here.
				cursor.close();
				sqLiteDatabase.close();
				return null;
			}
			cursor.close();
			sqLiteDatabase.close();
		}
		else
		{
			int layerId=0;
			SQLiteDatabase sqLiteDatabase=null;
			if(map==null||map.getLayerCount()==0) { return null; }
			for(int i=0;i<map.getLayerCount();i++)
			{
				ILayer layer=map.getLayer(i);
				if(layer.getName()!=null&&layer.getName().equalsIgnoreCase(tableName))
				{
					if(layer instanceof ShapefileLayer)
					{
						// The layer's index in the map serves as the layer id and is narrowed to
						// byte below.
						layerId=i;
						sqLiteDatabase=((ShapefileLayer) layer).getDatabase();
						break;
					}
				}
			}
			
			if(sqLiteDatabase==null) return null;
			
			String[] field;
			if(fields!=null)
			{
				field=new String[fields.length+6];
				System.arraycopy(fields, 0, field, 0, fields.length);
				
				field[fields.length]="xmin";
				field[fields.length+1]="ymin";
				field[fields.length+2]="xmax";
				field[fields.length+3]="ymax";
				field[fields.length+4]="shape";
				field[fields.length+5]="rowid";
			}
			else field=new String[]{"*","rowid"};
			
			Cursor cursor=sqLiteDatabase.query(tableName, field, whereClause, null, groupBy, having, orderBy);
			cursor.moveToFirst();
			if(!cursor.isAfterLast())
			{
				// the last six columns are the bounds, the shape and the row id
				int rowCount=cursor.getCount();
				int columnCount=cursor.getColumnCount()-6;
				fis=new FeatureInfo[rowCount];
				int fiIndex=0;
				while(!cursor.isAfterLast())
				{
					String[] values=new String[columnCount];
					for(int i=0;i<columnCount;i++)
					{
						values[i]=cursor.getString(i);
					}
					float xmin=cursor.getFloat(columnCount);
					float ymin=cursor.getFloat(columnCount+1);
					float xmax=cursor.getFloat(columnCount+2);
					float ymax=cursor.getFloat(columnCount+3);
					// Offset +5 is the rowid, which becomes the feature id; the shape column at +4
					// is not read.
					int oId=cursor.getInt(columnCount+5);
					
					fis[fiIndex]=new FeatureInfo((byte)layerId,oId,values,xmin,ymin,xmax,ymax);
					cursor.moveToNext();
					fiIndex++;
				}
			}
			else 
			{
				// Only the cursor is closed, because the database belongs to the layer.
				cursor.close();
				return null;
			}
			cursor.close();
		}
		return fis;
	}
	
	
	public IMap getMap() {
		return map;
	}
	
	public IEnvelope getFullExtent() {
		if (map != null)
			return map.getFullExtent();
		else
			return null;
	}
	
	// Callers may change the copy freely; it takes effect only when passed to a refresh. Returns
	// null after closeMap.
	public IEnvelope getExtent() {
		return this.extent == null ? null : (IEnvelope) ((IClone) this.extent).Clone();
	}
	
	public ThreadPoolManager getRefreshManager() {
		return refreshManager;
	}
	
	// Rewrites map.ini in the map file's directory: fixed settings, the current extent, the layer
	// count, then one section per layer. Every layer that is not a RasterLayer is cast to
	// ShapefileLayer, and its renderer's symbol for a null feature is described. Returns false for
	// a missing mapPath, an exception or a line style outside 0..3.
	public boolean rewriteIni(){
		if(mapPath==null)
			return false;
		// A path without a separator gives index -1 + 1 = 0, so map.ini is written relative to the
		// working directory.
		String iniPath=mapPath.substring(0,mapPath.lastIndexOf(File.separatorChar)+1);
		
		File iniFile=new File(iniPath+"map.ini");
		if(iniFile.exists())
		{
			// The old file is removed up front, so any failure below leaves no map.ini at all.
			iniFile.delete();
		}
		FileOutputStream fos=null;
		OutputStreamWriter out=null;
		boolean written=false;
		try {
			iniFile.createNewFile();
			
			fos=new FileOutputStream(iniFile);
			out=new OutputStreamWriter(fos,"utf-8");
		
			// Lines end with CRLF and the file is written as UTF-8.
			out.write("[Map]\r\n");
			out.write("labelColor=0,0,0\r\n");
			out.write("eagleZoom=500\r\n");
			out.write("eagleSizeGene=0.5\r\n");
			out.write("defaultzoom=2.5\r\n");
			out.write("sizePerFile=1000000\r\n");
			out.write("dicSizePerFile=1000000\r\n");
			out.write("dicIndSizePerfile=50000\r\n");
			out.write("DataSource=mapdata.map\r\n");
			out.write("SpatialIndexCount=0\r\n");
			// The visible extent is written, not the full extent.
			out.write("XMin="+extent.getXMin()+"\r\n");
			out.write("YMin="+extent.getYMin()+"\r\n");
			out.write("XMax="+extent.getXMax()+"\r\n");
			out.write("YMax="+extent.getYMax()+"\r\n");
			out.write("LayerCount="+map.getLayerCount()+"\r\n");
			
			for(int i=0;i<map.getLayerCount();i++){
				if(map.getLayer(i) instanceof RasterLayer){
					RasterLayer temp=(RasterLayer)map.getLayer(i);
					out.write("[RasterLayer]\r\n");
					out.write("name="+temp.getName()+"\r\n");
					continue;
				}
				
				ShapefileLayer temp=(ShapefileLayer)map.getLayer(i);
				out.write("[ShapefileLayer]"+i+"  "+temp.getName()+"  "+temp.getFeatureClass().getShapeType()+"\r\n");
				
				out.write("MinScale="+temp.getMinimumScale()+"\r\n");
				out.write("MaxScale="+temp.getMaximumScale()+"\r\n");
				out.write("Valid=1\r\n");
				out.write("Visible=1\r\n");
				out.write("Name="+temp.getName()+"\r\n");
				out.write("Selectable=1\r\n");
				out.write("ScaleSymbols=0\r\n");
				
				out.write("[SimpleRenderer]\r\n");
				ISymbol symbol=temp.getRenderer().getSymbolByFeature(null);
				
				if(symbol instanceof IMarkerSymbol){
					if(symbol instanceof IPictureMarkerSymbol){
						out.write("[PictureMarkerSymbol]\r\n");
						out.write("Size=4\r\n");
						out.write("Angle=0\r\n");
						out.write("Color=255,255,255\r\n");
						out.write("Xoffset=0\r\n");
						out.write("Yoffset=0\r\n");
						out.write("Picture="+((IPictureMarkerSymbol) symbol).getPicture().fileName+"\r\n");
					}
					else{
						IMarkerSymbol MarkerSymbol=(IMarkerSymbol)symbol;
					
						out.write("[MarkerSymbol]\r\n");
						out.write("Size="+MarkerSymbol.getSize()+"\r\n");
						out.write("Angle="+MarkerSymbol.getAngle()+"\r\n");
						out.write(String.format("Color=%d,%d,%d\r\n", Color.red(MarkerSymbol.getColor()),Color.green(MarkerSymbol.getColor()),Color.blue(MarkerSymbol.getColor())));
						out.write("Xoffset=0\r\n");
						out.write("Yoffset=0\r\n"); 
				
					}
				}
				else{
					if(symbol instanceof ILineSymbol){
						if(symbol instanceof ISimpleLineSymbol){
							SimpleLineSymbol lineSymbol=(SimpleLineSymbol)symbol;
						
							out.write("[SimpleLineSymbol]\r\n");
							out.write("Width="+lineSymbol.getWidth()+"\r\n");
							out.write(String.format("Color=%d,%d,%d\r\n", Color.red(lineSymbol.getColor()),Color.green(lineSymbol.getColor()),Color.blue(lineSymbol.getColor())));
							switch (lineSymbol.getStyle()) {
							case 0:
								out.write("Style=Road\r\n");
								break;
							case 1:
								out.write("Style=Railway\r\n");
								break;
							case 2:
								out.write("Style=DashDot\r\n");	
								break;
							case 3:
								out.write("Style=Dash\r\n");
								break;

							default:
								// Returning here leaves written false, so the finally block
								// deletes the partly written file.
								return false;
							}
							out.write(String.format("Color2=%d,%d,%d\r\n", Color.red(lineSymbol.getColor2()),Color.green(lineSymbol.getColor2()),Color.blue(lineSymbol.getColor2())));
						}
						else{
							ILineSymbol lineSymbol=(ILineSymbol)symbol;
							
							out.write("[LineSymbol]\r\n");
							out.write("Width="+lineSymbol.getWidth()+"\r\n");
							out.write(String.format("Color=%d,%d,%d\r\n", Color.red(lineSymbol.getColor()),Color.green(lineSymbol.getColor()),Color.blue(lineSymbol.getColor())));
						}
					}
					else{
						if(symbol instanceof IFillSymbol){
							IFillSymbol fillsymbol=(IFillSymbol)symbol;
							out.write("[FillSymbol]\r\n");

							// A fill colour of -1 is written as the fixed triple 0,0,-1 instead of
							// its red, green and blue parts.
							if(fillsymbol.getColor()==-1){
								out.write("FillColor=0,0,-1\r\n");
							}
							else{
								out.write(String.format("FillColor=%d,%d,%d\r\n", Color.red(fillsymbol.getColor()),Color.green(fillsymbol.getColor()),Color.blue(fillsymbol.getColor())));
							}
							
							// Without an outline, width 1 and colour 0,255,0 are written.
							if(fillsymbol.getOutline()==null){
								out.write("OutlineWidth=1\r\n");
								out.write("OutlineColor=0,255,0\r\n");
							}
							else{
								out.write("OutlineWidth="+fillsymbol.getOutline().getWidth()+"\r\n");
								out.write(String.format("OutlineColor=%d,%d,%d\r\n", Color.red(fillsymbol.getOutline().getColor()),Color.green(fillsymbol.getOutline().getColor()),Color.blue(fillsymbol.getOutline().getColor())));
							}
						}
					}
				}
			}
			out.flush();
			out.close();
		
			fos.close();
			// Set only after every write and close succeeds; the finally block uses it to decide
			// whether to delete the file.
			written=true;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closing the writer closes fos too; fos is closed directly only when the writer was
			// never created.
			try {
				if(out!=null)
					out.close();
				else if(fos!=null)
					fos.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if(!written)
				iniFile.delete();
		}
		return true;
	}
}
