/*
 * Starts MsaServer once for the class, then runs OpenSourceMapLayer.localSearch, whose results
 * arrive later through a listener. The helper turns that callback into a blocking queue read with
 * a ten-second limit. The cases check the fields of a match, paging by start index, and a query
 * with no match.
 */
package cn.braverex.ucmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.nornemex.msa.AppTestRunner;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import msaserver.MsaServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The base map layer's local search, answered by the back-end stand-in through the server setting:
 * places whose name holds the query, four a page from start.
 */
@RunWith(AppTestRunner.class)
public class LocalSearchTest {
	@BeforeClass
	public static void server() throws IOException {
		MsaServer.start();
	}

	private static Vector search(String condition, int start) throws InterruptedException {
		OpenSourceMapLayer layer = new OpenSourceMapLayer("", 0, 1000, true, true);
		BlockingQueue<Vector> found = new LinkedBlockingQueue<Vector>();
		// The listener may run on another thread, so results pass through a thread-safe queue as a
		// copied Vector.
		layer.setLocalSearchListener(pois -> found.add(new Vector(pois)));
		// localSearch returns true when the request starts; the results only come through the
		// listener.
		assertTrue(layer.localSearch(condition, start));
		// poll returns null on timeout, which the next assertion reports as an unfinished search.
		Vector pois = found.poll(10, TimeUnit.SECONDS);
		assertTrue("the search finishes", pois != null);
		return pois;
	}

	@Test
	public void placesMatchingTheNameAreFound() throws Exception {
		Vector pois = search("海事局", 0);
		assertEquals(2, pois.size());
		OpenSourceMapLayer.POI wuhan = (OpenSourceMapLayer.POI) pois.get(0);
		assertEquals("武汉海事局", wuhan.title);
		assertEquals("沿江大道181号", wuhan.address);
		assertEquals("武汉", wuhan.city);
		assertEquals(30.585421f, wuhan.lat, 1e-5f);
		assertEquals(114.296311f, wuhan.lon, 1e-5f);
		assertEquals("027-82768000", wuhan.phoneNumbers.get(0));
		assertEquals("上海海事局", ((OpenSourceMapLayer.POI) pois.get(1)).title);

		// Start 1 skips the first of the two matches, which leaves only the second.
		pois = search("海事局", 1);
		assertEquals(1, pois.size());
		assertEquals("上海海事局", ((OpenSourceMapLayer.POI) pois.get(0)).title);
		assertEquals(0, search("灯塔", 0).size());
	}
}
