/*
 * Iterates the features of one layer that fall in a map extent. open asks the layer's quad tree
 * index for the ids held by every node meeting the extent. next then reads those rows from the
 * SQLite table in batches and turns each row into a LazyShapeFeature. loadNextBatch links the two,
 * replacing the cursor with one over the next slice of ids whenever the current cursor runs out.
 * Call open before next, which returns null until then; close releases the cursor, and the
 * iterator can be reopened for another table or extent.
 */
package cn.braverex.gridgis.shapefile;

import android.database.Cursor;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;

import java.util.Vector;

public class FeatureIterator {
    private ShapeStore manager;
    private String tableName;
    private Cursor cursor;
    /**
     * Candidate row ids gathered by open, consumed in order by loadNextBatch.
     */
    private Vector rowIds = new Vector();
    /**
     * Index in rowIds of the next id to put into a query; it equals rowIdCount once every id has
     * been queried.
     */
    private int position;
    private int rowIdCount;
    private String whereClause;
    /**
     * next depends on rowid being selected after every table column, so that it is the final
     * column of each row.
     */
    private String[] columns = new String[]{"*", "rowid"};
    /**
     * Cap on ids per IN list; 650 ids are read as batches of 300, 300 and 50.
     */
    private int batchSize = 300;
    private StringBuilder queryBuilder = new StringBuilder(1000);

    private boolean loadNextBatch() {
        int batchCount = 0;
        if (position != rowIdCount) {
            queryBuilder.setLength(0);
            queryBuilder.append("rowid in (");
            while (batchCount < batchSize) {
                queryBuilder.append(rowIds.get(position++));
                queryBuilder.append(",");
                batchCount++;
                if (position == rowIdCount) {
                    break;
                }
            }

            // Drops the comma left after the last id, so "rowid in (4,9," becomes "rowid in (4,9".
            queryBuilder.deleteCharAt(queryBuilder.length() - 1);
            queryBuilder.append(")");

            // The caller's filter narrows each batch with AND, so a batch may yield no rows and
            // next simply moves on to the following one.
            if (whereClause != null && !whereClause.equalsIgnoreCase("")) {
                queryBuilder.append(" AND ");
                queryBuilder.append(whereClause);
            }

            if (cursor != null) {
                cursor.close();
            }

            cursor = manager.database.query(tableName, columns,
                    queryBuilder.toString(),
                    null, null, null, null);

            return true;
        }

        // Reached only when every id is consumed, where batchCount is still 0, so this returns
        // false.
        return (batchCount != 0);
    }

    public void close() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    public IFeature next() {
        LazyShapeFeature f;
        if (cursor != null) {
            while (true) {
                if (cursor.moveToNext()) {
                    // Every column before the last six is an attribute value read as text; the
                    // last six are read as x-min, y-min, x-max, y-max, the shape blob and the
                    // rowid.
                    int nCol = cursor.getColumnCount() - 6;
                    String[] values = new String[nCol];
                    int i = 0;
                    for (; i < nCol; ++i) {
                        values[i] = cursor.getString(i);
                    }
                    float xMin = cursor.getFloat(i++);
                    float yMin = cursor.getFloat(i++);
                    float xMax = cursor.getFloat(i++);
                    float yMax = cursor.getFloat(i++);
                    byte[] shapeBytes = cursor.getBlob(i++);
                    int oid = cursor.getInt(i++);
                    // Envelope takes its values in x-min, x-max, y-min, y-max order, unlike the
                    // read order above.
                    IEnvelope extent = new Envelope(xMin, xMax, yMin, yMax, (byte) 0);
                    f = new LazyShapeFeature(null, null, oid, shapeBytes, extent);
                    f.setValues(values);
                    return f;
                }

                // The current batch is exhausted; an empty next batch just loops again, and a
                // false result ends iteration with null.
                if (!loadNextBatch()) {
                    return null;
                }
            }
        }

        return null;
    }

    public int open(String tableName, IEnvelope extent, String whereClause) {
        // These inputs return 0 before any state changes, so an earlier iteration and its cursor
        // stay in place; a table with no index also returns 0.
        if (tableName == null || tableName.equalsIgnoreCase("") || extent == null) {
            return 0;
        }

        this.manager = ShapeStore.getInstance();
        LayerIndex index = (LayerIndex) this.manager.layers.get(tableName);

        if (index != null) {
            QuadTreeNode node;
            double[] bounds = new double[]{extent.getXMin(), extent.getYMin(), extent.getXMax(), extent.getYMax()};
            Vector queryPool = new Vector();
            // Clears ids from any earlier open so repeated calls do not accumulate them.
            rowIds.clear();
            // find the nodes intersecting the bounds
            index.rootNode.queryNodes(index.rootNode, bounds, queryPool);
            int count = queryPool.size();
            for (int i = 0; i < count; ++i) {
                node = (QuadTreeNode) queryPool.get(i);
                int[] ids = node.getIds();
                if (ids != null) {
                    int idCount = ids.length;
                    for (int j = 0; j < idCount; j++) {
                        rowIds.add(ids[j]);
                    }
                }
            }

            position = 0;
            rowIdCount = rowIds.size();

            // Closed here because loadNextBatch does nothing when there are no ids; the cursor
            // then stays null and next returns null at once.
            close();

            this.tableName = tableName;
            this.whereClause = whereClause;

            loadNextBatch();

            // The count is of candidate ids from the index, taken before whereClause filtering.
            return rowIdCount;
        }

        return 0;
    }
}
