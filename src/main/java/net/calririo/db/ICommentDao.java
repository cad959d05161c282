/*
 * Declares saving and deleting the comments of one growth record, keyed by record id.
 */
package net.calririo.db;

import java.util.List;

import net.calririo.entities.CommentEntity;

/** 成长记录评论的读写。 */
public interface ICommentDao {
	boolean saveCommentList(String recordID, List<CommentEntity> listComment);

	boolean deleteCommentListByRecordId(String recordID);
}
