/*
 * Declares storage of address-book groups per user uid and category flag. A single group is looked
 * up by adding the class cid, while saving and deleting cover the whole uid-and-flag set.
 */
package net.calririo.db;

import java.util.ArrayList;
import java.util.List;

import net.calririo.entities.AddressBookGroupEntity;

/** 通讯录分组(班级)的读写。 */
public interface IAddressBookGroupDao {
	ArrayList<AddressBookGroupEntity> getAddressBookGroupList(String uid, int flag);

	AddressBookGroupEntity getAddressBookGroupEntity(String uid, int cid, int flag);

	boolean saveAddressBookGroupList(String uid, List<AddressBookGroupEntity> listGroup, int flag);

	boolean deleteAddressBookGroupListByUid(String uid, int flag);
}
