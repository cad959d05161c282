/*
 * Holds a small record parsed from a JSON response; only json2Bean fills is, cid and cname, since
 * they have no setters.
 */
package net.calririo.o2o.entities;

import com.google.gson.Gson;

public class O2OVisited {
	private int is;
	private int cid;
	private String cname;
	private int store;

	/**
	 * Only a stored value of exactly 1 gives true; 0, 2 or -1 all give false.
	 */
	public boolean getIs() {
		boolean b = false;
		if (is == 1) {
			b = true;
		}
		return b;
	}

	public int getCid() {
		return cid;
	}

	public String getCname() {
		return cname;
	}

	public int getStore() {
		return store;
	}

	public void setStore(int store) {
		this.store = store;
	}

	public static O2OVisited json2Bean(String response) {
		// Gson sets the private fields by reflection, matching JSON keys to the field names, so
		// renaming a field breaks the mapping.
		return new Gson().fromJson(response, O2OVisited.class);
	}
}
