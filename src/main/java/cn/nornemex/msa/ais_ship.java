/*
 * Models a simulated AIS ship whose MMSI, online state and company are all derived from its id, so
 * two ships with equal ids report equal values.
 */
package cn.nornemex.msa;

/**
 * 演示地图上的模拟AIS船：编号、船名、MMSI、所属公司、是否在线
 */
public class ais_ship {
	private int id;
	private String shipName;

	public ais_ship(int id, String shipName) {
		this.id = id;
		this.shipName = shipName;
	}

	public int getId() {
		return id;
	}

	public String getShipName() {
		return shipName;
	}

	/** 模拟的九位MMSI，由编号得出 */
	public String getMMSI() {
		// For example, id 25 gives 413000025.
		return String.valueOf(413000000 + id);
	}

	/** 每十条船中有一条离线 */
	public boolean isOnline() {
		return id % 10 != 0;
	}

	/** 船舶按编号轮流分到各演示公司 */
	public String getCompany() {
		return demoData.shipCompanys[id % demoData.shipCompanys.length];
	}
}
