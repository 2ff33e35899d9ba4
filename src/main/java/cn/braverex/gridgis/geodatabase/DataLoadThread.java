/*
 * Background worker that reads feature records from the data file into grid index nodes. A caller
 * stores the query envelope and scale with setQuery, then wakes run() with setPending(true). run()
 * first picks grids whose scale range is near the scale and loads the nodes that cover the
 * envelope. While still pending, it then loads nodes returned by getOutGridsByLayerId for layer
 * ids 1 to 99. Each batch is sorted by file offset and decoded by loadNodes from a fresh
 * FileInputStream. Work stops when pending is cleared or the byte total kept in DataProvider
 * passes 2,000,000.
 */
package cn.braverex.gridgis.geodatabase;

import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IClone;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPoint;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.gridgis.indexing.IGridIndex;
import cn.braverex.gridgis.indexing.IGridNode;
import cn.braverex.gridgis.util.Converter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

final class DataLoadThread extends Thread {
	private DataProvider provider;
	private IEnvelope queryEnvelope;
	/**
	 * Scale denominator from setQuery; it is compared with each grid's minScales and maxScales
	 * entries.
	 */
	private float scale;
	/**
	 * Volatile because other threads write it through setPending while loadNodes and run poll it;
	 * it is the only signal that interrupts loading.
	 */
	private volatile boolean pending;
	DataLoadThread(DataProvider provider) {
		super("DataProvider.loadDataThread thread");
		this.provider = provider;
		this.setPriority(Thread.MIN_PRIORITY);
	}

	/**
	 * Reads node blocks in array order from one forward-only stream, so gn must be sorted by
	 * ascending offset. totalBytes holds the stream position, which is the end of the last block
	 * read. Skipped nodes leave it unchanged. Example: after the block at offset 100 with length
	 * 50, totalBytes is 150, so a next node at offset 400 skips 250 bytes.
	 */
	private void loadNodes(InputStream is, IGridIndex grid, IGridNode[] gn) {
		// Index k in this array is the layer slot passed to getFeatureCountByLayerId and
		// addFeature, while the value at k indexes header.layers.
		byte[] acceptLids = grid.getLayerIds();
		byte[] bs;
		int totalBytes = 0;
		try {
			int skipBytes;
			for (int i = 0; i < gn.length; i++) {
				if (gn[i].getIsLoaded()) {
					continue;
				}
				if (gn[i].getFeatureCount() == 0) {
					gn[i].setIsLoaded(true);
					continue;
				}
				skipBytes = gn[i].getOffset() - totalBytes;
				is.skip(skipBytes);
				bs = new byte[gn[i].getLength()];
				is.read(bs);
				byte attNum;
				byte partNum;
				// Read cursor inside the node block; each field advances it by exactly the bytes
				// it consumes.
				int m = 0;
				for (byte k = 0; k < acceptLids.length; k++) {
					DataProvider.LayerParameter lp = provider.header.layers[acceptLids[k]];
					attNum = lp.propertyFieldCount;
					// number of trailing id fields stored per feature
					if (lp.type == 3 || lp.type == 4 || lp.type == 12) {
						partNum = 3;
					} else if (lp.type == 5 || lp.type == 10) {
						partNum = 2;
					} else {
						partNum = 1;
					}
					for (short j = 0; j < gn[i].getFeatureCountByLayerId(k); j++) {
						int sidx = 0;
						// Only single-id layers start a record with a 4-byte binary sidx. Other
						// layers store sid, sidx and lsize as fixed-width text in the last partNum
						// fields. Example: with 10 fields and partNum 3, fields[7] is sid,
						// fields[8] is sidx and fields[9] is lsize.
						if (partNum == 1) {
							sidx = Converter.bytesToIntLittleEndian(bs, m);
							m += 4;
						}
						int multiGeoNum = Converter.bytesToIntLittleEndian(bs,
								m);
						m += 4;
						String sid = new String(bs, m, lp.fields[attNum
								- partNum].length, "UTF-8").trim();
						m += lp.fields[attNum - partNum].length;
						if (partNum > 1) {
							sidx = Integer.parseInt(new String(bs, m,
									lp.fields[attNum - partNum + 1].length,
									"UTF-8").trim());
							m += lp.fields[attNum - partNum + 1].length;
						}
						int lsize = 0;
						if (partNum > 2) {
							lsize = Integer.parseInt(new String(bs, m,
									lp.fields[attNum - partNum + 2].length,
									"UTF-8").trim());
							m += lp.fields[attNum - partNum + 2].length;
						}
						IGeometry geom = null;
						// Types 1, 8, 3 and 5 are decoded here. Any other type, including 4, 10
						// and 12, reads no coordinates and leaves geom null, but the feature is
						// still added.
						switch (lp.type) {
						case 1:
							geom = new Point();
							IPoint p = (IPoint) geom;
							p.setX(Converter.bytesToFloatLittleEndian(bs, m));
							if (p.getX() < 0) {
								System.out.println("-----");
							}
							m += 4;
							p.setY(Converter.bytesToFloatLittleEndian(bs, m));
							m += 4;
							break;
						case 8:
							// Multipoint layout: an envelope of four floats, a point count, then
							// one 8-byte x,y pair per point.
							IEnvelope env = new Envelope();
							env.setXMin(Converter.bytesToFloatLittleEndian(bs,
									m));
							m += 4;
							env.setYMin(Converter.bytesToFloatLittleEndian(bs,
									m));
							m += 4;
							env.setXMax(Converter.bytesToFloatLittleEndian(bs,
									m));
							m += 4;
							env.setYMax(Converter.bytesToFloatLittleEndian(bs,
									m));
							m += 4;
							int tnum = Converter.bytesToIntLittleEndian(bs, m);
							MultiPoint mp = new MultiPoint(tnum, env);
							geom = mp;
							m += 4;
							for (int nt = 0; nt < tnum; nt++) {
								p = new Point();
								p.setX(Converter.bytesToFloatLittleEndian(bs, m));
								m += 4;
								p.setY(Converter.bytesToFloatLittleEndian(bs, m));
								mp.setGeometry(nt, p);
								m += 4;
							}
							break;
						case 3:
							env = new Envelope();
							env.setXMin(Converter.bytesToFloatLittleEndian(bs,
									m));
							m += 4;
							env.setYMin(Converter.bytesToFloatLittleEndian(bs,
									m));
							m += 4;
							env.setXMax(Converter.bytesToFloatLittleEndian(bs,
									m));
							m += 4;
							env.setYMax(Converter.bytesToFloatLittleEndian(bs,
									m));
							m += 4;
							// Line layout: envelope, part count tnum, total point count nspart,
							// then tnum start indices. nspart is stored as a closing entry, so
							// part nt holds partIndex[nt+1] - partIndex[nt] points. Example:
							// starts 0 and 3 with nspart 7 give parts of 3 and 4 points.
							tnum = Converter.bytesToIntLittleEndian(bs, m);
							m += 4;
							int nspart = Converter.bytesToIntLittleEndian(bs, m);
							m += 4;
							int[] partIndex = new int[tnum + 1];
							for (int nt = 0; nt < tnum; nt++) {
								partIndex[nt] = Converter.bytesToIntLittleEndian(
										bs, m);
								m += 4;
							}
							partIndex[tnum] = nspart;
							MultiLineString mls = new MultiLineString(tnum,
									env);
							geom = mls;
							for (int nt = 0; nt < tnum; nt++) {
								LineString ls = new LineString(
										partIndex[nt + 1] - partIndex[nt], env);
								for (int ns = partIndex[nt], r = 0; ns < partIndex[nt + 1]; ns++, r++) {
									p = new Point();
									p.setX(Converter.bytesToFloatLittleEndian(
											bs, m));
									m += 4;
									p.setY(Converter.bytesToFloatLittleEndian(
											bs, m));
									ls.setPoint(r, p);
									m += 4;
								}
								mls.setGeometry(nt, ls);
							}
							// A single part is returned as its LineString, which keeps the feature
							// envelope it was built with.
							if (mls.getNumGeometries() == 1) {
								geom = mls.getGeometry(0);
							}
							break;
						case 5:
							env = new Envelope();
							env.setXMin(Converter.bytesToFloatLittleEndian(bs,
									m));
							m += 4;
							env.setYMin(Converter.bytesToFloatLittleEndian(bs,
									m));
							m += 4;
							env.setXMax(Converter.bytesToFloatLittleEndian(bs,
									m));
							m += 4;
							env.setYMax(Converter.bytesToFloatLittleEndian(bs,
									m));
							m += 4;
							tnum = Converter.bytesToIntLittleEndian(bs, m);
							m += 4;
							nspart = Converter.bytesToIntLittleEndian(bs, m);
							m += 4;
							partIndex = new int[tnum + 1];
							for (int nt = 0; nt < tnum; nt++) {
								partIndex[nt] = Converter.bytesToIntLittleEndian(
										bs, m);
								m += 4;
							}
							partIndex[tnum] = nspart;
							// Rings are read with the same part-index layout as line parts.
							LinearRing[] linears = new LinearRing[tnum];
							for (int nt = 0; nt < tnum; nt++) {
								LinearRing lr = new LinearRing(
										partIndex[nt + 1] - partIndex[nt], env);
								for (int ns = partIndex[nt], r = 0; ns < partIndex[nt + 1]; ns++, r++) {
									p = new Point();
									p.setX(Converter.bytesToFloatLittleEndian(
											bs, m));
									m += 4;
									p.setY(Converter.bytesToFloatLittleEndian(
											bs, m));
									m += 4;
									lr.setPoint(r, p);
								}
								linears[nt] = lr;
							}
							// With several rings, each ring that is not counter-clockwise starts a
							// new polygon, and each counter-clockwise ring counts as a hole of the
							// latest polygon. A lone ring is one polygon whatever its orientation.
							// Example: rings CW, CCW, CW give polyNum 2 and holeNum {1, 0}.
							int polyNum = 0;
							boolean[] isCCWs = new boolean[tnum];
							int[] holeNum = new int[tnum];
							if (tnum > 1) {
								for (int nt = 0; nt < tnum; nt++) {
									isCCWs[nt] = linears[nt].isCCW();
									if (!isCCWs[nt]) {
										polyNum++;
									} else {
										holeNum[polyNum - 1]++;
									}
								}
							} else {
								polyNum = 1;
							}

							// With one polygon and several rings, ring 0 is the shell and every
							// later ring becomes an interior ring.
							if (polyNum == 1) {
								Polygon poly;
								if (tnum > 1) {
									poly = new Polygon(linears[0], tnum - 1);
									for (int nt = 1; nt < tnum; nt++) {
										poly.setInteriorRing(nt - 1,
												linears[nt]);
									}
								} else {
									poly = new Polygon(linears[0]);
								}
								geom = poly;
							} else {
								MultiPolygon mpoly = new MultiPolygon(polyNum,
										env);
								// The shell's envelope is recalculated before it is used, rather
								// than keeping the feature-wide envelope it was built with.
								linears[0].recalcEnvelope();
								Polygon poly = new Polygon(linears[0],
										holeNum[0]);
								// The counts have already sized each polygon. polyNum is now
								// reused as the index of the polygon being filled, and
								// holeNum[polyNum] as its next free hole slot, so both restart at
								// zero.
								polyNum = holeNum[0] = 0;
								for (int nt = 1; nt < tnum; nt++) {
									if (!isCCWs[nt]) {
										mpoly.setGeometry(polyNum++, poly);
										linears[nt].recalcEnvelope();
										poly = new Polygon(linears[nt],
												holeNum[polyNum]);
										holeNum[polyNum] = 0;
									} else {
										poly.setInteriorRing(holeNum[polyNum]++,
												linears[nt]);
									}
								}
								mpoly.setGeometry(polyNum, poly);
								geom = mpoly;
							}
							break;
						default:
							break;
						}
						// Stored at layer slot k and position j within that layer.
						Feature feature = new Feature(geom, sid, sidx, lsize, multiGeoNum);
						gn[i].addFeature(feature, k, j);
					}
				}

				if (gn[i].getLength() != m) {
					System.out.println("!==");
				}
				totalBytes = gn[i].getOffset() + gn[i].getLength();
				gn[i].setIsLoaded(true);
				// The total is shared through DataProvider across all loads. Passing 2,000,000
				// bytes clears pending on provider.loader and ends this pass.
				if (DataProvider.addLoadedBytes(gn[i].getLength()) > 2000000) {
					provider.loader.setPending(false);
					is.close();
					return;
				}
				// Checked after every node so that cleared pending stops reading between blocks.
				if (!pending) {
					is.close();
					return;
				}
			}
			is.close();
		} catch (java.lang.OutOfMemoryError e1) {
			System.out
					.println("fillNodesThreaduse error:" + e1.toString());
			e1.printStackTrace();
		} catch (Exception e) {
			System.out.println("fillNodesThreaduse error:" + e.getMessage());
			e.printStackTrace();
		} finally {
			// Runs on every exit path, so the stream is also closed after an exception; errors
			// from this second close are ignored.
			try {
				is.close();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Keeps a clone, so later changes to the caller's envelope do not affect loading. The argument
	 * must implement IClone. run reads these fields only after being woken, so call this before
	 * setPending(true).
	 */
	public final void setQuery(IEnvelope envelope, float scaleDenominator) {
		if (queryEnvelope != null) {
			queryEnvelope = null;
		}
		queryEnvelope = (IEnvelope) ((IClone) envelope).Clone();
		scale = scaleDenominator;
	}

	public final void setPending(boolean pending) {
		// a true argument also wakes the waiting thread
		synchronized (this) {
			this.pending = pending;
			if (pending)
				this.notify();
		}
	}

	@Override
	public void run() {
		// Never returns; each pass blocks on this object's monitor until pending is true.
		for(;;) {
			while (true) {
				synchronized (this) {
					if (pending) {
						break;
					}
					try {
						this.wait();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Once the byte budget is spent, pending is cleared and the thread goes back to
			// waiting.
			if (DataProvider.getLoadedBytes() > 2000000) {
				provider.loader.setPending(false);
				continue;
			}
			// load the nodes covering the query envelope in every grid near the current scale
			byte k;
			for (k = 0; k < provider.grids.length; k++) {
				// A grid is skipped when maxScale <= 0.8 * scale or minScale >= 1.2 * scale;
				// at scale 1000 that means max <= 800 or min >= 1200.
				if ((!(provider.maxScales[k] > scale * 0.8 && provider.minScales[k] < scale * 1.2))) {
					continue;
				}
				IGridIndex grid = provider.grids[k];
				if (grid == null) {
					continue;
				}
				IGridNode[] gn = grid.recCoverGrids(queryEnvelope.getXMin(),
						queryEnvelope.getYMin(), queryEnvelope.getXMax(),
						queryEnvelope.getYMax());
				if (gn == null) {
					continue;
				}
				// Bubble sort by ascending offset, which the forward-only reading in loadNodes
				// requires.
				int count = gn.length;
				for (int i = 1; i <= count - 1; i++) {
					for (int j = count - 1; j >= i; j--) {
						if (gn[j].getOffset() < gn[j - 1].getOffset()) {
							IGridNode gTemp = gn[j];
							gn[j] = gn[j - 1];
							gn[j - 1] = gTemp;
						}
					}
				}

				// Each grid gets its own stream, because loadNodes always closes the stream it is
				// given.
				try {
					File file = new File(provider.dataSource);
					InputStream is = new FileInputStream(file);
					loadNodes(is, grid, gn);
				} catch (Exception e) {
					System.out.println("DataProvider.refreshNodes error"
							+ e.getMessage());
					e.printStackTrace();
				}
				if (!pending) {
					break;
				}
			}
			// Second phase: loads nodes by layer id after the covering nodes, only while still
			// pending.
			boolean finnish = true;
			if (pending) {
				// Tries layer ids 1 to 99 against grids whose strict scale range contains the
				// scale. This is narrower than the 20 percent margin used in the first phase.
				for (int nf = 1; nf < 100; nf++) {
					finnish = true;
					for (k = 0; k < provider.grids.length; k++) {
						if ((!(provider.minScales[k] < scale && provider.maxScales[k] > scale))) {
							continue;
						}
						IGridIndex grid = provider.grids[k];
						if (grid == null) {
							continue;
						}
						IGridNode[] gn = grid.getOutGridsByLayerId((byte) nf,
								false);
						if (gn == null) {
							continue;
						}
						int count = gn.length;
						for (int i = 1; i <= count - 1; i++) {
							for (int j = count - 1; j >= i; j--) {
								if (gn[j].getOffset() < gn[j - 1].getOffset()) {
									IGridNode gTemp = gn[j];
									gn[j] = gn[j - 1];
									gn[j - 1] = gTemp;
								}
							}
						}

						try {
							File file = new File(provider.dataSource);
							InputStream is = new FileInputStream(file);
							loadNodes(is, grid, gn);
						} catch (Exception e) {
							System.out.println("DataProvider.refreshNodes error"
									+ e.getMessage());
							e.printStackTrace();
						}
						// Reached only when some grid returned nodes for this layer id, which
						// moves the loop on to the next id. The first id for which no grid returns
						// nodes ends the phase.
						finnish = false;
						if (!pending) {
							break;
						}
					}
					if (!pending) {
						break;
					}
					// nothing left to load for this layer id: stop loading
					if (finnish) {
						setPending(false);
						break;
					}
				}
			}
		}
	}
};
