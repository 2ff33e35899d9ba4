/*
 * Declares native methods that read layer parameters, fields and filtered features from an open
 * SQLite database, and that turn shape bytes into a geometry.
 */
package cn.braverex.gridgis.shapefile;

import android.database.sqlite.SQLiteDatabase;

import cn.braverex.gridgis.geometry.IGeometry;

class ShapeDatabase
{
    // Database operation
    native Object getLayerParams(SQLiteDatabase database);
    native Object getLayerFields(SQLiteDatabase database);
    native Object getLayerFeatures(SQLiteDatabase database, String table,
            String seltext,
            String filter);

    // Conversion
    native IGeometry bytesToGeometry0(byte[] bytes);
}
