// Stand-in for the Easemob chat SDK (com.easemob): its server cannot be had, so the stand-in keeps
// accounts, conversations and messages itself in the process (see com.easemob.chat.EMChatHub).
package com.easemob;

/**
 * Told when the chat connection comes up (login) or goes down; error -1014 means the account
 * logged in on another device (see EMChatHub.loginElsewhere).
 */
public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
