/*
 * Holds the server endpoint, the credentials, a node id and the SDK message callback for one
 * login; every field is null or 0 until set.
 */
package com.zentalix.yuanjian.family.Utils.req;

import com.zentalix.yuanjian.family.Utils.TGClientSDK;

/**
 * 登录请求：服务器地址、账号、密码、节点和接收应答的消息回调
 */
public class LoginRequest extends BaseRequest
{
	private String serverIP;
	/**
	 * A short keeps the port's 16 bits as a signed value: port 40000 reads back as -25536, and
	 * getServerPort() & 0xFFFF gives 40000 again.
	 */
	private short serverPort;
	private String user;
	private String pwd;
	private long nodeID;
	private TGClientSDK.MsgCallBack callback;
	private int loginType;

	public String getServerIP() { return serverIP; }
	public void setServerIP(String serverIP) { this.serverIP = serverIP; }
	public short getServerPort() { return serverPort; }
	public void setServerPort(short serverPort) { this.serverPort = serverPort; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	public String getPwd() { return pwd; }
	public void setPwd(String pwd) { this.pwd = pwd; }
	public long getNodeID() { return nodeID; }
	public void setNodeID(long nodeID) { this.nodeID = nodeID; }
	public TGClientSDK.MsgCallBack getCallback() { return callback; }
	public void setCallback(TGClientSDK.MsgCallBack callback) { this.callback = callback; }
	public int getLoginType() { return loginType; }
	public void setLoginType(int loginType) { this.loginType = loginType; }
}
