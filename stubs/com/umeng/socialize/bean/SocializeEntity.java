// Stand-in for the Umeng social share SDK (com.umeng.socialize.bean.SocializeEntity): the share service entity a share result refers to.
package com.umeng.socialize.bean;

public class SocializeEntity {
	private final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}

	@Override
	public String toString() {
		return "SocializeEntity[" + descriptor + "]";
	}
}
