package com.zentalix.yuanjian.family.service;

/**
 * Holds one listener of type T; onError forwards to it when one is set, and is ignored otherwise.
 */
public abstract class CallbackBridge<T extends BaseCallback> {
	 protected T callback;
	
	 /**
	     * @param size 错误码
	     */
	    protected void onError(int size) {
	    	T current = callback;
	    	if (current != null) {
	    		current.onError(size);
	    	}
	    }
	   
	    public T getCallback() {
	        return callback;
	    }
	    public void setCallback(T callback) {
	        this.callback = callback;
	    }
}
