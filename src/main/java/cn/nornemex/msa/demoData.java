/*
 * Builds, once when the class loads, a list of evenly interpolated route points, and hands out
 * indices into it for simulated ships. It also maps layer names to feature-type names.
 */
package cn.nornemex.msa;

import java.util.Random;

/**
 * 演示数据：模拟船舶沿长江武汉段航行的航线点（"经度 纬度"）、船舶公司和图层类型名称
 */
public class demoData {
	/** 演示船舶所属公司 */
	public static final String[] shipCompanys = { "长江航运公司", "江汉轮船公司", "武汉港航公司", "荆江船务公司", "其他公司" };

	/** 航线转折点：沌口、武汉港、青山、阳逻一带的江面 */
	private static final double[][] WAYPOINTS = { { 114.258913, 30.511991 }, { 114.283500, 30.552000 },
			{ 114.309623, 30.582059 }, { 114.345000, 30.618000 }, { 114.385002, 30.649852 },
			{ 114.460000, 30.661000 }, { 114.542707, 30.666551 } };

	/** 每段航线插入的点数 */
	private static final int STEPS = 40;

	/**
	 * Six segments of 40 steps each, plus the final point, give 241 points.
	 */
	private static final String[] points = new String[(WAYPOINTS.length - 1) * STEPS + 1];

	private static final Random random = new Random();

	static {
		for (int i = 0; i < points.length; i++) {
			// The min keeps the last index, 240, in segment 5 with t = 1, so it lands exactly on
			// the final waypoint instead of reading past the array.
			int seg = Math.min(i / STEPS, WAYPOINTS.length - 2);
			double t = (i - seg * STEPS) / (double) STEPS;
			double x = WAYPOINTS[seg][0] + (WAYPOINTS[seg + 1][0] - WAYPOINTS[seg][0]) * t;
			double y = WAYPOINTS[seg][1] + (WAYPOINTS[seg + 1][1] - WAYPOINTS[seg][1]) * t;
			// Rounds each coordinate to six decimals and joins longitude and latitude with a
			// single space.
			points[i] = Math.round(x * 1e6) / 1e6 + " " + Math.round(y * 1e6) / 1e6;
		}
	}

	/** 航线上第index个点，格式"经度 纬度" */
	public static String getPoint(int index) {
		return points[index];
	}

	/** 随机航线点序号，从1开始，使前一点总是存在 */
	public static int getRandomPointIndex() {
		// nextInt(240) gives 0 to 239, so the result is 1 to 240.
		return 1 + random.nextInt(points.length - 1);
	}

	/** 下一个航线点序号，到终点后回到第1点 */
	public static int getNextPointIndex(int index) {
		return index + 1 < points.length ? index + 1 : 1;
	}

	/** S-57图层名对应的地理要素类型名称 */
	public static String getGeoTypeName(String layerName) {
		String name = layerName == null ? "" : layerName.toLowerCase();
		String[][] types = { { "soundg", "水深点" }, { "depare", "水深区" }, { "depcnt", "等深线" },
				{ "lndare", "陆地" }, { "coalne", "岸线" }, { "bridge", "桥梁" }, { "boy", "浮标" },
				{ "bcn", "立标" }, { "lights", "灯标" }, { "fairwy", "航道" } };
		for (String[] type : types) {
			// The first substring match in table order wins; a name that matches nothing,
			// including null, is returned unchanged.
			if (name.contains(type[0]))
				return type[1];
		}
		return layerName;
	}
}
