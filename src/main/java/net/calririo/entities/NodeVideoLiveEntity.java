/*
 * Holds a live-video server address and its status flags, taken from the "query" object of a reply
 * whose "result" is 0. Each member is copied only when present and not JSON null. vid is never
 * filled by parsing and is set only through its setter.
 */
package net.calririo.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NodeVideoLiveEntity implements  Serializable{
	//视频id
	private String vid;
	//服务器ip
	private String ip;
	//服务器端口
	private int port;
	//是否开启直播
	private String islive;
	//是否有人在线
	private String isonline;
	
	public NodeVideoLiveEntity() {
	}

	/**
	 * Constructor
	 * 
	 * @param jsonObj
	 * @throws Exception
	 */
	public NodeVideoLiveEntity(JSONObject jsonObj) throws Exception {
		constructJson(jsonObj);
	}

	/**
	 * Constructor
	 * 
	 * @param jsonString
	 * @throws Exception
	 */
	public NodeVideoLiveEntity(String jsonString) throws Exception {
		constructJson(new JSONObject(jsonString));
	}
	
	/**
	 * A missing or non-numeric "result" is logged and leaves every field at its default, and a
	 * non-zero result leaves them untouched too. port stays 0 when absent, and the text flags stay
	 * null.
	 */
	private void constructJson(JSONObject jsonObj) {
		try {
			int result = jsonObj.getInt("result");
			if (result == 0) {
				// Throws when "query" is missing or not an object. The exception is caught below,
				// and nothing has been assigned yet at that point.
				JSONObject obj = jsonObj.getJSONObject("query");
				if (!obj.isNull("ip")) {
					ip = obj.getString("ip");
				}
				if (!obj.isNull("port")) {
					port = obj.getInt("port");
				}
				if (!obj.isNull("islive")) {
					islive = obj.getString("islive");
				}
				if (!obj.isNull("isonline")) {
					isonline = obj.getString("isonline");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public String getVid()
	{
		return vid;
	}

	public void setVid(String vid)
	{
		this.vid = vid;
	}

	public String getIp()
	{
		return ip;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public String getIslive()
	{
		return islive;
	}

	public void setIslive(String islive)
	{
		this.islive = islive;
	}

	public String getIsonline()
	{
		return isonline;
	}

	public void setIsonline(String isonline)
	{
		this.isonline = isonline;
	}

}
