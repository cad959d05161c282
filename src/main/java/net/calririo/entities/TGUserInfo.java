/*
 * Holds account and connection settings filled through setters, with isCanDoLogin requiring a
 * non-empty ip and port, and the getters trimming those two values.
 */
package net.calririo.entities;

/**
 * TG channel account info
 *
 */
public class TGUserInfo {
	private String etime;
	private String stime;
	private String tgaccount;
	private String tgpwd;
	private String ip;
	private String port;


	/**
	 * Whitespace-only values still pass, because no trimming happens before these checks.
	 */
	public boolean isCanDoLogin() {
		if(this.ip==null || "".equals(this.ip))
			return false;
		if(this.port==null || "".equals(this.port))
			return false;
		return true;
	}

	public String getIp() {
		// An empty ip is reported as null rather than "", so callers have a single missing value
		// to test for.
		if(this.ip==null || "".equals(this.ip))
			return null;

		return ip.trim();
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getPort() {
		return port.trim();
	}
	public void setPort(String port) {
		this.port = port;
	}
	
	public String getEtime() {
		return etime;
	}
	public void setEtime(String etime) {
		this.etime = etime;
	}
	public String getStime() {
		return stime;
	}
	public void setStime(String stime) {
		this.stime = stime;
	}
	public String getTgaccount() {
		return tgaccount;
	}
	public void setTgaccount(String tgaccount) {
		this.tgaccount = tgaccount;
	}
	public String getTgpwd() {
		return tgpwd;
	}
	public void setTgpwd(String tgpwd) {
		this.tgpwd = tgpwd;
	}
	
	@Override
	public String toString() {
		return "TGUserInfo [etime=" + etime + ", stime=" + stime + ", tgaccount=" + tgaccount + ", tgpwd=" + tgpwd
				+ ", ip=" + ip + ", port=" + port + "]";
	}
}
