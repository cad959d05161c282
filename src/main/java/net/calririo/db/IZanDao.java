/*
 * Declares saving and deleting a record's likes, keyed by record id.
 */
package net.calririo.db;

import java.util.List;

import net.calririo.entities.ZanEntity;

/** 成长记录点赞的读写。 */
public interface IZanDao {
	boolean saveZanList(String recordId, List<ZanEntity> list);

	boolean deleteZanListByRecordId(String recordId);
}
