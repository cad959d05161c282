/*
 * Single-field holder; the ss text is stored and read back unchanged through the setter and the
 * getter.
 */
package net.calririo.entities;

/**
 * 本地缓存的敏感词, 由 FinalDb 保存; ss 为敏感词列表的 JSON 文本.
 */
public class Sensitive {

	private String ss;

	public String getSs() {
		return ss;
	}

	public void setSs(String ss) {
		this.ss = ss;
	}
}
