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
		Listener.returnPrivateListener = returnPrivateListener;
	}
	
	/**
	 * Clears the callback only while it is still this screen's, so a screen destroyed after the
	 * next one resumed leaves that one registered.
	 */
	public void removeReturnPrivateChangedListener(OnReturnGrownListener returnPrivateListener) {
		if (Listener.returnPrivateListener == returnPrivateListener) {
			Listener.returnPrivateListener = null;
		}
	}
	
	public void OnReturnPrivateListener(int ischeck,int position,Object object) {
		if (returnPrivateListener != null) {
			returnPrivateListener.OnReturnPrivateChanged(ischeck,position,object);
		}
	}

}
