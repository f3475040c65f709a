/*
 * Wraps a list of goodbean entries under GOODS; the list stays null until setGOODS is called.
 */
package com.renvora.deviceOrder.bean;

import java.util.List;

public class GoodsBean{

	private List<goodbean> GOODS = null;

	public void setGOODS(List<goodbean> GOODS) {
		this.GOODS = GOODS;
	}

	public List<goodbean> getGOODS() {
		return this.GOODS;
	}

}
