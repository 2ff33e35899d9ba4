/*
 * Adds a fixed length of 50 and width of 17 to the inherited ship data. Neither has a setter, so
 * every instance reports those values.
 */
package com.example.yimaencdemoforandroid40;

import cn.nornemex.msa.db.ais_ship_po;

/**
 * 海图页面上的一条船：AIS船舶信息加船长、船宽。
 * 0dH的回复不带尺寸，所以用海图默认的船舶尺寸（与YimaEncDemo.shipCenterAt相同：长50，宽17）。
 */
public class ShipItem extends ais_ship_po {
	private int shipLength = 50;
	private int shipWidth = 17;

	public int getShipLength() {
		return shipLength;
	}

	public int getShipWidth() {
		return shipWidth;
	}
}
