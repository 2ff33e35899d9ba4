/*
 * Frees loaded feature data from a DataProvider's grids so that memory use falls back under a
 * fixed limit. While active is false the thread waits on its own monitor, so it needs a notify on
 * this object to wake, and a pass only runs once active is true. A pass goes through the grids in
 * order and clears each loaded node's features. It also subtracts the node's length from the
 * provider's shared loaded-byte count, stops as soon as that count is below 1,000,000, requests
 * garbage collection and goes back to waiting.
 */
package cn.braverex.gridgis.geodatabase;

import cn.braverex.gridgis.indexing.IGridNode;

/**
 * 释放缓存数据的线程
 */
final class CacheClearThread extends Thread {
    /**
     * 是否处于执行状态
     */
    private boolean active;
    /**
     * Supplies the grids and per-grid scale ranges scanned here; the loaded-byte counter is static
     * on DataProvider.
     */
    private DataProvider provider;

    CacheClearThread(DataProvider provider) {
        super("DataProvider.clearupThread thread");
        this.provider = provider;
        setPriority(Thread.MAX_PRIORITY);
    }

    public void run() {
        while (true) {
            if (!active) {
                synchronized (this) {
                    try {
                        // Wakes on a notify or a spurious wakeup; the continue below re-checks
                        // active either way.
                        wait();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }
            }
            try {
                System.out.println("clearupThread is running");
                IGridNode[] nodes;
                byte i;
                int x;
                // Set by the inner loop when the threshold is reached, so the outer grid loop can
                // stop too.
                boolean s = false;
                for (i = 0; i < provider.grids.length; i++) {
                    // For grids whose minScales..maxScales range includes 0, only
                    // getOtherNodes(true) is scanned. For all other grids, every node is scanned.
                    if (0 >= provider.minScales[i] && 0 <= provider.maxScales[i]) {
                        nodes = provider.grids[i].getOtherNodes(true);
                    } else {
                        nodes = provider.grids[i].getNodes();
                    }
                    if (nodes != null) {
                        for (x = 0; x < nodes.length; x++) {
                            // Unloaded nodes are skipped so their length is never subtracted from
                            // the counter.
                            if (!nodes[x].getIsLoaded()) {
                                continue;
                            }
                            nodes[x].clearFeatures();
                            DataProvider.subtractLoadedBytes(nodes[x].getLength());
                            // 已加载数据量降到阈值以下时停止清理
                            if ((DataProvider.loadedBytes = DataProvider.getLoadedBytes()) < 1000000) {
                                s = true;
                                break;

                            }
                        }
                    }
                    if (s) {
                        break;
                    }

                }
                System.gc();
                // Reached only when the pass finishes without an exception; if one is thrown,
                // active stays true and the next loop iteration runs another pass.
                active = false;
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
