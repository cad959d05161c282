/*
 * Declares getting, saving and deleting one attachment entry, looked up by id.
 */
package net.calririo.db;

import net.calririo.entities.ExpandEntity;

/** 成长记录附件信息(图片、语音、视频)的读写。 */
public interface IExpandDao {
	ExpandEntity getExpandEntity(String id);

	boolean saveExpandEntity(ExpandEntity entity);

	boolean deleteExpandEntity(String id);
}
