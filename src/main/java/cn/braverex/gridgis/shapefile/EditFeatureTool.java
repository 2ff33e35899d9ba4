/*
 * Lets the user move one vertex of a feature's geometry on a shapefile layer by touch or D-pad,
 * then writes the move back to the layer. Edits go through three steps. While selecting, taps go
 * to the Selector to choose a feature. A later tap on one of that geometry's vertices records the
 * vertex's location (part, ring, vertex index) and its screen position. Dragging or D-pad keys
 * then shift that screen position. A quick release calls submit, and action converts the screen
 * position (or a snap point) to map coordinates, updates the geometry, the listener and the layer.
 * The selecting and editing flags choose which step each input event drives, and draw renders
 * whichever step is active.
 */
package cn.braverex.gridgis.shapefile;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;

import cn.braverex.gridgis.controls.IMapTool;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.controls.SnapManager;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.display.IPictureMarkerSymbol;
import cn.braverex.gridgis.display.ISymbol;
import cn.braverex.gridgis.display.PictureMarkerSymbol;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPoint;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.ucmap.OpenSourceMapLayer;

public class EditFeatureTool implements IMapTool, IEditTool
{
	private MapControl mapControl;
	private IDisplayTransformation displayTransformation;
	private int lastPointerX;
	private int lastPointerY;
	/**
	 * Uptime in milliseconds of the last press or drag; pointerReleased acts only if the release
	 * comes within 1000 ms of it.
	 */
	long lastTouchTime;
	/**
	 * Set on press and cleared on release or submit, so drag events move the vertex only while a
	 * press is in progress.
	 */
	boolean pointerDown = false;

	/**
	 * Picks features while selecting; its stored X/Y are also reused as the tap location when
	 * testing vertices.
	 */
	public Selector selector;
	Handler handler;

	// geometry of feature being edited
	private IFeature feature;
	/**
	 * Shape taken from feature; action writes the new vertex coordinates into this object before
	 * passing feature to the layer. Null means no feature is chosen, which disables vertex hit
	 * testing and vertex drawing.
	 */
	private IGeometry geometry;
	/**
	 * True while taps, drags, keys and drawing are forwarded to the selector; it is cleared when a
	 * vertex is picked and set back by action or unSelect.
	 */
	private boolean selecting;

	// actively editing
	private boolean editing;

	private ShapefileLayer layer;

	// editing point
	private int screenX; // screen position of the edited vertex
	private int screenY;
	/**
	 * Screen position of the adjacent vertex, used as one end of the dashed rubber-band line in
	 * draw.
	 */
	private int neighborX;
	private int neighborY;
	/**
	 * Screen position of the vertex on the other side, used only when atEndpoint is false.
	 */
	private int nextX;
	private int nextY;
	/**
	 * True when the picked vertex is the first or last of its line or ring, so draw shows a single
	 * rubber-band line instead of two.
	 */
	private boolean atEndpoint;

	// editing line or polygon
	private int partIndex; // part of a multi geometry
	/**
	 * Index of the picked vertex within its line or ring, or -1 for point and multipoint
	 * geometries; draw uses -1 to skip rubber bands.
	 */
	private int vertexIndex;
	/**
	 * 0 selects the exterior ring; a value n greater than 0 selects interior ring n-1, matching
	 * how action reads it back.
	 */
	private int ringIndex;

	/**
	 * Shared by all drawing in draw; colour, stroke width and path effect are changed per element
	 * and set back afterwards.
	 */
	private Paint paint;
	/**
	 * Dash pattern of 3 pixels on, 2 off, repeated, starting 1 pixel into the pattern.
	 */
	private DashPathEffect dashEffect;
	private Paint redPaint;

	/**
	 * Told about each committed vertex move in action, before the layer is updated.
	 */
	private IEditListener listener;

	// 捕捉
	private SnapManager snapManager;
	/**
	 * Set during a drag when the snap manager finds a target and cleared on release, so the snap
	 * marker shows only while dragging.
	 */
	private boolean snapVisible;
	/**
	 * Screen coordinates of the current snap target, converted from the map point the snap manager
	 * returns.
	 */
	private float snapX;
	private float snapY;

	/**
	 * Non-null only when the map's first layer is an OpenSourceMapLayer; action then uses it to
	 * convert coordinates outside the -180..180 range.
	 */
	private OpenSourceMapLayer openSourceLayer;

	/**
	 * Used as the arm length of the cross markers drawn at each vertex, so each cross spans 2 * 5
	 * = 10 pixels.
	 */
	private final static double TOLERANCE = 5; // half size of a vertex marker in pixels

	/**
	 * Starts in selecting mode with no feature, no picked vertex and snapping off. The display
	 * transformation is fetched once here and reused for every screen/map conversion.
	 */
	public EditFeatureTool(MapControl m)
	{
		new EditFeatureTimerTask(this);
		handler = new EditFeatureHandler(this);

		vertexIndex = -1;
		partIndex = -1;
		feature = null;
		geometry = null;
		editing = false;
		mapControl = m;
		layer = null;
		displayTransformation = mapControl.getDisplay()
				.getDisplayTransformation();

		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		// set up paint effect for drawing rubber-band line
		dashEffect = new DashPathEffect(new float[] { 3, 2, 3, 2 }, 1);

		// 捕捉
		redPaint = new Paint();
		redPaint.setColor(Color.RED);
		snapManager = null;
		selector = new Selector(m);
		selecting = true;

		openSourceLayer = null;
		// Only layer 0 is checked; any other layer type leaves openSourceLayer null and disables
		// the coordinate adjustment in action.
		if (mapControl.getMap().getLayer(0) instanceof OpenSourceMapLayer)
			openSourceLayer = (OpenSourceMapLayer) mapControl.getMap()
					.getLayer(0);
	}

	/**
	 * Records the press position and time on every press, in any mode, because drags and releases
	 * measure against them.
	 */
	public void pointerPressed(int ax, int ay, int state, int alt)
	{
		if (selecting)
		{
			selector.pointerPressed(ax, ay, state, alt);
		}
		lastPointerX = ax;
		lastPointerY = ay;
		lastTouchTime = SystemClock.uptimeMillis();
		pointerDown = true;
	}

	/**
	 * While editing, shifts the vertex by the finger's movement since the last event, not to the
	 * finger's position. For example, with the vertex at (200,200) and the last event at
	 * (100,100), a drag to (110,95) moves the vertex to (210,195).
	 */
	public void pointerDragged(int ax, int ay, int state, int alt)
	{
		if (selecting)
		{
			selector.pointerDragged(ax, ay, state, alt);
		}
		lastTouchTime = SystemClock.uptimeMillis();
		if (editing && pointerDown)
		{
			screenX += ax - lastPointerX;
			screenY += ay - lastPointerY;
			// Updating the reference point here makes each drag event add only its own delta.
			lastPointerX = ax;
			lastPointerY = ay;

			mapControl.repaint();
		}
		// 捕捉
		if (snapManager != null && !selecting)
		{
			// The query uses the vertex position, not the finger position, so the marker shows
			// what the vertex would snap to if released now.
			Point point = snapManager.getSnap(screenX, screenY);
			if (point != null)
			{
				// 绘制捕捉点

				Point p = new Point();
				displayTransformation.fromMapPoint(point, p);
				snapX = (float) p.getX();
				snapY = (float) p.getY();
				snapVisible = true;
			}
			else
			{
				snapVisible = false;
			}

		}
	}

	/**
	 * A release does one of three things: commits the move when editing, hit-tests the held
	 * geometry's vertices, or takes a new feature from the selector. Releases more than a second
	 * after the last press or drag do nothing beyond clearing the press and snap flags.
	 */
	public void pointerReleased(int ax, int ay, int state, int alt)
	{
	
		pointerDown = false;

		snapVisible = false;
		
		
		long curTime = SystemClock.uptimeMillis();
		// The window is measured from the last press or drag, so a long drag still counts as long
		// as the finger keeps moving.
		if (curTime - lastTouchTime <= 1000)
		{
			if (editing)
			{
				//保存
				submit();
			}
			else
			{
				// 点选择
				if (selecting)
				{
					selector.pointerReleased(ax, ay, state, alt);
				}
				//判断是否触屏修改要素
				if (this.geometry != null && !editing)
				{
					Point touchPoint = new Point(selector.getX(),
							selector.getY());
					Point pt = new Point();
					boolean editable = false;
					// test point
					switch (geometry.getGeometryType())
					{
					case 1: // point
						// check point
						displayTransformation.fromMapPoint((Point) geometry, pt);
						// Point.touches decides whether the tap hits the vertex's screen position.
						if (pt.touches(touchPoint))
						{
							screenX = (int) pt.getX();
							screenY = (int) pt.getY();
							partIndex = 0;
							vertexIndex = -1;
							editable = true;
						}
						break;
					case 8: // multi point
						// check each point
						MultiPoint mpoint = (MultiPoint) geometry;
						for (int i = 0; i < mpoint.getNumGeometries(); i++)
						{
							Point point = (Point) mpoint.getGeometry(i);
							displayTransformation.fromMapPoint(point, pt);
							if (pt.touches(touchPoint))
							{
								this.screenX = (int) pt.getX();
								this.screenY = (int) pt.getY();
								partIndex = i;
								vertexIndex = -1;
								editable = true;
								break;
							}
						}
						break;
					case 3: // line string
						// check points
						LineString line = (LineString) geometry;
						// Vertices are tested in order and the first hit wins.
						for (int i = 0; i < line.getNumPoints(); i++)
						{
							IPoint point = line.getPoint(i);
							displayTransformation.fromMapPoint(point, pt);
							if (pt.touches(touchPoint))
							{
								screenX = (int) pt.getX();
								screenY = (int) pt.getY();
								partIndex = 0;
								vertexIndex = i;
								// An endpoint has a single neighbour: vertex 1 for the first
								// vertex, vertex n-2 for the last. This assumes the line has at
								// least two points.
								if (i == 0)
								{
									point = line.getPoint(1);
									displayTransformation.fromMapPoint(point,
											pt);
									neighborX = (int) pt.getX();
									neighborY = (int) pt.getY();
									atEndpoint = true;
								}
								else if (i == line.getNumPoints() - 1)
								{
									point = line.getPoint(line.getNumPoints()
											- 2);
									displayTransformation.fromMapPoint(point,
											pt);
									neighborX = (int) pt.getX();
									neighborY = (int) pt.getY();
									atEndpoint = true;
								}
								else
								{
									point = line.getPoint(i - 1);
									displayTransformation.fromMapPoint(point,
											pt);
									neighborX = (int) pt.getX();
									neighborY = (int) pt.getY();

									point = line.getPoint(i + 1);
									displayTransformation.fromMapPoint(point,
											pt);
									nextX = (int) pt.getX();
									nextY = (int) pt.getY();
									atEndpoint = false;
								}
								editable = true;
								break;
							}
						}
						break;
					case 12: // multi line string
						// check points
						MultiLineString mline = (MultiLineString) geometry;
						for (int i = 0; i < mline.getNumGeometries(); i++)
						{
							line = (LineString) mline.getGeometry(i);
							for (int j = 0; j < line.getNumPoints(); j++)
							{
								IPoint point = line.getPoint(j);
								displayTransformation
										.fromMapPoint(point, pt);
								if (pt.touches(touchPoint))
								{
									this.screenX = (int) pt.getX();
									screenY = (int) pt.getY();
									partIndex = i;
									vertexIndex = j;
									if (j == 0)
									{
										point = line.getPoint(1);
										displayTransformation.fromMapPoint(
												point, pt);
										neighborX = (int) pt.getX();
										neighborY = (int) pt.getY();
										atEndpoint = true;
									}
									else if (j == line.getNumPoints() - 1)
									{
										point = line
												.getPoint(line.getNumPoints() - 2);
										displayTransformation.fromMapPoint(
												point, pt);
										neighborX = (int) pt.getX();
										neighborY = (int) pt.getY();
										atEndpoint = true;
									}
									else
									{
										point = line.getPoint(j - 1);
										displayTransformation.fromMapPoint(
												point, pt);
										neighborX = (int) pt.getX();
										neighborY = (int) pt.getY();
										
										point = line.getPoint( j + 1 );
										displayTransformation.fromMapPoint( point, pt );
										nextX = (int) pt.getX();
										nextY = (int) pt.getY();
										atEndpoint = false;
									}
									editable = true;
									break;
								}
							}
							// Stops the outer part loop once an inner loop has found a hit.
							if (editable == true)
								break;
						}
						break;
					case 5: // polygon
						// check points
						Polygon poly = (Polygon) geometry;
						LinearRing ring;
						IPoint point;
						// The exterior ring is tested before any interior ring, and ringIndex 0
						// records that.
						ring = (LinearRing) poly.getExteriorRing();
						for (int j = 0; j < ring.getNumPoints(); j++)
						{
							point = ring.getPoint(j);
							displayTransformation.fromMapPoint(point, pt);
							if (pt.touches(touchPoint))
							{
								screenX = (int) pt.getX();
								screenY = (int) pt.getY();
								partIndex = 0;
								ringIndex = 0;
								vertexIndex = j;
								// For a closed ring the first and last entries coincide. The
								// ascending loop therefore matches that corner as j == 0, and its
								// neighbour is point 1.
								if (j == 0)
								{
									point = ring.getPoint(1);
									displayTransformation.fromMapPoint(point,
											pt);
									neighborX = (int) pt.getX();
									neighborY = (int) pt.getY();
									atEndpoint = true;
								}
								else if (j == ring.getNumPoints() - 1)
								{
									point = ring.getPoint(ring.getNumPoints() - 2);
									displayTransformation.fromMapPoint(point,
											pt);
									neighborX = (int) pt.getX();
									neighborY = (int) pt.getY();
									atEndpoint = true;
								}
								else
								{
									point = ring.getPoint(j - 1);
									displayTransformation.fromMapPoint(point,
											pt);
									neighborX = (int) pt.getX();
									neighborY = (int) pt.getY();
									
									point = ring.getPoint( j + 1 );
									displayTransformation.fromMapPoint( point, pt );
									nextX = (int) pt.getX();
									nextY = (int) pt.getY();
									atEndpoint = false;
								}
								editable = true;
								break;
							}
						}
						// check rings
						if (editable == false)
						{
							int numRings = poly.getNumInteriorRing();
							for (int i = 0; i < numRings; i++)
							{
								ring = (LinearRing) poly.getInteriorRing(i);
								for (int j = 0; j < ring.getNumPoints(); j++)
								{
									point = ring.getPoint(j);
									displayTransformation.fromMapPoint(point,
											pt);
									if (pt.touches(touchPoint))
									{
										screenX = (int) pt.getX();
										screenY = (int) pt.getY();
										// set current vertex
										partIndex = 0;
										// Stored as i + 1 so 0 stays reserved for the exterior
										// ring; action subtracts 1 again.
										ringIndex = i + 1;
										vertexIndex = j;
										if (j == 0)
										{
											point = ring.getPoint(1);
											displayTransformation
													.fromMapPoint(point, pt);
											neighborX = (int) pt.getX();
											neighborY = (int) pt.getY();
											atEndpoint = true;
										}
										else if (j == ring.getNumPoints() - 1)
										{
											point = ring
													.getPoint(ring
															.getNumPoints() - 2);
											displayTransformation
													.fromMapPoint(point, pt);
											neighborX = (int) pt.getX();
											neighborY = (int) pt.getY();
											atEndpoint = true;
										}
										else
										{
											point = ring.getPoint(j - 1);
											displayTransformation
													.fromMapPoint(point, pt);
											neighborX = (int) pt.getX();
											neighborY = (int) pt.getY();
										
											point = ring.getPoint( j + 1 );
											displayTransformation.fromMapPoint( point, pt );
											nextX = (int) pt.getX();
											nextY = (int) pt.getY();
											atEndpoint = false;
										}
										editable = true;
										break;
									}
								} // for j
								if (editable == true)
									break;
							} // for i
						}
						break;
					case 10: // multi polygon
						// check points
						MultiPolygon mpoly = (MultiPolygon) geometry;
						// Same search as the polygon case, repeated per member polygon, with
						// partIndex recording which member was hit.
						for (int k = 0; k < mpoly.getNumGeometries(); k++)
						{
							poly = (Polygon) mpoly.getGeometry(k);
							ring = (LinearRing) poly.getExteriorRing();
							for (int j = 0; j < ring.getNumPoints(); j++)
							{
								point = ring.getPoint(j);
								displayTransformation.fromMapPoint(point, pt);
								if (pt.touches(touchPoint))
								{
									screenX = (int) pt.getX();
									screenY = (int) pt.getY();
									// set current vertex
									partIndex = k;
									ringIndex = 0;
									vertexIndex = j;
									if (j == 0)
									{
										point = ring.getPoint(1);
										displayTransformation.fromMapPoint(
												point, pt);
										neighborX = (int) pt.getX();
										neighborY = (int) pt.getY();
										atEndpoint = true;
									}
									else if (j == ring.getNumPoints() - 1)
									{
										point = ring
												.getPoint(ring.getNumPoints() - 2);
										displayTransformation.fromMapPoint(
												point, pt);
										neighborX = (int) pt.getX();
										neighborY = (int) pt.getY();
										atEndpoint = true;
									}
									else
									{
										point = ring.getPoint(j - 1);
										displayTransformation.fromMapPoint(
												point, pt);
										neighborX = (int) pt.getX();
										neighborY = (int) pt.getY();
										
										point = ring.getPoint( j + 1 );
										displayTransformation.fromMapPoint( point, pt );
										nextX = (int) pt.getX();
										nextY = (int) pt.getY();
										atEndpoint = false;
									}
									editable = true;
									break;
								}
							} // for j
							// check rings
							if (editable == false)
							{
								int numRings = poly.getNumInteriorRing();
								for (int i = 0; i < numRings; i++)
								{
									ring = (LinearRing) poly.getInteriorRing(i);
									for (int j = 0; j < ring.getNumPoints(); j++)
									{
										point = ring.getPoint(j);
										displayTransformation.fromMapPoint(
												point, pt);
										if (pt.touches(touchPoint))
										{
											screenX = (int) pt.getX();
											screenY = (int) pt.getY();
											// set current vertex
											partIndex = k;
											ringIndex = i + 1;
											vertexIndex = j;
											if (j == 0)
											{
												point = ring.getPoint(1);
												displayTransformation
														.fromMapPoint(point, pt);
												neighborX = (int) pt.getX();
												neighborY = (int) pt.getY();
												atEndpoint = true;
											}
											else if (j == ring.getNumPoints() - 1)
											{
												point = ring
														.getPoint(ring
																.getNumPoints() - 2);
												displayTransformation
														.fromMapPoint(point, pt);
												neighborX = (int) pt.getX();
												neighborY = (int) pt.getY();
												atEndpoint = true;
											}
											else
											{
												point = ring.getPoint(j - 1);
												displayTransformation
														.fromMapPoint(point, pt);
												neighborX = (int) pt.getX();
												neighborY = (int) pt.getY();
												
												point = ring.getPoint( j + 1 );
												displayTransformation.fromMapPoint( point, pt );
												nextX = (int) pt.getX();
												nextY = (int) pt.getY();
												atEndpoint = false;
											}
											editable = true;
											break;
										}
									} // for j
									if (editable == true)
										break;
								} // for i
							}
							if (editable == true)
								break;
						} // for k
						break;
					}

					// Switches to editing and returns so the selector's selection below cannot
					// replace the geometry whose vertex was just picked.
					if (editable == true)
					{
						selecting = false;
						editing = true;
						mapControl.repaint();
						return;
					}
				}
				// No vertex was hit, so the tap is treated as picking a feature, which may replace
				// the current one.
				if (!editing && selecting)
				{
		
					feature = selector.getSelectedFeature();
					// The cast requires the selected layer to be a ShapefileLayer.
					layer = (ShapefileLayer) selector.getSelectedLayer();
					if (feature != null && layer != null)
					{			
						geometry = feature.getShape();
						// A point has only one vertex, so it enters editing at once. Other
						// geometry types wait for a second tap on a vertex.
						if (this.geometry.getGeometryType() == 1)
						{
							Point pp = new Point();
							displayTransformation.fromMapPoint(
									(Point) geometry, pp);
							this.screenX = (int) pp.getX();
							this.screenY = (int) pp.getY();
							partIndex = 0;
							vertexIndex = -1;
							editing = true;
							selecting = false;
						}
						mapControl.repaint();
					}			
				}
			}
		}
	}

	/**
	 * The D-pad moves the picked vertex one screen pixel per press. This stays a screen-only
	 * change until action runs. Returns false while editing and true otherwise.
	 */
	public boolean keyPressed(int keyCode)
	{
		if (selecting)
		{
			selector.keyPressed(keyCode);
		}

		if (editing)
		{
			int moveunits = 1;

			switch (keyCode)
			{
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				screenX += moveunits;
				mapControl.repaint();
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				screenX -= moveunits;
				mapControl.repaint();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				screenY += moveunits;
				mapControl.repaint();
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				screenY -= moveunits;
				mapControl.repaint();
				break;
			}
			return false;
		}
		return true;
	}

	/**
	 * Draws in this order: the snap manager's own overlay, then the picked vertex and its rubber
	 * bands, then blue crosses on every vertex of the held geometry, then the selector, then the
	 * snap marker on top.
	 */
	public void draw(Canvas canvas)
	{
		// 绘制捕捉点位置
		if (snapManager != null)
		{
			snapManager.draw(canvas, paint);
		}
		// draw editing point
		if (editing)
		{

			paint.setColor(Color.RED);

			// Point and multipoint edits have vertexIndex -1 and therefore no rubber bands.
			if (this.vertexIndex != -1)
			{
				// draw rubber band to the neighbouring vertices
				paint.setPathEffect(dashEffect);
				// draw rubber band to neighbouring point
				canvas.drawLine(screenX, screenY, neighborX, neighborY, paint);

				// draw rubber band to next point
				if (!atEndpoint)
					canvas.drawLine(screenX, screenY, nextX, nextY, paint);

				// return to drawing solid lines
				paint.setPathEffect(null);
			}

			// A picture symbol is drawn centred on the vertex. Otherwise a red cross 10 pixels
			// wide is drawn with stroke width 3, and the width is set back to 1 because the paint
			// is shared.
			ISymbol symbol = layer.getRenderer().getSymbolByFeature(feature);
			if (symbol instanceof IPictureMarkerSymbol)
			{
				IPictureMarkerSymbol ms = (IPictureMarkerSymbol) symbol;
				ms.getPicture()
						.draw(canvas, screenX - ms.getPicture().getWidth() / 2,
								screenY - ms.getPicture().getHeight() / 2, null);
			}
			else
			{
				paint.setStrokeWidth(3);
				canvas.drawLine(screenX - 5, screenY, screenX + 5, screenY, paint);
				canvas.drawLine(screenX, screenY - 5, screenX, screenY + 5, paint);
				paint.setStrokeWidth(1);
			}

			// Restores black so later drawing does not inherit the red.
			paint.setColor(Color.BLACK);
		}

		// Vertices are marked whenever a feature is held, not only while editing, so the user can
		// see where to tap.
		if (geometry != null)
		{
			// draw geometry
			paint.setColor(Color.BLUE);
			Point pp = new Point();
			switch (geometry.getGeometryType())
			{
			case 1: // point
				Point poi = (Point) geometry;
				displayTransformation.fromMapPoint(poi, pp);
				ISymbol symbol = layer.getRenderer().getSymbolByFeature(feature);
				// The reverse picture is drawn first and the normal picture over it, both centred
				// on the point.
				if (symbol instanceof PictureMarkerSymbol)
				{
					PictureMarkerSymbol ms = (PictureMarkerSymbol) symbol;
					ms.getReversePicture()
							.draw(canvas,
									(int) pp.getX()
											- ms.getReversePicture().getWidth()
											/ 2,
									(int) pp.getY()
											- ms.getReversePicture().getHeight()
											/ 2, null);
					ms.getPicture()
							.draw(canvas,
									(int) pp.getX() - ms.getPicture().getWidth()
											/ 2,
									(int) pp.getY() - ms.getPicture().getHeight()
											/ 2, null);
				}
				else
				{
					// Example: a vertex at screen (50,80) gets a horizontal arm from (45,80) to
					// (55,80) and a vertical arm from (50,75) to (50,85).
					canvas.drawLine((float) (pp.getX() - TOLERANCE),
							(float) pp.getY(), (float) (pp.getX() + TOLERANCE),
							(float) pp.getY(), paint);
					canvas.drawLine((float) pp.getX(),
							(float) (pp.getY() - TOLERANCE),
							(float) pp.getX(),
							(float) (pp.getY() + TOLERANCE), paint);
				}
				break;
			case 8: // multi point
				MultiPoint mpoint = (MultiPoint) geometry;
				int nump = mpoint.getNumGeometries();
				for (int i = 0; i < nump; i++)
				{
					Point point = (Point) mpoint.getGeometry(i);
					displayTransformation.fromMapPoint(point, pp);
					canvas.drawLine((float) (pp.getX() - TOLERANCE),
							(float) pp.getY(), (float) (pp.getX() + TOLERANCE),
							(float) pp.getY(), paint);
					canvas.drawLine((float) pp.getX(),
							(float) (pp.getY() - TOLERANCE),
							(float) pp.getX(),
							(float) (pp.getY() + TOLERANCE), paint);
				}
				break;
			case 3: // line string
				// mark vertices
				LineString line = (LineString) geometry;
				for (int i = 0; i < line.getNumPoints(); i++)
				{
					IPoint point = line.getPoint(i);
					displayTransformation.fromMapPoint(point, pp);
					canvas.drawLine((float) (pp.getX() - TOLERANCE),
							(float) pp.getY(), (float) (pp.getX() + TOLERANCE),
							(float) pp.getY(), paint);
					canvas.drawLine((float) pp.getX(),
							(float) (pp.getY() - TOLERANCE),
							(float) pp.getX(),
							(float) (pp.getY() + TOLERANCE), paint);
				}
				break;
			case 12: // multi line string
				// mark vertices
				MultiLineString mline = (MultiLineString) geometry;
				for (int i = 0; i < mline.getNumGeometries(); i++)
				{
					line = (LineString) mline.getGeometry(i);
					for (int j = 0; j < line.getNumPoints(); j++)
					{
						IPoint point = line.getPoint(j);
						displayTransformation.fromMapPoint(point, pp);
						canvas.drawLine((float) (pp.getX() - TOLERANCE),
								(float) pp.getY(),
								(float) (pp.getX() + TOLERANCE),
								(float) pp.getY(), paint);
						canvas.drawLine((float) pp.getX(),
								(float) (pp.getY() - TOLERANCE),
								(float) pp.getX(),
								(float) (pp.getY() + TOLERANCE), paint);
					}
				}
				break;
			case 5: // polygon
				// mark vertices
				Polygon poly = (Polygon) geometry;
				LinearRing ring;
				IPoint point;
				ring = (LinearRing) poly.getExteriorRing();
				for (int j = 0; j < ring.getNumPoints(); j++)
				{
					point = ring.getPoint(j);
					displayTransformation.fromMapPoint(point, pp);
					canvas.drawLine((float) (pp.getX() - TOLERANCE),
							(float) pp.getY(), (float) (pp.getX() + TOLERANCE),
							(float) pp.getY(), paint);
					canvas.drawLine((float) pp.getX(),
							(float) (pp.getY() - TOLERANCE),
							(float) pp.getX(),
							(float) (pp.getY() + TOLERANCE), paint);
				}
				// interior rings
				int numRings = poly.getNumInteriorRing();
				for (int i = 0; i < numRings; i++)
				{
					ring = (LinearRing) poly.getInteriorRing(i);
					for (int j = 0; j < ring.getNumPoints(); j++)
					{
						point = ring.getPoint(j);
						displayTransformation.fromMapPoint(point, pp);
						canvas.drawLine((float) (pp.getX() - TOLERANCE),
								(float) pp.getY(),
								(float) (pp.getX() + TOLERANCE),
								(float) pp.getY(), paint);
						canvas.drawLine((float) pp.getX(),
								(float) (pp.getY() - TOLERANCE),
								(float) pp.getX(),
								(float) (pp.getY() + TOLERANCE), paint);
					}
				}
				break;
			case 10: // multi polygon
				// mark vertices
				MultiPolygon mpoly = (MultiPolygon) geometry;
				for (int i = 0; i < mpoly.getNumGeometries(); i++)
				{
					poly = (Polygon) mpoly.getGeometry(i);
					ring = (LinearRing) poly.getExteriorRing();
					for (int j = 0; j < ring.getNumPoints(); j++)
					{
						point = ring.getPoint(j);
						displayTransformation.fromMapPoint(point, pp);
						canvas.drawLine((float) (pp.getX() - TOLERANCE),
								(float) pp.getY(),
								(float) (pp.getX() + TOLERANCE),
								(float) pp.getY(), paint);
						canvas.drawLine((float) pp.getX(),
								(float) (pp.getY() - TOLERANCE),
								(float) pp.getX(),
								(float) (pp.getY() + TOLERANCE), paint);
					} // for j
					// interior rings
					numRings = poly.getNumInteriorRing();
					for (int k = 0; k < numRings; k++)
					{
						ring = (LinearRing) poly.getInteriorRing(k);
						for (int j = 0; j < ring.getNumPoints(); j++)
						{
							point = ring.getPoint(j);
							displayTransformation.fromMapPoint(point, pp);
							canvas.drawLine((float) (pp.getX() - TOLERANCE),
									(float) pp.getY(),
									(float) (pp.getX() + TOLERANCE),
									(float) pp.getY(), paint);
							canvas.drawLine((float) pp.getX(),
									(float) (pp.getY() - TOLERANCE),
									(float) pp.getX(),
									(float) (pp.getY() + TOLERANCE), paint);
						}
					}
				} // for i
				break;
			}
		}
		// 选择工具绘图
		if (selecting)
		{
			selector.draw(canvas);
		}

		// 捕捉
		// 绘制捕捉点位置
		if (snapManager != null && snapVisible)
		{
			paint.setColor(Color.RED);
			// Circle of radius 10 pixels with a 10-pixel cross at the snap target.
			canvas.drawCircle(snapX, snapY, 10, paint);
			canvas.drawLine(snapX - 5, snapY, snapX + 5, snapY, paint);
			canvas.drawLine(snapX, snapY - 5, snapX, snapY + 5, paint);
		}
	}

	/**
	 * Commits the edit: the vertex's screen position (or the snap target there, if any) becomes
	 * map coordinates and is written into the geometry. The listener and layer are then updated
	 * and the tool returns to selecting. When not editing, it only turns selecting back on.
	 */
	public void action()
	{
		if (editing)
		{
			Point spoint = null;
			// The snap is queried again at commit time, so the saved position matches the target
			// under the vertex at that moment.
			if (snapManager != null)
				spoint = snapManager.getSnap(screenX, screenY);

			Point point = new Point();
			if (spoint == null)
				displayTransformation.toMapPoint(screenX, screenY, point);
			else
			{
				point.setX(spoint.getX());
				point.setY(spoint.getY());
			}

			// With an OpenSourceMapLayer base, an X outside -180..180 is treated as not being
			// longitude/latitude. It is converted with toLonLat, the layer's offset for that
			// location is subtracted in the original units, and the result is converted again. The
			// int casts drop the fractional part of each coordinate first.
			if (openSourceLayer != null && (-180 > point.getX() || point.getX() > 180))
			{
				IPoint p = openSourceLayer
						.toLonLat((int) point.getX(), (int) point.getY());
				p = openSourceLayer.getOffset(p.getX(), p.getY());
				p = openSourceLayer.toLonLat(
						(int) (point.getX() - p.getX()),
						(int) (point.getY() - p.getY()));
				point.setX(p.getX());
				point.setY(p.getY());
			}

			// move the edited vertex
			Point p = null;
			LinearRing ring = null;
			Polygon poly = null;
			MultiPoint mpoint = null;
			LineString line = null;
			MultiLineString mline = null;
			MultiPolygon mpoly = null;
			switch (geometry.getGeometryType())
			{
			case 1: // point
				p = (Point) geometry;
				p.setX(point.getX());
				p.setY(point.getY());
				break;
			case 8: // multi point
				mpoint = (MultiPoint) geometry;
				p = (Point) mpoint.getGeometry(partIndex);
				p.setX(point.getX());
				p.setY(point.getY());
				break;
			case 3: // line string
				line = (LineString) geometry;
				// The new point is stored at the vertex index found during hit testing; partIndex
				// and vertexIndex must still describe this geometry.
				line.setPoint(vertexIndex, point);
				break;
			case 12: // multi line string
				mline = (MultiLineString) geometry;
				line = (LineString) mline.getGeometry(partIndex);
				line.setPoint(vertexIndex, point);
				break;
			case 5: // polygon
				poly = (Polygon) geometry;
				if (ringIndex == 0)
					ring = (LinearRing) poly.getExteriorRing();
				else
					ring = (LinearRing) poly.getInteriorRing(ringIndex - 1);
				// Either end of a closed ring updates both entries 0 and n-1, keeping the ring
				// closed. The last entry gets its own Point instance. Example: on a 5-point ring,
				// moving vertex 4 sets entries 0 and 4.
				if (vertexIndex == 0 || vertexIndex == ring.getNumPoints() - 1)
				{
					// update closed lines
					ring.setPoint(0, point);
					ring.setPoint(
							ring.getNumPoints() - 1,
							new Point(point.getX(), point.getY()));
				}
				else
					// update line
					ring.setPoint(vertexIndex, point);
				break;
			case 10: // multi polygon
				mpoly = (MultiPolygon) geometry;
				poly = (Polygon) mpoly.getGeometry(partIndex);
				if (ringIndex == 0)
					ring = (LinearRing) poly.getExteriorRing();
				else
					ring = (LinearRing) poly.getInteriorRing(ringIndex - 1);
				if (vertexIndex == 0 || vertexIndex == ring.getNumPoints() - 1)
				{
					// update closed lines
					ring.setPoint(0, point);
					ring.setPoint(
							ring.getNumPoints() - 1,
							new Point(point.getX(), point.getY()));
				}
				else
					// update line
					ring.setPoint(vertexIndex, point);
				break;
			// Unsupported types leave editing without saving and return before selecting is set
			// back to true.
			default:
				editing = false;
				return;
			}
			// adjust envelope rectangle
			geometry.recalcEnvelope();

                        if (listener != null)
                          listener.onUpdateFeature(feature, layer);		
        
			// The layer receives the feature after the listener has been told.
			layer.updateFeature(feature, true, false);
			// refresh map
			mapControl.refresh();

			// leave edit mode
			editing = false;
			// Clearing the geometry and feature means the next tap goes through the selector
			// again.
			geometry = null;
			feature = null;
		}
		// Runs whether or not an edit was committed, so the selector takes input again.
		selecting = true;

		
	}

	/**
	 * Always reports false; the tool holds no history of edits to step through.
	 */
	public boolean undo()
	{
		return false;
	}

	/**
	 * Always reports false, like undo.
	 */
	public boolean redo()
	{
		return false;
	}

	public void cancel()
	{
	}

	public void confirm()
	{
	}

	public void setListener(IEditListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Drops the held feature and any edit in progress without saving. Returns true only if a
	 * geometry was held.
	 */
	public boolean unSelect()
	{
		boolean flag = false;
		if (this.geometry != null)
		{
			this.editing = false;
			this.selecting = true;
			this.geometry = null;
			this.feature = null;
			mapControl.repaint();
			flag = true;
		}
		return flag;
	}

	/**
	 * Chooses a feature from code instead of through the selector, with the same rule that a point
	 * goes straight into editing.
	 */
	public void setEditFeature(ShapefileLayer layer, IFeature feature)
	{

		this.feature = feature;
		this.layer = layer;
		if (this.feature != null && this.layer != null)
		{
			geometry = feature.getShape();
			editing = false;
			selecting = true;
			if (geometry.getGeometryType() == 1)
			{
				Point pp = new Point();
				displayTransformation.fromMapPoint((Point) geometry, pp);
				this.screenX = (int) pp.getX();
				this.screenY = (int) pp.getY();
				partIndex = 0;
				vertexIndex = -1;
				editing = true;
				selecting = false;
			}
			mapControl.repaint();
		}
	}

	/**
	 * Edit 编辑提交
	 */
	public void submit()
	{
		this.pointerDown = false;
		action();
		// clear the selection
		selector.reset();
	}

	/**
	 * 关闭捕捉
	 */
	public void closeSnap()
	{
		// A null snap manager turns off the snap lookups in pointerDragged, draw and action.
		snapManager = null;
		mapControl.repaint();
	}

	/**
	 * 启动捕捉
	 */
	public void openSnap()
	{

		if (snapManager != null)
			snapManager = null;
		// Each call builds and initialises a new snap manager from the map control, replacing any
		// earlier one.
		snapManager = new SnapManager();
		snapManager.init(mapControl);
		mapControl.repaint();
	}

}
