/*
 * Region record holding the numeric id and display name that the region-list reply is mapped onto.
 */
package net.calririo.o2o.entities;

/**
 * 区域 (Api_701): id, name.
 */
public class O2ORegion {

	private int regionId;
	private String regionName;

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
}
