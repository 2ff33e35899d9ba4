/*
 * Node of a quad tree over a layer's extent, numbered so that a node's code alone gives its
 * parent, its four children and its depth. Bounds are held as x-min, y-min, x-max, y-max, and
 * createChildren splits them into quarters keyed by the child codes. Each node carries the feature
 * row ids in its area, stored as little-endian bytes and decoded into ints on first request.
 */
package cn.braverex.gridgis.shapefile;

import cn.braverex.gridgis.util.Converter;

import java.util.Vector;

class QuadTreeNode {
    double[] bounds;
    int nodeCode;
    Vector entries;
    QuadTreeNode childNW;
    QuadTreeNode childNE;
    QuadTreeNode childSW;
    QuadTreeNode childSE;
    private int[] ids;
    private byte[] encodedIds;
    private byte depth;

    QuadTreeNode(int code, double[] bounds, byte[] encodedIds) {
        this.bounds = new double[4];
        this.nodeCode = code;
        // Keeps the caller's array itself, replacing the one just allocated.
        this.bounds = bounds;
        this.encodedIds = encodedIds;
        this.entries = new Vector();
        // Depth is floor(log4(3 × code + 1)): code 0 gives depth 0, code 2 gives log4 7 ≈ 1.40 so
        // depth 1, and code 6 gives log4 19 ≈ 2.12 so depth 2.
        this.depth = (byte) Math.floor(Math.log(this.nodeCode * 3 + 1) / Math.log(4));
    }

    public void setEncodedIds(byte[] encodedIds) {
        this.encodedIds = encodedIds;
    }

    public void setBounds(double[] bounds) {
        this.bounds = bounds;
    }

    public void setIds(int[] ids) {
        this.ids = ids;
    }

    public int[] getIds() {
        // Four bytes per id, so 12 bytes give 3 ids, and leftover bytes past a multiple of 4 are
        // ignored. Clearing encodedIds makes the decode happen once, and a later setEncodedIds
        // replaces the cached ids on the next call.
        if (this.encodedIds != null) {
            int idCount = encodedIds.length / 4;
            this.ids = new int[idCount];
            int offset = 0;
            for (int i = 0; i < idCount; ++i) {
                this.ids[i] = Converter.bytesToIntLittleEndian(encodedIds, offset);
                offset += 4;
            }

            this.encodedIds = null;
        }

        return this.ids;
    }

    public double[] getBounds() {
        return bounds;
    }

    public int getParentCode() {
        // Inverse of the child codes: code 7 = 4 × 1 + 3 has parent (7 − 1) / 4 = 1 under integer
        // division.
        return (int) ((nodeCode - 1) / 4);
    }

    public int getChildSWCode() {
        // Children of code n are 4n+1 to 4n+4 in SW, NW, NE, SE order, so code 1 has children 5 to
        // 8.
        return (nodeCode << 2) + 1;
    }

    public int getChildNWCode() {
        return (nodeCode << 2) + 2;
    }

    public int getChildNECode() {
        return (nodeCode << 2) + 3;
    }

    public int getChildSECode() {
        return (nodeCode << 2) + 4;
    }

    public byte getDepth() {
        return depth;
    }

    public QuadTreeNode getChildSW() {
        return this.childSW;
    }

    public QuadTreeNode getChildNW() {
        return this.childNW;
    }

    public QuadTreeNode getChildNE() {
        return this.childNE;
    }

    public QuadTreeNode getChildSE() {
        return this.childSE;
    }

    void createChildren() {
        int code;
        double[] bounds;

        // Each child takes one quarter, split at the midpoints: bounds [0,0,100,60] give SW
        // [0,0,50,30], NW [0,30,50,60], NE [50,30,100,60] and SE [50,0,100,30].
        code = getChildSWCode();
        bounds = new double[]{
                this.bounds[0],
                this.bounds[1],
                this.bounds[0] + (this.bounds[2] - this.bounds[0]) / 2,
                this.bounds[1] + (this.bounds[3] - this.bounds[1]) / 2
        };
        this.childSW = new QuadTreeNode(code, bounds, null);

        code = getChildNWCode();
        bounds = new double[]{
                this.bounds[0],
                this.bounds[1] + (this.bounds[3] - this.bounds[1]) / 2,
                this.bounds[0] + (this.bounds[2] - this.bounds[0]) / 2,
                this.bounds[3]
        };
        this.childNW = new QuadTreeNode(code, bounds, null);

        code = getChildNECode();
        bounds = new double[]{
                this.bounds[0] + (this.bounds[2] - this.bounds[0]) / 2,
                this.bounds[1] + (this.bounds[3] - this.bounds[1]) / 2,
                this.bounds[2],
                this.bounds[3]
        };
        this.childNE = new QuadTreeNode(code, bounds, null);

        code = getChildSECode();
        bounds = new double[]{
                this.bounds[0] + (this.bounds[2] - this.bounds[0]) / 2,
                this.bounds[1],
                this.bounds[2],
                this.bounds[1] + (this.bounds[3] - this.bounds[1]) / 2
        };
        this.childSE = new QuadTreeNode(code, bounds, null);
    }

    public String toString() {
        return String.format("%d", this.nodeCode);
    }
}
