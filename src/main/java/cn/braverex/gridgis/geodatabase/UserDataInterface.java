/*
 * Keeps a user's map features in two stores and draws them. The first store is an SQLite database
 * next to the dictionary file. In it, each table is one feature class, with a Java-serialized
 * geometry in its shape column and one text column per field; getInstance opens it and loads the
 * tables into featureClasses. The second store is a pair of binary files chosen by setDataSource.
 * init parses the main file's header, load reads each feature record into its header layer's
 * fClass and pulls non-name values from the attribute file, and save writes both files back in the
 * same layout. setDataSource and init must run before load or save.
 */
package cn.braverex.gridgis.geodatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IFillSymbol;
import cn.braverex.gridgis.display.ILineSymbol;
import cn.braverex.gridgis.display.IMarkerSymbol;
import cn.braverex.gridgis.display.ISymbol;
import cn.braverex.gridgis.geodatabase.DataProvider.FieldParameter;
import cn.braverex.gridgis.geodatabase.DataProvider.FileHeader;
import cn.braverex.gridgis.geodatabase.DataProvider.LayerParameter;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.ILineString;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.IPolygon;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPoint;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.gridgis.util.Converter;
import cn.braverex.gridgis.util.FileReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class UserDataInterface {
	private String dataSourcePath;
	private String otherAttributePath;
	/**
	 * DynamicFeatureClass objects that are backed by SQLite tables. addFeature, deleteFeature and
	 * getFeature reject any class that is not in this list.
	 */
	private Vector featureClasses = new Vector();
	private FileHeader fileHeader;
	/**
	 * The little-endian int read from bytes 4 to 7 of the main file. Feature records start at
	 * headerSize + 4, counting the 4 skipped bytes and this int itself.
	 */
	private int headerSize;
	/**
	 * The feature count stored in the last 4 header bytes. save recomputes it from the layer
	 * classes before writing it back.
	 */
	private int featureTotal;
	/**
	 * Holds headerSize - 4 bytes read by init. Its last 4 bytes are the old feature count, so save
	 * copies every byte except those and then appends the new count.
	 */
	private byte[] headerBytes;
	/**
	 * Read lazily by innerLoadOtherAttribute from otherAttributePath on the first call and reused
	 * by later calls.
	 */
	private byte[] otherAttributeBytes; // bytes of all properties except the names
	/**
	 * Opened once in the constructor and used for every SQLite read and write in this class.
	 */
	private SQLiteDatabase _db;
	/**
	 * Lazily created by getInstance, so the database is opened on the first call and shared by all
	 * later callers.
	 */
	private static UserDataInterface instance;

	private UserDataInterface() {
		// The database path is the dictionary path with its last three characters replaced by
		// "bin", so "world.dic" maps to "world.bin". The path must be at least three characters
		// long.
		String mapFilePath = DataProvider.getDataProvider().getDicPath();
		File shapeTableFile = new File(mapFilePath.substring(0, mapFilePath
				.length()
				- 3)
				+ "bin");
		// Creates the file if it is missing, so a first run starts with an empty database and no
		// feature classes.
		_db = SQLiteDatabase.openOrCreateDatabase(shapeTableFile, null);

		loadFeatureClasses();
	}

	private void loadFeatureClasses() {
		// Lists names from the SQLite schema table. Every name after the first row is then queried
		// as a feature table.
		String[] columns = { "name" };
		Cursor cursor = _db.query("sqlite_master", columns, null, null, null,
				null, null);
		Vector tableNames = new Vector();
		cursor.moveToNext(); // skip the first table
		while (cursor.moveToNext()) {
			tableNames.addElement(cursor.getString(0));
		}
		cursor.close();

		// A failure in one table is printed and skipped, and the remaining tables still load.
		for (int i = 0; i < tableNames.size(); i++) {
			try {
				// Column 0 is the rowid, used as the feature oid. Column 1 is the shape blob,
				// because addFeatureClass always creates shape as the first column. Columns 2 and
				// up are the user fields.
				columns = new String[] { "rowid", "*" };
				cursor = _db.query((String) tableNames.elementAt(i), columns,
						null, null, null, null, null);

				DynamicFeatureClass fClass = null;
				boolean firstRow = true;
				int nameIndex = -1;
				while (cursor.moveToNext()) {
					int columnCount = cursor.getColumnCount();
					// The class is built from the first row's column names. A table with no rows
					// therefore never gets a class.
					if (firstRow) {
						String[] fields = null;
						// With no columns after shape, fields stays null and the loop below does
						// not run, so the class is created with null fields.
						if (columnCount > 2)
							fields = new String[columnCount - 2];
						for (int j = 2; j < columnCount; j++) {
							fields[j - 2] = cursor.getColumnName(j);
							// nameIndex holds a cursor column index, not a field index. It is
							// compared against j in the value loop below. If no column is called
							// "name" (any case), it stays -1 and the feature name is null.
							nameIndex = fields[j - 2].equalsIgnoreCase("name") ? j
									: nameIndex;
						}
						fClass = new DynamicFeatureClass((String) tableNames
								.elementAt(i), fields, 0);
						firstRow = false;
					}

					// The shape bytes were written with ObjectOutputStream by addFeature or
					// updateFeature, so they are read back with readObject and cast to IGeometry.
					int oid = cursor.getInt(0);
					ByteArrayInputStream bais = new ByteArrayInputStream(
							cursor.getBlob(1));
					ObjectInputStream ois = new ObjectInputStream(bais);
					IGeometry shape = (IGeometry) ois.readObject();
					ois.close();
					bais.close();

					// values[j - 2] lines the values up with the fields array. A table with only
					// rowid and shape gives an empty array.
					String values[] = new String[columnCount - 2];
					String name = null;
					for (int j = 2; j < columnCount; j++) {
						if (j == nameIndex)
							name = cursor.getString(j);
						values[j - 2] = cursor.getString(j);
					}
					// The feature is rebuilt with its rowid as oid. deleteFeature and
					// updateFeature later use that oid to address the same row.
					Feature f = new Feature(shape, name, oid, 0, 0);
					f.setValues(values);
					fClass.addFeature(f);
				}
				// A table whose cursor returned no rows has no class. It is dropped here, so it no
				// longer appears on the next load.
				if (fClass == null) { // empty table
					_db.execSQL("drop table ["+tableNames.elementAt(i)+"]");
				}else{					
					featureClasses.addElement(fClass);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * Takes the float's IEEE 754 bit pattern and lays it out through intToBytes(…, false). The
	 * result is always low byte first, whatever flag is passed.
	 */
	private static final byte[] floatToBytes(float iValue, boolean bIsHighFirst) {
		int iValue_Temp = Float.floatToIntBits(iValue);
		return intToBytes(iValue_Temp, false);
	}


	/**
	 * Splits an int into 4 bytes. With false the order is low byte first, so 0x01020304 gives
	 * {04,03,02,01}. With true it is high byte first, giving {01,02,03,04}.
	 */
	private static final byte[] intToBytes(int iValue, boolean bIsHighFirst) {
		byte[] arrValue = new byte[4];

		if (bIsHighFirst == false) {
			for (int iLoop = 3; iLoop >= 0; iLoop--)
				arrValue[3 - iLoop] = (byte) ((iValue) >> (24 - ((iLoop) << 3)));
		} else {
			for (int iLoop = 0; iLoop < 4; iLoop++)
				arrValue[iLoop] = (byte) ((iValue) >> (24 - ((iLoop) << 3)));
		}

		return arrValue;
	}

	/**
	 * Lazy singleton. The first call opens the database and loads all tables, and later calls
	 * return that same object.
	 */
	public static UserDataInterface getInstance() {
		if (instance == null)
			instance = new UserDataInterface();

		return instance;
	}

	/**
	 * Stores a new feature as a database row and mirrors it into the in-memory class. It returns
	 * null when the class is not registered or the value count does not match the field count.
	 */
	public IFeature addFeature(DynamicFeatureClass fClass, IGeometry shape,
			String[] values) {
		IFeature feature = null;
		if (!featureClasses.contains(fClass))
			return feature;
		// When the class has fields, values must be non-null and the same length. When the class
		// has no fields, values is not checked.
		if (fClass.getFields() != null
				&& !(values != null && fClass.getFields().length == values.length))
			return feature;

		// The name stays empty unless the class reports a name field, in which case it is taken
		// from values at that index.
		String name = "";
		if (fClass.getNameIndex() != -1)
			name = values[fClass.getNameIndex()];
		// A temporary feature supplies the shape and the values by index for the insert. Its oid
		// of 0 is replaced once the row exists.
		IFeature tmpFeature = new Feature(shape, name, 0, 0, 0);
		tmpFeature.setValues(values);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// If serialization fails, the error is printed and the shape column gets whatever
			// bytes were written before the failure.
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(tmpFeature.getShape());
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Column names are the class's field names, matching the columns that addFeatureClass
		// created.
		ContentValues vs = new ContentValues();
		vs.put("shape", baos.toByteArray());
		for (int i = 0; fClass.getFields() != null && i < fClass.getFields().length; i++) {
			vs.put(fClass.getFields()[i], tmpFeature.getValue(i));
		}
		_db.insert(fClass.getName(), null, vs);
		// The new row's oid is taken as the table's largest rowid after the insert. The feature is
		// only built and added to the class when that query returns a row.
		String[] columns = new String[] { "max(rowid)" };
		Cursor cursor = _db.query(fClass.getName(), columns, null, null, null,
				null, null);

		if (cursor.moveToNext()) {
			int oid = cursor.getInt(0);
			feature = new Feature(shape, name, oid, 0, 0);
			feature.setValues(values);
			fClass.addFeature(feature);
		}
		cursor.close();

		return feature;
	}

	/**
	 * @param featureClassName
	 *            class name
	 * @param fields
	 *            not include shape field
	 * @return the existing class if the name is already used
	 */
	public DynamicFeatureClass addFeatureClass(String featureClassName,
			String[] fields) {
		// Names are matched without regard to case. A duplicate name returns the existing class,
		// and its fields argument is ignored.
		DynamicFeatureClass fClass = null;
		for (int i = 0; i < featureClasses.size(); i++) {
			if (((DynamicFeatureClass) featureClasses.elementAt(i)).getName().equalsIgnoreCase(featureClassName)) {
				fClass = (DynamicFeatureClass) featureClasses.elementAt(i);
				return fClass;
			}
		}

		// The class is registered before its table is created. If the SQL fails, it stays in
		// featureClasses.
		fClass = new DynamicFeatureClass(featureClassName, fields, 0);
		featureClasses.addElement(fClass);

		// Names are wrapped in brackets so spaces and reserved words work as SQLite identifiers.
		// For ("roads", {"name","width"}) the SQL is CREATE TABLE [roads] ([shape] BLOB, [name]
		// nvchar, [width] nvchar);
		String createTableSQL = "CREATE TABLE ["+featureClassName+"] ([shape] BLOB";
		if (fields != null) {
			for (int i = 0; i < fields.length; i++) {
				createTableSQL += ", [" + fields[i] + "] nvchar";
			}
		}
		createTableSQL += ");";

		_db.execSQL(createTableSQL);

		return fClass;
	}

	/**
	 * Returns false without changing anything when the class is not registered, or when a given
	 * feature's value count does not match the class's fields. Otherwise it removes the feature
	 * from memory and then deletes its row by oid.
	 */
	public boolean deleteFeature(DynamicFeatureClass fClass, IFeature feature) {
		if (!featureClasses.contains(fClass))
			return false;
		if (fClass.getFields() != null
				&& feature != null
				&& !(feature.getValues() != null && fClass
						.getFields().length == feature.getValues().length))
			return false;

		fClass.removeFeature(feature);

		// The oid is the SQLite rowid assigned in addFeature or loaded in loadFeatureClasses.
		String deleteSQL = String.format("delete from [%s] where rowid=%d",
				fClass.getName(), feature.getOid());
		_db.execSQL(deleteSQL);

		return true;
	}

	/**
	 * Draws all features, then, when labels are on, labels them in a second pass so every label is
	 * painted after every shape. The symbol arguments are cast to marker, line and fill symbols,
	 * so callers must pass those kinds.
	 */
	public void draw(IDisplay disp, boolean isLableEnable,
			ISymbol defaultMarkerSymbol, ISymbol defaultLineSymbol,
			ISymbol defaultAreaSymbol) {
		if (featureClasses == null)
			return;
		int fCount = featureClasses.size();
		for (int i = 0; i < fCount; i++) {
			DynamicFeatureClass fClass = (DynamicFeatureClass) featureClasses
					.elementAt(i);
			int k = fClass.getFeatureCount();
			for (int j = 0; j < k; j++) {
				IFeature pFeature = fClass.getFeature(j);

				IGeometry shape = pFeature.getShape();
				// Type codes 1/8 are drawn as points, 3/12 as lines and 5/10 as polygons. Any
				// other type is skipped.
				switch (shape.getGeometryType()) {
				case 1: // Point
				case 8: // MultiPoint
					disp.DrawPoint(shape, (IMarkerSymbol) defaultMarkerSymbol);
					break;
				case 3: // Polyline
				case 12: // MultiPolyline
					disp.DrawPolyline(shape, (ILineSymbol) defaultLineSymbol);
					break;
				case 5: // Polygon
				case 10:// Multipolygon
					disp.DrawPolygon(shape, (IFillSymbol) defaultAreaSymbol);
					break;
				}
			}
		}

		if (isLableEnable) {
			for (int i = 0; i < fCount; i++) {
				DynamicFeatureClass fClass = (DynamicFeatureClass) featureClasses
						.elementAt(i);
				int k = fClass.getFeatureCount();
				for (int j = 0; j < k; j++) {
					// Labels each feature with -1 as the second argument.
					disp.labelFeature(fClass.getFeature(j), -1);
				}
			}
		}
	}

	/**
	 * Appends the shape to baos in the record layout that load reads back. Ints and floats are low
	 * byte first, and coordinates are narrowed to float. On an exception, the bytes written so far
	 * stay in baos.
	 */
	public final void geometryToBytes(IGeometry shape, ByteArrayOutputStream baos) {
		try {
			// Multi types share a layout with their single types. load picks the layout by the
			// layer type, so type 12 is read as 3 and type 10 as 5.
			switch (shape.getGeometryType()) {
			case 8: //MultiPoint
				MultiPoint mp = (MultiPoint) shape;
				baos
						.write(floatToBytes((float) shape.getEnvelope()
								.getXMin(), false));
				baos
						.write(floatToBytes((float) shape.getEnvelope()
								.getYMin(), false));
				baos
						.write(floatToBytes((float) shape.getEnvelope()
								.getXMax(), false));
				baos
						.write(floatToBytes((float) shape.getEnvelope()
								.getYMax(), false));

				// MultiPoint record: envelope (4 floats), point count, then an x,y pair for each
				// point.
				baos.write(intToBytes(mp.getNumGeometries(), false));
				for (int i = 0; i < mp.getNumGeometries(); i++) {
					IPoint p = (IPoint) mp.getGeometry(i);
					baos.write(floatToBytes((float) p.getX(), false));
					baos.write(floatToBytes((float) p.getY(), false));
				}
				break;
			case 10: //MultiPolygon
				MultiPolygon mpl = (MultiPolygon) shape;
				baos
						.write(floatToBytes((float) shape.getEnvelope()
								.getXMin(), false));
				baos
						.write(floatToBytes((float) shape.getEnvelope()
								.getYMin(), false));
				baos
						.write(floatToBytes((float) shape.getEnvelope()
								.getXMax(), false));
				baos
						.write(floatToBytes((float) shape.getEnvelope()
								.getYMax(), false));

				// The part count covers every ring. For two polygons, the first with one hole, it
				// is 2 + 1 = 3.
				int partTotal = 0;
				partTotal = mpl.getNumGeometries();
				for (int i = 0; i < mpl.getNumGeometries(); i++) {
					partTotal += ((IPolygon) mpl.getGeometry(i))
							.getNumInteriorRing();
				}
				baos.write(intToBytes(partTotal, false));

				// Point total over all rings. For rings of 5, 4 and 6 points it is 15.
				int pointTotal = 0;
				for (int i = 0; i < mpl.getNumGeometries(); i++) {
					IPolygon gp = (IPolygon) mpl.getGeometry(i);
					pointTotal += ((LinearRing) gp.getExteriorRing())
							.getNumPoints();
					for (int j = 0; j < gp.getNumInteriorRing(); j++) {
						pointTotal += ((LinearRing) gp.getInteriorRing(j))
								.getNumPoints();
					}
				}
				baos.write(intToBytes(pointTotal, false));

				// Writes each ring's start index into the flat point list, exterior before its
				// holes. For rings of 5, 4 and 6 points this gives 0, 5, 9. load turns these
				// indexes back into ring lengths.
				int pointCount = 0;
				for (int i = 0; i < mpl.getNumGeometries(); i++) {
					baos.write(intToBytes(pointCount, false));
					IPolygon gp = (IPolygon) mpl.getGeometry(i);
					pointCount += ((LinearRing) gp.getExteriorRing())
							.getNumPoints();
					for (int j = 0; j < gp.getNumInteriorRing(); j++) {
						baos.write(intToBytes(pointCount, false));
						pointCount += ((LinearRing) gp.getInteriorRing(j))
								.getNumPoints();
					}
				}

				// Points follow in the same ring order as the start indexes above.
				for (int i = 0; i < mpl.getNumGeometries(); i++) {
					IPolygon gp = (IPolygon) mpl.getGeometry(i);

					LinearRing r = (LinearRing) gp.getExteriorRing();
					for (int j = 0; j < r.getNumPoints(); j++) {
						IPoint p = r.getPoint(j);
						baos.write(floatToBytes((float) p.getX(), false));
						baos.write(floatToBytes((float) p.getY(), false));
					}
					for (int j = 0; j < gp.getNumInteriorRing(); j++) {
						r = (LinearRing) gp.getInteriorRing(j);

						for (int k = 0; k < r.getNumPoints(); k++) {
							IPoint p = r.getPoint(k);
							baos.write(floatToBytes((float) p.getX(), false));
							baos.write(floatToBytes((float) p.getY(), false));
						}
					}
				}
				break;
			case 12: // MultiPolyline
				MultiLineString mpll = (MultiLineString) shape;
				baos
						.write(floatToBytes((float) shape.getEnvelope()
								.getXMin(), false));
				baos
						.write(floatToBytes((float) shape.getEnvelope()
								.getYMin(), false));
				baos
						.write(floatToBytes((float) shape.getEnvelope()
								.getXMax(), false));
				baos
						.write(floatToBytes((float) shape.getEnvelope()
								.getYMax(), false));

				// MultiPolyline record: envelope, line count, point total, each line's start
				// index, then all points. For lines of 3 and 4 points the indexes are 0 and 3.
				baos.write(intToBytes(mpll.getNumGeometries(), false));
				pointTotal = 0;
				for (int i = 0; i < mpll.getNumGeometries(); i++) {
					pointTotal += ((ILineString) mpll.getGeometry(i))
							.getNumPoints();
				}
				baos.write(intToBytes(pointTotal, false));

				pointCount = 0;
				for (int i = 0; i < mpll.getNumGeometries(); i++) {
					baos.write(intToBytes(pointCount, false));
					pointCount += ((ILineString) mpll.getGeometry(i))
							.getNumPoints();
				}

				for (int i = 0; i < mpll.getNumGeometries(); i++) {
					ILineString gp = (ILineString) mpll.getGeometry(i);
					for (int j = 0; j < gp.getNumPoints(); j++) {
						IPoint p = gp.getPoint(j);
						baos.write(floatToBytes((float) p.getX(), false));
						baos.write(floatToBytes((float) p.getY(), false));
					}
				}
				break;
			// A point record is just x and y, with no envelope or counts.
			case 1: // Point
				IPoint p = (IPoint) shape;
				baos.write(floatToBytes((float) p.getX(), false));
				baos.write(floatToBytes((float) p.getY(), false));
				break;
			case 3: // Polyline
				ILineString pll = (ILineString) shape;
				baos
						.write(floatToBytes((float) shape.getEnvelope()
								.getXMin(), false));
				baos
						.write(floatToBytes((float) shape.getEnvelope()
								.getYMin(), false));
				baos
						.write(floatToBytes((float) shape.getEnvelope()
								.getXMax(), false));
				baos
						.write(floatToBytes((float) shape.getEnvelope()
								.getYMax(), false));

				// A single polyline uses the multi layout with one part starting at index 0, so
				// load reads both kinds the same way.
				baos.write(intToBytes(1, false)); // suppose to be only one part
				baos.write(intToBytes(pll.getNumPoints(), false));
				baos.write(intToBytes(0, false)); // because only one part
				for (int j = 0; j < pll.getNumPoints(); j++) {
					p = pll.getPoint(j);
					baos.write(floatToBytes((float) p.getX(), false));
					baos.write(floatToBytes((float) p.getY(), false));
				}
				break;
			case 5: // Polygon
				IPolygon area = (IPolygon) shape;
				baos
						.write(floatToBytes((float) shape.getEnvelope()
								.getXMin(), false));
				baos
						.write(floatToBytes((float) shape.getEnvelope()
								.getYMin(), false));
				baos
						.write(floatToBytes((float) shape.getEnvelope()
								.getXMax(), false));
				baos
						.write(floatToBytes((float) shape.getEnvelope()
								.getYMax(), false));

				// Part count is the exterior ring plus each interior ring. A polygon with two
				// holes writes 3.
				baos.write(intToBytes(area.getNumInteriorRing() + 1, false));

				pointTotal = ((LinearRing) area.getExteriorRing())
						.getNumPoints();
				for (int i = 0; i < area.getNumInteriorRing(); i++) {
					pointTotal += ((LinearRing) area.getInteriorRing(i))
							.getNumPoints();
				}
				baos.write(intToBytes(pointTotal, false));

				// Start indexes begin at 0 for the exterior. For an exterior of 5 points and holes
				// of 4 and 4 points, they are 0, 5, 9.
				pointCount = 0;
				baos.write(intToBytes(pointCount, false));
				pointCount += ((LinearRing) area.getExteriorRing())
						.getNumPoints();
				for (int j = 0; j < area.getNumInteriorRing(); j++) {
					baos.write(intToBytes(pointCount, false));
					pointCount += ((LinearRing) area.getInteriorRing(j))
							.getNumPoints();
				}

				LinearRing r = (LinearRing) area.getExteriorRing();
				for (int j = 0; j < r.getNumPoints(); j++) {
					p = r.getPoint(j);
					baos.write(floatToBytes((float) p.getX(), false));
					baos.write(floatToBytes((float) p.getY(), false));
				}

				for (int j = 0; j < area.getNumInteriorRing(); j++) {
					r = (LinearRing) area.getInteriorRing(j);

					for (int k = 0; k < r.getNumPoints(); k++) {
						p = r.getPoint(k);
						baos.write(floatToBytes((float) p.getX(), false));
						baos.write(floatToBytes((float) p.getY(), false));
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public IFeature getFeature(DynamicFeatureClass fClass, int index) {

		// Returns null when the class is not registered or index is not below its feature count.
		return featureClasses.contains(fClass)
				&& fClass.getFeatureCount() > index ? fClass.getFeature(index)
				: null;
	}

	public DynamicFeatureClass getFeatureClass(int index) {
		// Throws ArrayIndexOutOfBoundsException for an index outside 0..getFeatureClassCount()-1.
		return (DynamicFeatureClass) featureClasses.elementAt(index);
	}

	public int getFeatureClassCount() {
		return featureClasses.size();
	}

	public FileHeader getFileHeader() {
		return fileHeader;
	}

	/**
	 * Parses the main file's header into fileHeader, headerSize, headerBytes and featureTotal.
	 * When the file is missing, fileHeader is left empty with nothing parsed, and featureTotal
	 * keeps its previous value.
	 */
	public void init() {
		FileInputStream shpIn = null;
		try {
			fileHeader = new FileHeader();
			File file = new File(dataSourcePath);
			if (!file.exists())
				return;

			// The first 4 bytes are skipped. save writes the int 1 there.
			shpIn = new FileInputStream(file);
			shpIn.skip(4L);
			byte[] blBI = new byte[4];
			shpIn.read(blBI);
			headerSize = Converter.bytesToIntLittleEndian(blBI, 0);
			// The header size counts its own 4 bytes, so this many bytes remain to read.
			headerBytes = new byte[headerSize - 4];
			shpIn.read(headerBytes);

			// Layout: 20-byte UTF-8 map name, unit byte, layer count byte, then extent as four
			// little-endian floats in the order xmin, ymin, xmax, ymax.
			int offset = 0;
			fileHeader.mapName = new String(headerBytes, offset, 20, "UTF-8")
					.trim();
			offset += 20;
			fileHeader.distanceUnit = headerBytes[offset++];
			fileHeader.layerCount = headerBytes[offset++];

			fileHeader.fullExtent = new Envelope();
			fileHeader.fullExtent.setXMin(Converter.bytesToFloatLittleEndian(headerBytes, offset));
			offset += 4;
			fileHeader.fullExtent.setYMin(Converter.bytesToFloatLittleEndian(headerBytes, offset));
			offset += 4;
			fileHeader.fullExtent.setXMax(Converter.bytesToFloatLittleEndian(headerBytes, offset));
			offset += 4;
			fileHeader.fullExtent.setYMax(Converter.bytesToFloatLittleEndian(headerBytes, offset));
			offset += 4;

			// Each layer takes 20 name bytes, a type byte, a field-count byte and a 2-byte length,
			// followed by 15 bytes per field: a 12-byte name, a type byte and a 2-byte length.
			// init does not set a layer's fClass, so it must be assigned before load or save.
			fileHeader.layers = new LayerParameter[fileHeader.layerCount];
			for (byte b = 0; b < fileHeader.layerCount; b++) {
				LayerParameter lp = new LayerParameter();
				lp.name = new String(headerBytes, offset, 20, "UTF-8").trim();
				offset += 20;
				lp.type = headerBytes[offset++];
				lp.propertyFieldCount = headerBytes[offset++];
				lp.propertyLength = Converter.bytesToShortLittleEndian(headerBytes, offset);
				offset += 2;
				lp.fields = new FieldParameter[lp.propertyFieldCount];
				for (byte b1 = 0; b1 < lp.propertyFieldCount; b1++) {
					FieldParameter fp = new FieldParameter();
					fp.name = new String(headerBytes, offset, 12, "UTF-8")
							.trim();
					offset += 12;
					fp.type = (char) headerBytes[offset++];
					fp.length = Converter.bytesToShortLittleEndian(headerBytes, offset);
					offset += 2;
					lp.fields[b1] = fp;
				}

				fileHeader.layers[b] = lp;
			}
			// The feature count is the last int in the header, at the offset left after all
			// layers.
			featureTotal = Converter.bytesToIntLittleEndian(headerBytes, offset);

			shpIn.close();

		} catch (Exception e) {
			System.out.println("UseDataInterface.init error" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (shpIn != null) {
				try {
					shpIn.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	/**
	 * Fills a file-loaded feature's non-name values from the attribute file, starting at the
	 * feature's stored byte offset. It returns null for a negative layer index, a null feature, or
	 * an offset of -1, which save writes for layers whose only field is the name.
	 */
	public String[] innerLoadOtherAttribute(byte layerIndex, IFeature f) {
		if (layerIndex < 0)
			return null;

		if (f == null || f.getOtherAttOffset() == -1)
			return null;

		LayerParameter layerParameter = fileHeader.layers[layerIndex];
		// Field 0 is the name, which is stored in the main file, so only the remaining fields are
		// read here.
		int fields = layerParameter.propertyFieldCount - 1;

		if (otherAttributeBytes == null) {
			otherAttributeBytes = FileReader.readAll(otherAttributePath);
		}

		int offset = f.getOtherAttOffset();

		String[] values = new String[fields];
		// fOffset shifts the index past the name field: value b uses the length of field b + 1.
		int fOffset = 1;
		for (byte b = 0; b < fields; b++) {
			if (layerParameter.fields[b].length < 0) {
				System.out.println(layerParameter.name);
				System.out.println(b);
				System.out.println(layerParameter.fields[b + fOffset].name);
			}
			try {
				// Each value is a fixed-width UTF-8 slice with its space padding trimmed. With an
				// offset of 100 and field lengths 10 and 8, the slices are bytes 100–109 and
				// 110–117.
				values[b] = new String(otherAttributeBytes, offset,
						layerParameter.fields[b + fOffset].length, "UTF-8")
						.trim();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The offset advances even when decoding failed, leaving that value null while later
			// values stay aligned.
			offset += layerParameter.fields[b + fOffset].length;
		}
		f.setValues(values);

		return values;
	}

	/**
	 * Reads every feature record from the main file into its layer's fClass. It needs init to have
	 * run, because it uses headerSize, featureTotal and fileHeader.layers.
	 */
	public void load() {
		int start;
		if (featureTotal == 0)
			return;

		// The whole file is read into memory. Records start at headerSize + 4.
		byte[] bytes = FileReader.readAll(dataSourcePath);

		// header readed
		start = headerSize + 4;

		Feature f;
		byte b;
		LayerParameter lp;
		// File features get sequential oids 0, 1, 2 across all layers in file order.
		int i = 0;

		for (int s = 0; s < featureTotal; s++) {
			// Each record starts with its layer index byte. That index picks the layer's name
			// width, geometry type and target class.
			b = bytes[start++];
			lp = fileHeader.layers[b];
			DynamicFeatureClass fClass = lp.fClass;

			// The record's byte offset into the attribute file, or -1 when there is nothing to
			// read there.
			int otherPropertyIndex = Converter.bytesToIntLittleEndian(bytes, start);
			start += 4;

			String name = "";
			try {
				name = new String(bytes, start, lp.fields[0].length, "UTF-8")
						.trim();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The name field always takes its full fixed width, whatever the trimmed text's
			// length.
			start += lp.fields[0].length;

			IGeometry shape = null;
			// The switch is on the layer type, not the geometry type. Layouts written for types 12
			// and 10 are read by cases 3 and 5.
			switch (lp.type) {
			case 8: // MultiPoint
				IEnvelope envelope = new Envelope();
				envelope.setXMin(Converter.bytesToFloatLittleEndian(bytes, start));
				start += 4;
				envelope.setYMin(Converter.bytesToFloatLittleEndian(bytes, start));
				start += 4;
				envelope.setXMax(Converter.bytesToFloatLittleEndian(bytes, start));
				start += 4;
				envelope.setYMax(Converter.bytesToFloatLittleEndian(bytes, start));
				start += 4;

				int pointsTotal = Converter.bytesToIntLittleEndian(bytes, start);
				start += 4;
				MultiPoint multiPoint = new MultiPoint(pointsTotal, envelope);
				shape = multiPoint;
				for (int j = 0; j < pointsTotal; j++) {
					Point p = new Point();
					p
							.setX(Converter.bytesToFloatLittleEndian(
									bytes, start));
					start += 4;
					p
							.setY(Converter.bytesToFloatLittleEndian(
									bytes, start));
					start += 4;
					multiPoint.setGeometry(j, p);
				}
				break;
			case 3: // Polyline
				envelope = new Envelope();
				envelope.setXMin(Converter.bytesToFloatLittleEndian(
						bytes, start));
				start += 4;
				envelope.setYMin(Converter.bytesToFloatLittleEndian(
						bytes, start));
				start += 4;
				envelope.setXMax(Converter.bytesToFloatLittleEndian(
						bytes, start));
				start += 4;
				envelope.setYMax(Converter.bytesToFloatLittleEndian(
						bytes, start));
				start += 4;

				int lineTotal = Converter.bytesToIntLittleEndian(bytes,
						start);
				start += 4;
				pointsTotal = Converter.bytesToIntLittleEndian(bytes, start);
				start += 4;
				// ends has one extra slot holding pointsTotal, so each line's length is ends[part
				// + 1] - ends[part]. For lineTotal 2, pointsTotal 7 and stored starts 0, 3, this
				// gives ends {0,3,7} and lines of 3 and 4 points.
				int[] ends = new int[lineTotal + 1];
				for (int j = 0; j < lineTotal; j++) {
					ends[j] = Converter.bytesToIntLittleEndian(bytes, start);
					start += 4;
				}
				ends[lineTotal] = pointsTotal;

				MultiLineString mpll = new MultiLineString(lineTotal, envelope);
				shape = mpll;
				for (int part = 0; part < lineTotal; part++) {
					LineString pll = new LineString(ends[part + 1] - ends[part], envelope);
					int k = 0;
					for (int j = ends[part]; j < ends[part + 1]; j++) {
						Point p = new Point();
						p.setX(Converter.bytesToFloatLittleEndian(bytes, start));
						start += 4;
						p.setY(Converter.bytesToFloatLittleEndian(bytes, start));
						pll.setPoint(k++, p);
						start += 4;
					}
					mpll.setGeometry(part, pll);
				}

				// check if it is maybe just a LineString not MultiLineString
				if (mpll.getNumGeometries() == 1) {
					// A one-part result is unwrapped to a plain LineString, which is what
					// geometryToBytes writes as a type 3 polyline.
					shape = mpll.getGeometry(0);
				}
				break;
			case 1: // Point
				Point p = new Point();
				p.setX(Converter.bytesToFloatLittleEndian(bytes, start));
				start += 4;
				p.setY(Converter.bytesToFloatLittleEndian(bytes, start));
				start += 4;

				shape = p;
				break;
			case 5: // Polygon
				envelope = new Envelope();
				envelope.setXMin(Converter.bytesToFloatLittleEndian(
						bytes, start));
				start += 4;
				envelope.setYMin(Converter.bytesToFloatLittleEndian(
						bytes, start));
				start += 4;
				envelope.setXMax(Converter.bytesToFloatLittleEndian(
						bytes, start));
				start += 4;
				envelope.setYMax(Converter.bytesToFloatLittleEndian(
						bytes, start));
				start += 4;

				int iAreaCount = Converter.bytesToIntLittleEndian(bytes,
						start);
				start += 4;
				int pnts = Converter.bytesToIntLittleEndian(bytes, start);
				start += 4;

				// The same start-index scheme as the polyline case, with pnts as the closing
				// sentinel, gives each ring's point count.
				int[] iAreaPointTotal = new int[iAreaCount + 1];
				for (int j = 0; j < iAreaCount; j++) {
					iAreaPointTotal[j] = Converter.bytesToIntLittleEndian(bytes, start);
					start += 4;
				}
				iAreaPointTotal[iAreaCount] = pnts;

				//build rings
				LinearRing[] rings = new LinearRing[iAreaCount];
				// Each ring is created with the whole shape's envelope.
				for (int j = 0; j < iAreaCount; j++) {
					LinearRing ring = new LinearRing(iAreaPointTotal[j + 1] - iAreaPointTotal[j], envelope);
					int k = 0;
					for (int l = iAreaPointTotal[j]; l < iAreaPointTotal[j + 1]; l++) {
						p = new Point();
						p.setX(Converter.bytesToFloatLittleEndian(bytes, start));
						start += 4;
						p.setY(Converter.bytesToFloatLittleEndian(bytes, start));
						ring.setPoint(k++, p);
						start += 4;
					}
					rings[j] = ring;
				}
				// rings that are not counter-clockwise start a new polygon
				int iExteriorRingCount = 0;
				// bClockwise holds the isCCW result as stored. false marks a new exterior ring,
				// and true counts as a hole of the latest exterior. Holes seen before any exterior
				// are not counted.
				boolean[] bClockwise = new boolean[iAreaCount];
				int[] iInteriorRingTotal = new int[iAreaCount];
				// Example: with orientations [false, true, false, true, true], iExteriorRingCount
				// becomes 2 and iInteriorRingTotal {1, 2}.
				if (iAreaCount > 1) {					
					for (int j = 0; j < iAreaCount; j++) {
						bClockwise[j] = rings[j].isCCW();
						if (bClockwise[j] == false) {                  
							iExteriorRingCount++;
						} else if (iExteriorRingCount > 0) {
							iInteriorRingTotal[iExteriorRingCount - 1] = iInteriorRingTotal[iExteriorRingCount - 1] + 1;
						}
					}
				} else {
					// A single ring is treated as an exterior whatever its orientation.
					iExteriorRingCount = 1;
				}

				// single or multiple polygon
				if (iExteriorRingCount == 1) {
					Polygon polygon;
					// single polygon
					if (iAreaCount > 1) {
						// With one exterior, ring 0 is used as the exterior and every later ring
						// as a hole, in file order.
						polygon = new Polygon(rings[0], iAreaCount - 1);
						for (int j = 1; j < iAreaCount; j++) {
							polygon.setInteriorRing(j - 1, rings[j]);
						}
					} else {//only one ring and it's an exterior ring
						polygon = new Polygon(rings[0]);
					}

					shape = polygon;
				} else { // multi polygon
					// set geometry
					MultiPolygon polygon = new MultiPolygon(iExteriorRingCount, envelope);

					// save polygon for the first time
					int iPolygonCount = 0;                    

					// The first ring always starts the first polygon. Its envelope is
					// recalculated, as is each later exterior's, before a polygon is built on it.
					rings[0].recalcEnvelope();
					Polygon tmpPolygon = new Polygon(rings[0], iInteriorRingTotal[iPolygonCount]);
					int iInteriorRingCount = 0;//The first ring is always taken as the exterior ring

					// Walks rings 1 onward. An exterior ring stores the current polygon and starts
					// the next, and a hole fills the current polygon's next interior slot. With
					// the example above this gives polygon 0 with one hole and polygon 1 with two.
					for (int k = 1; k < iAreaCount; k++) {                  
						if (bClockwise[k] == false) {              
							iInteriorRingCount = 0;
							// flush old polygon
							polygon.setGeometry(iPolygonCount, tmpPolygon);
							iPolygonCount++;
							// create new polygon
							rings[k].recalcEnvelope();
							tmpPolygon = new Polygon(rings[k], iInteriorRingTotal[iPolygonCount]);

						} else {
							tmpPolygon.setInteriorRing(iInteriorRingCount, rings[k]);
							iInteriorRingCount++;
						}
					}

					// flush old polygon
					polygon.setGeometry(iPolygonCount, tmpPolygon);
					shape = polygon;
				}
				break;
			}

			// The -1 and otherPropertyIndex arguments carry through to getOtherAttOffset, which
			// innerLoadOtherAttribute reads next.
			f = new Feature(shape, name, i++, -1, otherPropertyIndex);
			// Values are loaded right away for each feature, so the attribute file is read into
			// memory during the first record that has an offset.
			this.innerLoadOtherAttribute(b, f);
			fClass.addFeature(f);
		}
	}

	/**
	 * Runs innerLoadOtherAttribute on a separate thread but blocks until it finishes, polling
	 * every 500 ms. The result is the same as a direct call, with up to half a second of extra
	 * wait. If the wait is interrupted, it returns null.
	 */
	public String[] loadOtherAttribute(byte layerIndex, IFeature f) {
		OtherAttributeLoader loader = new OtherAttributeLoader(this);
		loader.dataInterface = this;
		loader.layerIndex = layerIndex;
		loader.feature = f;
		loader.start();

		try {
			// done is volatile and written after result, so once the loop sees true, the result
			// written by the thread is visible here.
			while (loader.done == false)
				Thread.sleep(500);

			return loader.result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public void removeFeatureClass(DynamicFeatureClass fClass) {
		// The table is dropped only when the class was registered, so an unknown class causes no
		// SQL.
		if (featureClasses.removeElement(fClass)) {
			_db.execSQL("drop table ["+fClass.getName()+"]");
		}
	}

	/**
	 * Returns false when building or writing either file failed.
	 */
	public boolean save() {
		// Rebuilds both files in memory first and writes them only after all records are encoded.
		// If the main file is written and the attribute file then fails, the method returns false
		// with the new main file already on disk.
		FileOutputStream fos = null;
		try {
			ByteArrayOutputStream baosShp = new ByteArrayOutputStream(); // bytes
																			// in
																			// file
			ByteArrayOutputStream baosOtherAtt = new ByteArrayOutputStream(); // all
																				// values
																				// except
																				// names

			baosShp.write(intToBytes(1, false));
			// Writes the stored header size unchanged, so the header layout must match what init
			// read.
			baosShp.write(intToBytes(headerSize, false));
			baosShp.write(headerBytes, 0, headerBytes.length - 4); // header

			// clearFilter runs on each class before its count is taken. The total and the write
			// loop below both use getFeatureCount.
			featureTotal = 0;
			for (int i = 0; i < fileHeader.layerCount; i++) {
				LayerParameter layer = fileHeader.layers[i];

				DynamicFeatureClass fClass = layer.fClass;
				fClass.clearFilter();
				featureTotal += fClass.getFeatureCount();
			}
			baosShp.write(intToBytes(featureTotal, false)); // total features

			// Running byte offset into the attribute file. It becomes each record's stored offset,
			// matching how innerLoadOtherAttribute walks the values.
			int otherOffset = 0;
			for (int i = 0; i < fileHeader.layerCount; i++) {
				DynamicFeatureClass fClass = fileHeader.layers[i].fClass;
				int featureCount = fClass.getFeatureCount();
				// Assumes the class's fields line up with the layer's fields, with field 0 being
				// the name. Value k uses the width of header field k + 1.
				int fieldCount = fClass.getFields().length - 1; // minus one for name value which stored in shape file
				for (int j = 0; j < featureCount; j++) {
					IFeature f = fClass.getFeature(j);
					// ByteArrayOutputStream.write(int) keeps only the low 8 bits, which matches
					// the single layer byte that load reads.
					baosShp.write(i); //layer index

					if (fieldCount <= 0) { // no fields except name. all attributes have been written to the shape file
						baosShp.write(intToBytes(-1, false)); // propety index equals -1
					} else {
						baosShp.write(intToBytes(otherOffset, false)); // otherOffset
					}

					String name = f.getName();
					byte[] utf8 = name.getBytes("UTF-8");
					// Names are cut to fit the fixed width. If the first byte, or the third byte
					// from the end, is a multi-byte UTF-8 byte, the character limit is width / 3,
					// since such characters often take 3 bytes.
					short fieldLen = fileHeader.layers[i].fields[0].length;
					int tmpLen = fieldLen;
					if (name.length() > 0 && utf8[0] < 0) // multi-byte UTF-8
					{
						tmpLen = fieldLen / 3;
					} else if (utf8.length > 3
							&& utf8[utf8.length - 3] < 0) {
						tmpLen = fieldLen / 3;
					}

					// Example: width 20 and a 10-character name of 3-byte characters (30 bytes)
					// give a limit of 6, so 18 bytes are written plus 2 pad spaces. A 25-character
					// ASCII name is cut to 20. A width of 0 skips all cutting and padding.
					if (name.length() > tmpLen && fieldLen > 0) {
						name = name.substring(0, tmpLen);
					}

					utf8 = name.getBytes("UTF-8");
					// Drops characters one at a time until the UTF-8 bytes fit. This covers mixed
					// strings that the /3 rule left too long.
					while (fieldLen > 0 && utf8.length > fieldLen) {
						name = name.substring(0, name.length() - 1);
						utf8 = name.getBytes("UTF-8");
					}
					baosShp.write(utf8);
					// Pads with spaces up to the full width, so every record has fixed-size fields
					// that load can step over.
					long placeholders = fieldLen - utf8.length;
					for (int k = 0; k < placeholders; k++)
						baosShp.write(' ');

					// other values
					for (int k = 0; k < fieldCount; k++) {
						// Values go to the attribute stream with the same cut-and-pad rules, each
						// taking exactly its field width.
						String v = f.getValue(k);
						utf8 = v.getBytes("UTF-8");
						fieldLen = fileHeader.layers[i].fields[k + 1].length;

						tmpLen = fieldLen;
						if (v.length() > 0 && utf8[0] < 0) // multi-byte UTF-8
						{
							tmpLen = fieldLen / 3;
						} else if (utf8.length > 3
								&& utf8[utf8.length - 3] < 0) {
							tmpLen = fieldLen / 3;
						}

						if (v.length() > tmpLen && fieldLen > 0) {
							v = v.substring(0, tmpLen);
						}

						utf8 = v.getBytes("UTF-8");
						while (fieldLen > 0 && utf8.length > fieldLen) {
							v = v.substring(0, v.length() - 1);
							utf8 = v.getBytes("UTF-8");
						}
						baosOtherAtt.write(utf8);
						placeholders = fieldLen - utf8.length;
						for (int l = 0; l < placeholders; l++)
							baosOtherAtt.write(' ');

						// Advances by the field width, not the encoded length, since padding
						// always fills the field.
						otherOffset = otherOffset + fieldLen;
					}

					// The geometry comes last in the record, after the layer byte, offset and
					// name, in the order load reads them.
					geometryToBytes(f.getShape(), baosShp); // next is geometry
				}
			}

			// write bytes to file
			File f = new File(dataSourcePath);
			// The existing file is deleted and recreated, so the new contents replace it
			// completely.
			if (f.exists())
				f.delete();
			f.createNewFile();
			fos = new FileOutputStream(f);
			fos.write(baosShp.toByteArray());
			baosShp.close();
			fos.close();

			// write bytes to file of other attributes
			f = new File(otherAttributePath);
			if (f.exists())
				f.delete();
			f.createNewFile();
			fos = new FileOutputStream(f);
			fos.write(baosOtherAtt.toByteArray());
			baosOtherAtt.close();
			fos.close();
			return true;
		} catch (Exception e) {
			System.out.println("UseDataInterface.save error" + e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	/**
	 * Sets both file paths. The attribute file path replaces the last three characters with "dat",
	 * so "city.map" pairs with "city.dat".
	 */
	public void setDataSource(String path) {
		dataSourcePath = path;
		otherAttributePath = path
				.substring(0, path.length() - 3) + "dat";
	}

	/**
	 * Writes the feature's current values, and its shape when bUpdateShape is set, to the row
	 * whose rowid equals its oid. The in-memory class is not touched, since the caller's feature
	 * object already holds the new data.
	 */
	public void updateFeature(DynamicFeatureClass fClass, IFeature oriFeature, boolean bUpdateShape) {
		ContentValues cv = new ContentValues();

		if (bUpdateShape) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(oriFeature.getShape());
				oos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			cv.put("shape", baos.toByteArray());
		}

		// Every field column is rewritten from the feature's values by index, so the values must
		// follow the class's field order.
		for (int i = 0; fClass.getFields() != null && i < fClass.getFields().length; i++) {
			cv.put(fClass.getFields()[i], oriFeature.getValue(i));
		}

		_db.update(fClass.getName(), cv, String.format("rowid=%d", oriFeature.getOid()), null);
	}


	/**
	 * Loads a feature's other attributes on its own thread, see loadOtherAttribute.
	 */
	static class OtherAttributeLoader extends Thread
	{
		UserDataInterface dataInterface;
		byte layerIndex;
		IFeature feature;
		/**
		 * Volatile so the polling thread in loadOtherAttribute sees the change without locking.
		 */
		volatile boolean done;
		String[] result;

		OtherAttributeLoader(UserDataInterface dataInterface)
		{
			this.dataInterface = dataInterface;
		}

		@Override
		public void run()
		{
			try
			{
				result = dataInterface.innerLoadOtherAttribute(layerIndex, feature);
			}
			finally
			{
				// Set in finally, so the waiting caller stops even when loading throws. In that
				// case result stays null.
				done = true;
			}
		}
	}
}
