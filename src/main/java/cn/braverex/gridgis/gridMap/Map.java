/*
 * Holds a map's layers, feature selection, units and display settings, and builds them from a
 * line-based text configuration file. load hands the path to readMapFile, which reads key=value
 * lines in a fixed order. It points the DataProvider at the data source and grid indexes, then
 * initialises it to get a header with extent, name, distance unit and per-layer field schemas. It
 * then builds one layer per section: raster, shapefile or feature layer, each non-raster one with
 * an optional SimpleRenderer symbol. After loading, the add, delete, move and clear methods
 * rebuild or reorder the layers array, and a null array counts as zero layers.
 */
package cn.braverex.gridgis.gridMap;

import android.graphics.Color;

import cn.braverex.gridgis.display.FillSymbol;
import cn.braverex.gridgis.display.IFillSymbol;
import cn.braverex.gridgis.display.ILineSymbol;
import cn.braverex.gridgis.display.IMarkerSymbol;
import cn.braverex.gridgis.display.ISimpleLineSymbol;
import cn.braverex.gridgis.display.LineSymbol;
import cn.braverex.gridgis.display.MarkerSymbol;
import cn.braverex.gridgis.display.PictureMarkerSymbol;
import cn.braverex.gridgis.display.SimpleLineSymbol;
import cn.braverex.gridgis.display.SimpleRenderer;
import cn.braverex.gridgis.display.Symbol;
import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geodatabase.FeatureClass;
import cn.braverex.gridgis.geodatabase.IDataProvider;
import cn.braverex.gridgis.geodatabase.ISet;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IClone;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.mapLayer.FeatureLayer;
import cn.braverex.gridgis.mapLayer.ILayer;
import cn.braverex.gridgis.shapefile.ShapefileLayer;
import cn.braverex.gridgis.util.BufferedReader;
import cn.braverex.gridgis.util.Image;
import cn.braverex.ucmap.RasterLayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public final class Map implements IMap {
	
	private String name;
	private ISet featureSelection;
	/**
	 * Null means no layers; getLayerCount reports 0 for it, and addLayer and addLayers both accept
	 * it as a starting point.
	 */
	private ILayer[] layers;
	private float mapScale;
	/**
	 * Set from the data header in readMapFile or from a clone in init; getFullExtent hands out
	 * clones so callers cannot change it.
	 */
	private IEnvelope fullExtent;
	private int distanceUnits;
	private int mapUnits;

	/**
	 * Packed Android colour int built by Color.rgb from the file's first setting line.
	 */
	private int labelColor;
	private float eagleZoom;
	private float eagleSizeGene;
	private float defaultZoom;
	private int dicSizePerFile;
	private int dicIndSizePerFile;
	/**
	 * Leaves every field at its default, including a null layers array and a null
	 * featureSelection, until load or init is called.
	 */
	public Map() {
	}

	/**
	 * Stores the given array reference itself, so later in-place changes such as moveLayer also
	 * reorder the caller's array. featureSelection stays null here, so clearSelection needs
	 * setFeatureSelection first.
	 */
	public Map(String name, ILayer[] layers, float mapScale,
			int distanceUnits, int mapUnits) {
		this.name = name;
		this.layers = layers;
		this.mapScale = mapScale;
		this.distanceUnits = distanceUnits;
		this.mapUnits = mapUnits;
	}

	/**
	 * Returns null when the file does not exist, when dataProvider.init fails, on an unknown line
	 * style, or on any exception. Otherwise it returns the envelope given by the XMin..YMax lines.
	 */
	private final IEnvelope readMapFile(String fileName, int ZoomCount) {
		FileInputStream fileReader = null;
		try {
			File f = new File(fileName);
			if (!f.exists())
				return null;
			// Directory prefix including the trailing slash, for example "/sdcard/map/city.map"
			// gives "/sdcard/map/"; relative paths in the file are joined to it.
			String strParentPath = fileName.substring(0,
					fileName.lastIndexOf('/') + 1);
			fileReader = new FileInputStream(f);
			InputStreamReader inputReader = new InputStreamReader(fileReader);
			// The buffer is sized to the whole file length, so the file is read in one fill.
			BufferedReader br = new BufferedReader(inputReader, (int) (f
					.length()));
			String strLine;
			int index, lindex;
			String sub = "";
			br.readLine();// header
			// A colour line is split at its first and last comma after the '='; for example
			// "X=255,0,128" gives r=255, g=0, b=128.
			strLine = br.readLine();
			strLine = strLine.substring(strLine.indexOf('=') + 1, strLine
					.length());
			index = strLine.indexOf(',');
			lindex = strLine.lastIndexOf(',');
			int r = Integer.parseInt(strLine.substring(0, index));
			int g = Integer.parseInt(strLine.substring(index + 1, lindex));
			int b = Integer
					.parseInt(strLine.substring(lindex + 1, strLine.length()));
			labelColor = Color.rgb(r, g, b);
			strLine = br.readLine();// EagleZoom
			// Numeric settings take the text after the last '=' on their line, so each must sit on
			// exactly the expected line.
			eagleZoom = Float.parseFloat(strLine.substring(strLine
					.lastIndexOf('=') + 1, strLine.length()));
			strLine = br.readLine();// EagleSizeGene
			eagleSizeGene = Float.parseFloat(strLine.substring(strLine
					.lastIndexOf('=') + 1, strLine.length()));

			strLine = br.readLine();// DefaultZoom
			defaultZoom = Float.parseFloat(strLine.substring(strLine
					.lastIndexOf('=') + 1, strLine.length()));
			strLine = br.readLine();// Data Source Type
			int dataSourceType = Integer.parseInt(strLine.substring(strLine
					.lastIndexOf('=') + 1, strLine.length()));
			strLine = br.readLine();// Dic Size Per File
			dicSizePerFile = Integer.parseInt(strLine.substring(strLine
					.lastIndexOf('=') + 1, strLine.length()));
			strLine = br.readLine();// Dic Ind Size Per File
			dicIndSizePerFile = Integer.parseInt(strLine.substring(strLine
					.lastIndexOf('=') + 1, strLine.length()));
			IDataProvider dataProvider = DataProvider.getDataProvider();
			strLine = br.readLine();// Data Source
			sub = strLine.substring(strLine.indexOf('=') + 1, strLine.length());
			// The data source path is relative to the map file's directory, and dataSourceType
			// selects how the provider opens it.
			dataProvider.setDataSource(strParentPath + sub, dataSourceType);

			strLine = br.readLine();// Grid Count
			int gridCount = Integer.parseInt(strLine.substring(strLine
					.lastIndexOf('=') + 1, strLine.length()));
			float[] minScales = new float[gridCount];
			float[] maxScales = new float[gridCount];
			String[] gridIndexs = new String[gridCount];
			// Each grid line has the form "min;max;path", split at the first and last ';'. For
			// example "0;5000;g0.idx" stores 0, 5000 and the parent path plus "g0.idx".
			for (int i = 0; i < gridCount; i++) {
				strLine = br.readLine();// Grid Index
				strLine = strLine.substring(strLine.indexOf('=') + 1, strLine
						.length());
				index = strLine.indexOf(';');
				lindex = strLine.lastIndexOf(';');
				minScales[i] = Float.parseFloat(strLine.substring(0, index));
				maxScales[i] = Float.parseFloat(strLine.substring(index + 1,
						lindex));
				gridIndexs[i] = strParentPath
						+ strLine.substring(lindex + 1, strLine.length());
			}
			dataProvider.setGridIndexs(gridIndexs, minScales, maxScales);
			DataProvider.FileHeader fileHeader = null;
			// The header is read only when gridCount is above 0. With no grids, fileHeader stays
			// null and fullExtent, name and distanceUnits keep their earlier values. Feature-layer
			// sections therefore need at least one grid, since they read their schema from
			// fileHeader.
			if (gridCount > 0) {
				if (!dataProvider.init())
					return null;
				fileHeader = dataProvider.getFileHeader();
				fullExtent = fileHeader.fullExtent;
				name = fileHeader.mapName;
				distanceUnits = fileHeader.distanceUnit;
			}

			// This envelope comes from the file lines and is only returned to the caller. The
			// stored fullExtent comes from the data header instead.
			IEnvelope tmpFullExtent = new Envelope();
			strLine = br.readLine();// XMin
			tmpFullExtent.setXMin(Float.parseFloat(strLine.substring(strLine
					.indexOf('=') + 1, strLine.length())));
			strLine = br.readLine();// YMin
			tmpFullExtent.setYMin(Float.parseFloat(strLine.substring(strLine
					.indexOf('=') + 1, strLine.length())));
			strLine = br.readLine();// XMax
			tmpFullExtent.setXMax(Float.parseFloat(strLine.substring(strLine
					.indexOf('=') + 1, strLine.length())));
			strLine = br.readLine();// YMax
			tmpFullExtent.setYMax(Float.parseFloat(strLine.substring(strLine
					.indexOf('=') + 1, strLine.length())));

			strLine = br.readLine();// Layer Count
			int layerCount = Integer.parseInt(strLine.substring(strLine
					.lastIndexOf('=') + 1, strLine.length()));
			// Replaces any existing layers wholesale, and a failure partway leaves this new array
			// partly filled.
			layers = new ILayer[layerCount];
			for (int i = 0; i < layerCount; i++) {
				strLine = br.readLine();// layer type
				boolean isShapefile = false;
				float minScale = 0, maxScale = 0;
				// The section header line picks the layer type. A raster section has a single Name
				// line, and every other section reads the common Visible..Renderer lines.
				if (strLine.startsWith("[RasterLayer]")) {
					strLine = br.readLine();// Name
					sub = strLine.substring(strLine.lastIndexOf('=') + 1, strLine
							.length());
					layers[i] = new RasterLayer(strParentPath + sub, sub, 0,
							1000, true, true);
				} else {
					// Shapefile sections add MinScale and MaxScale lines before the common lines;
					// other feature sections keep both scales at 0.
					if (strLine.startsWith("[ShapefileLayer]")) {
						isShapefile = true;
						strLine = br.readLine();// MinScale
						minScale = Float.parseFloat(strLine.substring(strLine
								.lastIndexOf('=') + 1, strLine.length()));
						strLine = br.readLine();// MaxScale
						maxScale = Float.parseFloat(strLine.substring(strLine
								.lastIndexOf('=') + 1, strLine.length()));
					}
					strLine = br.readLine();// Visible
					// Flag lines are true only when their last character is '1', so "Visible=1" is
					// true and "Visible=0" or "Visible=yes" is false.
					boolean visible = strLine.charAt(strLine.length() - 1) == '1' ? true
							: false;
					strLine = br.readLine();// Selectable
					boolean selectable = strLine.charAt(strLine.length() - 1) == '1' ? true
							: false;
					// The data path is passed to the layer as written, without the parent
					// directory prefix.
					strLine = br.readLine();// Data Path
					sub = strLine.substring(strLine.indexOf('=') + 1, strLine
							.length());
	
					strLine = br.readLine();// scaleSymbols
					boolean scaleSymbols = strLine.charAt(strLine.length() - 1) == '1' ? true
							: false;
					strLine = br.readLine();// labelled
					boolean labelled = strLine.charAt(strLine.length() - 1) == '1' ? true
							: false;
					strLine = br.readLine();// Renderer
					Symbol symbol;
					SimpleRenderer renderer = null;
					int indexSymbol = 0;
					// Only a SimpleRenderer section reads symbol lines and builds a renderer.
					// UniqueValueRenderer or any other line falls to the default branch, leaving
					// renderer null with no extra lines read.
					if (strLine.equalsIgnoreCase("[SimpleRenderer]"))
						indexSymbol = 1;
					if (strLine.equalsIgnoreCase("[UniqueValueRenderer]"))
						indexSymbol = 2;
					switch (indexSymbol) {
					case 1:// SimpleRenderer
						indexSymbol = 0;
						strLine = br.readLine();// Symbol
						// Any unrecognised symbol header leaves indexSymbol at 0, so it is read as
						// a fill symbol with Color, LineWidth and Line Color lines.
						if (strLine.equalsIgnoreCase("[MarkerSymbol]"))
							indexSymbol = 1;
						else if (strLine.equalsIgnoreCase("[LineSymbol]"))
							indexSymbol = 2;
						else if (strLine.equalsIgnoreCase("[SimpleLineSymbol]"))
							indexSymbol = 3;
						else if (strLine.equalsIgnoreCase("[PictureMarkerSymbol]"))
							indexSymbol = 4;
						switch (indexSymbol) {
						case 0: // FillSymbol

							strLine = br.readLine();// Color
							strLine = strLine.substring(strLine.indexOf('=') + 1, strLine
									.length());
							index = strLine.indexOf(',');
							lindex = strLine.lastIndexOf(',');
							r = Integer.parseInt(strLine.substring(0, index));
							g = Integer.parseInt(strLine
									.substring(index + 1, lindex));
							b = Integer.parseInt(strLine.substring(lindex + 1,
									strLine.length()));

							strLine = br.readLine();// LineWidth
							float lineWidth = Float.parseFloat(strLine.substring(strLine
									.indexOf('=') + 1, strLine.length()));
							// The fill's outline is a LineSymbol of the given width. The fill
							// colour is set first, and the next line's colour goes to the outline.
							symbol = new FillSymbol(0, new LineSymbol(lineWidth, 0));
							((IFillSymbol)symbol).setColor(r, g, b);
							strLine = br.readLine();// Line Color
							strLine = strLine.substring(strLine.indexOf('=') + 1, strLine
									.length());
							index = strLine.indexOf(',');
							lindex = strLine.lastIndexOf(',');
							r = Integer.parseInt(strLine.substring(0, index));
							g = Integer.parseInt(strLine
									.substring(index + 1, lindex));
							b = Integer.parseInt(strLine.substring(lindex + 1,
									strLine.length()));
							((IFillSymbol)symbol).getOutline().setColor(r, g, b);
							break;
						case 1:// MarkerSymbol
						case 4:// PictureMarkerSymbol
							// Marker and picture marker share the Width, Height, Color, XOffset
							// and YOffset lines; the picture marker then reads one more File Name
							// line.
							strLine = br.readLine();// Width
							float width = Float.parseFloat(strLine.substring(strLine
									.indexOf('=') + 1, strLine.length()));
							strLine = br.readLine();// Height
							float height = Float.parseFloat(strLine.substring(strLine
									.indexOf('=') + 1, strLine.length()));

							strLine = br.readLine();// Color
							strLine = strLine.substring(strLine.indexOf('=') + 1, strLine
									.length());
							index = strLine.indexOf(',');
							lindex = strLine.lastIndexOf(',');
							r = Integer.parseInt(strLine.substring(0, index));
							g = Integer.parseInt(strLine
									.substring(index + 1, lindex));
							b = Integer.parseInt(strLine.substring(lindex + 1,
									strLine.length()));
							strLine = br.readLine();// XOffset
							float xOffset = Float.parseFloat(strLine.substring(strLine
									.indexOf('=') + 1, strLine.length()));
							strLine = br.readLine();// YOffset
							float yOffset = Float.parseFloat(strLine.substring(strLine
									.indexOf('=') + 1, strLine.length()));
							if (indexSymbol == 1) {
								symbol = new MarkerSymbol(width, height,
										0, xOffset, yOffset);
								((IMarkerSymbol)symbol).setColor(r, g, b);
							} else {
								strLine = br.readLine();// File Name
								// Picture files live in a lib folder beside the map file; for
								// example parent "/sdcard/map/" and "pin.png" give
								// "/sdcard/map/lib/pin.png".
								strLine = String.format("%slib/%s", strParentPath,
										strLine.substring(strLine.indexOf('=') + 1,
														strLine.length()));
								symbol = new PictureMarkerSymbol(width,
										height, 0, xOffset, yOffset,
										new Image(strLine,-1));
								((IMarkerSymbol)symbol).setColor(r, g, b);
							}
							break;
						case 2:// LineSymbol
							strLine = br.readLine();// Width
							width = Float.parseFloat(strLine.substring(strLine
									.indexOf('=') + 1, strLine.length()));

							strLine = br.readLine();// Color
							strLine = strLine.substring(strLine.indexOf('=') + 1, strLine
									.length());
							index = strLine.indexOf(',');
							lindex = strLine.lastIndexOf(',');
							r = Integer.parseInt(strLine.substring(0, index));
							g = Integer.parseInt(strLine
									.substring(index + 1, lindex));
							b = Integer.parseInt(strLine.substring(lindex + 1,
									strLine.length()));
							symbol = new LineSymbol(width, 0);
							((ILineSymbol)symbol).setColor(r, g, b);
							break;
						case 3:// SimpleLineSymbol
							strLine = br.readLine();// Width
							width = Float.parseFloat(strLine.substring(strLine
									.indexOf('=') + 1, strLine.length()));

							strLine = br.readLine();// Color1
							strLine = strLine.substring(strLine.indexOf('=') + 1, strLine
									.length());
							index = strLine.indexOf(',');
							lindex = strLine.lastIndexOf(',');
							r = Integer.parseInt(strLine.substring(0, index));
							g = Integer.parseInt(strLine
									.substring(index + 1, lindex));
							b = Integer.parseInt(strLine.substring(lindex + 1,
									strLine.length()));
							strLine = br.readLine();// Style
							strLine = strLine.substring(strLine.indexOf('=') + 1, strLine
									.length());
							// The style word is matched case-insensitively: Road maps to 0,
							// Railway to 1, DashDot to 2 and Dash to 3. Any other word prints a
							// message and aborts the whole load with null.
							byte style = 0;// Line Style
							if (strLine.equalsIgnoreCase("Road"))
								style = 0;
							else if (strLine.equalsIgnoreCase("Railway"))
								style = 1;
							else if (strLine.equalsIgnoreCase("DashDot"))
								style = 2;
							else if (strLine.equalsIgnoreCase("Dash"))
								style = 3;
							else {
								System.out.println("不支持的SimpleLineStyle");
								return null;
							}
							symbol = new SimpleLineSymbol(width, 0, style, 0);
							((ILineSymbol)symbol).setColor(r, g, b);
							// The second colour line follows the Style line and is applied through
							// setColor2.
							strLine = br.readLine();// Color2
							strLine = strLine.substring(strLine.indexOf('=') + 1, strLine
									.length());
							index = strLine.indexOf(',');
							lindex = strLine.lastIndexOf(',');
							r = Integer.parseInt(strLine.substring(0, index));
							g = Integer.parseInt(strLine
									.substring(index + 1, lindex));
							b = Integer.parseInt(strLine.substring(lindex + 1,
									strLine.length()));
							((ISimpleLineSymbol)symbol).setColor2(r, g, b);
							break;
						default:
							symbol = null;
						}
						// The renderer gets empty strings for its first two arguments and
						// whichever symbol was built.
						renderer = new SimpleRenderer("", "", symbol);
						break;
					default:
						break;
					}
					if (isShapefile) {
						// The layer id is the section's position i, narrowed to short.
						layers[i] = new ShapefileLayer((short) i, sub,
								minScale, maxScale, visible, selectable,
								renderer);
					} else {
						// The schema is taken from fileHeader.layers[i] at the same position i, so
						// the header's layer order must match the file's section order, raster and
						// shapefile sections included. The layer name also comes from the header,
						// not from the file.
						int fLen = fileHeader.layers[i].fields.length;
						String[] fieldNames = new String[fLen];
						for (int j = 0; j < fLen; j++) {
							fieldNames[j] = fileHeader.layers[i].fields[j].name;
						}
						FeatureClass fc = new FeatureClass(fieldNames,
								fileHeader.layers[i].type);
						layers[i] = new FeatureLayer((short) i,
								fileHeader.layers[i].name, 1000000, 0, labelled,
								visible, sub, selectable, scaleSymbols, fc,
								renderer);
					}
				}
			}
			// The finally block also closes fileReader, which covers the early returns and
			// exceptions inside the try.
			br.close();
			inputReader.close();
			fileReader.close();
			return tmpFullExtent;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fileReader != null)
					fileReader.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Appends the layer to the end of the Map's layers.
	 * 
	 * @param layer
	 *            A Layer to add to the Map
	 */
	public final void addLayer(ILayer layer) {
		// Copies into an array one slot longer. This works when layers is null because the count
		// is 0 then, and each call costs a full copy.
		int count = getLayerCount();
		ILayer[] newLayers = new ILayer[count + 1];
		int i = 0;
		for (; i < count; i++)
			newLayers[i] = layers[i];
		newLayers[i] = layer;
		// 释放内存
		layers = null;
		layers = newLayers;// added
	}

	/**
	 * Appends the layers to the end of the Map's layers.
	 * 
	 * @param layers
	 *            An array of Layers
	 */
	public final void addLayers(ILayer[] layers) {
		// With no existing layers, the caller's array is adopted directly, so later moveLayer or
		// clearLayers calls modify that same array.
		if (this.layers == null) {
			this.layers = layers;
		} else {
			ILayer[] newLayers = new ILayer[this.layers.length + layers.length];
			System.arraycopy(this.layers, 0, newLayers, 0, this.layers.length);
			System.arraycopy(layers, 0, newLayers, this.layers.length, layers.length);
			this.layers = null;
			this.layers = newLayers;
		}
	}

	/**
	 * Removes all map layers.
	 */
	public final void clearLayers() {
		// Empties the slots, then drops the array, so getLayerCount reports 0.
		if (layers != null)
			for (int i = 0; i < layers.length; i++) {
				// 释放内存
				if (layers[i] != null) {
					layers[i] = null;
				}
			}
		layers = null;
	}

	/**
	 * removes all selected features from the map
	 */
	public final void clearSelection() {
		// Requires featureSelection to be non-null, which only setFeatureSelection guarantees.
		featureSelection.removeAll();
	}

	/**
	 * deletes the specified layer from the Map.
	 * 
	 * @param layer
	 *            The layer to remove from the Map
	 */
	public final void deleteLayer(ILayer layer) {
		Vector<ILayer> vLayers;
		if (getLayerCount() == 0)
			return;
		// The copy into a Vector lets remove match by equals and drop only the first match. The
		// array is rebuilt only when a match was found, and deleting the last layer leaves an
		// empty array rather than null.
		vLayers = new Vector<ILayer>();
		for (int i = 0; i < layers.length; i++) {
			vLayers.addElement(layers[i]);
		}
		if (vLayers.remove(layer)) {
			layers = null;
			layers = new ILayer[vLayers.size()];
			vLayers.copyInto(layers);
		}
	}

	/**
	 * default map zoom level
	 */
	public final float getDefaultZoom() {
		return defaultZoom;
	}

	@Override
	public int getDicIndSizePerFile() {
		return dicIndSizePerFile;
	}

	@Override
	public int getDicSizePerFile() {
		return dicSizePerFile;
	}

	/**
	 * The distance units for the map.
	 */
	public final int getDistanceUnits() {
		return distanceUnits;
	}

	@Override
	public float getEagleSizeGene() {
		return eagleSizeGene;
	}

	@Override
	public float getEagleZoom() {
		return eagleZoom;
	}

	/**
	 * The selection set of features in the Map.
	 */
	public final ISet getFeatureSelection() {
		return featureSelection;
	}

	/**
	 * A copy of the full extent of the map.
	 */
	public final IEnvelope getFullExtent() {
		// The stored extent must implement IClone, or the cast throws.
		return fullExtent == null ? null : (IEnvelope)((IClone)fullExtent).Clone();
	}

	public int getLabelColor() {
		return labelColor;
	}

	/**
	 * Returns the Layer specified by index.
	 * 
	 * @param index
	 *            - The index of the desired Layer.
	 */
	public final ILayer getLayer(int index) {
		// There is no bounds check, so an index outside 0..getLayerCount()-1, or a null array,
		// throws.
		return layers[index];
	}

	/**
	 * The number of Layers in the Map.
	 */
	public final int getLayerCount() {
		return layers == null ? 0 : layers.length;
	}

	/**
	 * Returns the layers.
	 */
	public final ILayer[] getLayers() {
		// Returns the internal array itself, so changes through it change the map's layers.
		return layers;
	}

	/**
	 * Map scale.
	 */
	public final float getMapScale() {
		return mapScale;
	}

	/**
	 * the map measurement units.
	 */
	public final int getMapUnits() {
		return mapUnits;
	}

	/**
	 * The name of the Map.
	 */
	public final String getName() {
		return name;
	}

	public byte getStartZoomIndex() {
		return 0;
	}

	public float[] getZooms() {
		return null;
	}

	/**
	 * 初始化时设置全景范围
	 * @param fullEnvelope
	 */
	public void init(IEnvelope fullEnvelope) {
		// Stores a clone so later changes to the argument do not affect the map. A later load with
		// at least one grid overwrites it from the data header.
		fullExtent = (IEnvelope)((IClone)fullEnvelope).Clone();
	}

	/**
	 * 读取地图配置文件并加载图层
	 * @param fileName
	 */
	public final IEnvelope load(String fileName) {
		// Returns the envelope read from the file, or null when loading failed.
		return readMapFile(fileName, 0);
	}

	/**
	 * Gives the same result as load(String).
	 */
	public final IEnvelope load(String fileName, int ZoomCount) {
		return readMapFile(fileName, 0);
	}

	/**
	 * move layer to position topos in the container
	 * 
	 * @param layer
	 * @param topos
	 */
	public final void moveLayer(ILayer layer, int topos) {
		if (layers == null)
			return;
		int nLen = layers.length;
		int frompos = -1;
		// Finds the layer by identity (==), unlike deleteLayer, which matches by equals; an
		// unknown layer leaves the order unchanged.
		for(int i=0;i<layers.length;i++) {
			if(layers[i] == layer) {
				frompos = i;
				break;
			}
		}
		if(frompos == -1)
			return;
		
		if (frompos == topos)
			return;
		// Layers move forward by insertion before the target. For [A,B,C,D], moving D (from 3) to
		// 1 gives [A,D,B,C]. Moving A (from 0) to 3 gives [B,C,D,A], so a layer moved toward the
		// end lands at topos. topos must lie within the array.
		ILayer[] tmp = new ILayer[nLen];
		int i = 0;
		// Moving toward the front copies the prefix, places the moved layer at topos, then shifts
		// topos..frompos-1 one slot later before copying the rest unchanged.
		if (frompos > topos) {
			for (; i < topos; i++)
				tmp[i] = layers[i];
			tmp[i++] = layers[frompos];
			for (; i < frompos + 1; i++)
				tmp[i] = layers[i - 1];
			for (; i < nLen; i++) {
				tmp[i] = layers[i];
			}
		} else {
			// Moving toward the end copies the prefix, shifts frompos+1..topos one slot earlier,
			// places the moved layer at topos, then copies the tail unchanged.
			for (; i < frompos; i++)
				tmp[i] = layers[i];
			for (; i < topos; i++)
				tmp[i] = layers[i + 1];
			tmp[i++] = layers[frompos];
			for (; i < nLen; i++) {
				tmp[i] = layers[i];

			}
		}
		// Writes back into the existing array instead of replacing it, so any holder of
		// getLayers() sees the new order.
		for (int j = 0; j < nLen; j++)
			layers[j] = tmp[j];
	}

	public final void setDistanceUnits(int distanceUnits) {
		this.distanceUnits = distanceUnits;
	}

	/**
	 * The selection set of features in the Map.
	 */
	public final void setFeatureSelection(ISet featureSelection) {
		//关键点：可能释放其它集合中的对象
		if (this.featureSelection != null) {
			// The old set is emptied before being dropped. Passing the current set again therefore
			// empties it and then stores it empty.
			this.featureSelection.removeAll();
			this.featureSelection = null;
		}
		this.featureSelection = featureSelection;
	}

	/**
	 * Map scale.
	 */
	public final void setMapScale(float mapScale) {
		this.mapScale = mapScale;
	}

	/**
	 * the map measurement units.
	 */
	public final void setMapUnits(int mapUnits) {
		this.mapUnits = mapUnits;
	}

	/**
	 * The name of the Map.
	 */
	public final void setName(String name) {
		this.name = name;
	}
}
