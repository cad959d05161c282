// Stand-in for the Easemob chat SDK (com.easemob): its server cannot be had, so the stand-in keeps
// accounts, conversations and messages itself in the process (see EMChatHub).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

/** The groups of the logged-in account, as last loaded from the hub. */
public class EMGroupManager {
	private static final EMGroupManager INSTANCE = new EMGroupManager();

	private List<EMGroup> groups = new ArrayList<EMGroup>();

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	/** The loaded groups (a copy); empty before loading or when nobody is logged in. */
	public synchronized List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(groups);
	}

	/** Loads the logged-in account's groups (none when nobody is logged in). */
	public void loadAllGroups() {
		List<EMGroup> loaded = EMChatHub.groupsOf(EMChatManager.getInstance().getCurrentUser());
		synchronized (this) {
			groups = loaded;
		}
	}

	/** Fetches the logged-in account's groups from the hub and keeps them as the loaded ones. */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		if (!EMChatManager.getInstance().isConnected()) {
			throw new EaseMobException("not connected to the chat server");
		}
		loadAllGroups();
		return getAllGroups();
	}
}
