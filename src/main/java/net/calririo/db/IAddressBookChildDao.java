/*
 * Declares storage of address-book members keyed by user uid, class cid and category flag; load,
 * save and delete share that key, and a search overload takes a name instead of the class.
 */
package net.calririo.db;

import java.util.ArrayList;
import java.util.List;

import net.calririo.entities.AddressBookEntity;

/** 通讯录成员(按登录用户、班级、类别 flag 存放)的读写。 */
public interface IAddressBookChildDao {
	ArrayList<AddressBookEntity> getAddressBookChildList(String uid, int cid, int flag);

	boolean saveAddressBookChildList(String uid, int cid, List<AddressBookEntity> listChild, int flag);

	boolean deleteAddressBookChildListByGroupIdUid(String uid, int cid, int flag);

	/** 按名字搜索成员。 */
	ArrayList<AddressBookEntity> getAddressBookChildList(String uid, String searchName, int flag);
}
