/*
 * Declares reading all users or one user by uid and ptype, and saving a list or one user.
 */
package net.calririo.db;

import java.util.ArrayList;
import java.util.List;

import net.calririo.entities.UserEntity;

/** 用户表的读写。 */
public interface IUserDao {
	ArrayList<UserEntity> getUserEntityList();

	UserEntity getUserEntityByUidPtype(String uid, String ptype);

	boolean saveUserEntityList(List<UserEntity> list);

	boolean addUserEntity(UserEntity userEntity);
}
