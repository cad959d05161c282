// Stand-in for the Easemob chat SDK (com.easemob): its server cannot be had, so the stand-in keeps
// accounts, conversations and messages itself in the process (see com.easemob.chat.EMChatHub).
package com.easemob.exceptions;

/** Thrown by chat calls, e.g. reading a message attribute that was never set. */
public class EaseMobException extends Exception {
	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
