/*
 * Declares lookups of region rows by parent id or by own id, both returning lists, and saving one
 * region.
 */
package net.calririo.db;

import java.util.ArrayList;

import net.calririo.entities.Join_CAddressEntity;

/** 地区表(省、市、区)的读写。 */
public interface ICAddressDao {
	/** 上级 id 为 cid 的全部地区。 */
	ArrayList<Join_CAddressEntity> getAddressList(String cid);

	/** id 为 cid 的地区。 */
	ArrayList<Join_CAddressEntity> getAddress(String cid);

	void saveCaddress(Join_CAddressEntity mCAddressEntity);
}
