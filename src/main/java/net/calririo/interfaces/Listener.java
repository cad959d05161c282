/*
 * Holds one process-wide callback for the private-status change and forwards events to it through
 * the singleton.
 */
package net.calririo.interfaces;

public class Listener {
	
	private static final Listener instance = new Listener();
	private static OnReturnGrownListener returnPrivateListener;
	
	private Listener() {}
	
	public static Listener getInstance() {
		return instance;
	}
	
	/**
	 * 返回是否为私乐园回调接口
	 */
	public void addReturnPrivateChangedListener(OnReturnGrownListener returnPrivateListener) {
		// The listener is static, so each registration replaces the previous one, and events
		// raised before any registration are dropped.
		Listener.returnPrivateListener = returnPrivateListener;
	}
	
	public void OnReturnPrivateListener(int ischeck,int position,Object object) {
		if (returnPrivateListener != null) {
			returnPrivateListener.OnReturnPrivateChanged(ischeck,position,object);
		}
	}

}
