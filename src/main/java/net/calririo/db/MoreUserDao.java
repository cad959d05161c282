/*
 * Declares listing saved accounts, saving one account and deleting one by name.
 */
package net.calririo.db;

import java.util.ArrayList;

import net.calririo.entities.MoreUser;

/** 登录过的账号列表(登录页的历史账号)。 */
public interface MoreUserDao {
	ArrayList<MoreUser> getUerList();

	/** 保存账号；同名账号先删除再插入。 */
	void saveUser(MoreUser user);

	void delUser(String name);
}
