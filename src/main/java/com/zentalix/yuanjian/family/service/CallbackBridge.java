package com.zentalix.yuanjian.family.service;

/**
 * Holds one listener of type T; onError forwards to it, so a callback must be set before any error
 * arrives.
 */
public abstract class CallbackBridge<T extends BaseCallback> {
	 protected T callback;
	
	 /**
	     * @param size 错误码
	     */
	    protected void onError(int size) {
	    	callback.onError(size);
	    }
	   
	    public T getCallback() {
	        return callback;
	    }
	    public void setCallback(T callback) {
	        this.callback = callback;
	    }
}
