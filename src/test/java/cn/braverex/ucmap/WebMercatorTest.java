package cn.braverex.ucmap;

import static org.junit.Assert.assertEquals;

import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;
import cn.nornemex.msa.AppTestRunner;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Lon/lat to world pixels and back through the base map layer (natives of libUCMAP), on the world
 * of 256 x 2^18 pixels that OpenSourceMapLayer.init sets.
 */
@RunWith(AppTestRunner.class)
public class WebMercatorTest {
	@Test
	public void lonLatGoToWorldPixelsAndBack() throws Exception {
		new MapControl(null, 256, 256);
		OpenSourceMapLayer layer = new OpenSourceMapLayer("", 0, 1000, true, true);
		Field worldSize = OpenSourceMapLayer.class.getDeclaredField("worldSize");
		worldSize.setAccessible(true);
		worldSize.setFloat(layer, OpenSourceMapLayer.GMAP_PARAM * 256f);
		float w = OpenSourceMapLayer.GMAP_PARAM * 256f;

		Point origin = layer.fromLonLat(0, 0);
		assertEquals(w / 2, origin.getX(), 1e-3);
		assertEquals(w / 2, origin.getY(), 1e-3);
		Point edge = layer.fromLonLat(180, 85.0511287798);
		assertEquals(w, edge.getX(), 1e-3);
		assertEquals(w, edge.getY(), 1);

		Point shanghai = layer.fromLonLat(121.4737, 31.2304);
		assertEquals((121.4737 + 180) / 360 * w, shanghai.getX(), 1e-3);
		assertEquals(w / 2 + w / (2 * Math.PI) * Math.log(Math.tan(Math.PI / 4 + 31.2304 * Math.PI / 360)), shanghai.getY(), 1e-3);
		Point back = layer.toLonLat((int) Math.round(shanghai.getX()), (int) Math.round(shanghai.getY()));
		assertEquals(121.4737, back.getX(), 1e-5);
		assertEquals(31.2304, back.getY(), 1e-5);

		IPoint device = layer.fromMapPoint(new Point(121.4737, 31.2304), new Point());
		assertEquals(shanghai.getX(), device.getX(), 1e-3);
		assertEquals(shanghai.getY(), device.getY(), 1e-3);
	}
}
