/*
 * Narrows the one listener held by CallbackBridge into the login, main and camera-info listener
 * types that the service sends replies to. Each getExisting method casts the stored listener on
 * first use and caches the result, and a failed cast yields null. setCallback replaces the
 * listener and drops all three cached views, so the next lookup casts the new one.
 */
package com.zentalix.yuanjian.family.service;

public class MsgBridge extends CallbackBridge<BaseCallback>{
	private LoginCallback myLoginCallback;
    private MainCallback myMainCallback;
    private CameraInfoCallback cameraInfoCallback;
    
    public LoginCallback getExistingLoginCallback(){
    	// A null cache, whether never filled or filled with null, makes every call cast again
    	// until one succeeds. For example, a lookup made before any listener is set leaves the
    	// cache null and retries the cast on the next call.
    	if (myLoginCallback == null) {
			myLoginCallback = getLoginCallback();
		}
    	return myLoginCallback;
    }
    
    public MainCallback getExistingMainCallback(){
		if (myMainCallback == null) {
			myMainCallback = getMainCallback();
		}
    	return myMainCallback;
    }
    
    public CameraInfoCallback getExistingCameraInfoCallback(){
    	if (cameraInfoCallback == null) {
    		cameraInfoCallback = getCameraInfoCallback();
    	}
    	return cameraInfoCallback;
    }
    private LoginCallback getLoginCallback(){
    	if (callback != null) {
    		LoginCallback mLoginCallback = null;
    		try{
    			// If the listener does not implement LoginCallback, the cast throws
    			// ClassCastException, which is caught, so the method returns null.
    			mLoginCallback = (LoginCallback) callback;
    		}catch(Exception ex){
    			
    		}
    		return mLoginCallback;
    	}
    	return null;
    }
    
    private MainCallback getMainCallback(){
    	if (callback != null) {
    		MainCallback mainCallback = null;
    		try{
    			mainCallback = (MainCallback) callback;
    		}catch(Exception ex){
    			
    		}
    		return mainCallback;
    	}
    	return null;
    }
    
    private CameraInfoCallback getCameraInfoCallback(){
    	if (callback != null) {
    		CameraInfoCallback mainCallback = null;
    		try{
    			mainCallback = (CameraInfoCallback) callback;
    		}catch(Exception ex){
    			
    		}
    		return mainCallback;
    	}
    	return null;
    	
    }
    @Override
    public void setCallback(BaseCallback callback) {
    	super.setCallback(callback);
    	
		// Without these resets, a lookup after the swap would still return the previous listener.
		myLoginCallback = null;
		myMainCallback = null;
		cameraInfoCallback = null;
    }
    
    @SuppressWarnings("unchecked")
	public <T extends BaseCallback> T getMyCallback(Class<T> type){
    	if (callback != null) {
    		return (T) callback;
    	}
    	return null;
    }
	
}
