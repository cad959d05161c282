/*
 * Declares the local cache of growth records. Lists are read and saved per login user, school and
 * class, and saving takes a needclear flag. Single records are added, updated with a type, or
 * deleted per login user, and one call drops everything stored for a login user.
 */
package net.calririo.db;

import java.util.ArrayList;
import java.util.List;

import net.calririo.entities.GrowthRecordEntity;

/** 成长记录缓存(按登录用户、学校、班级)的读写。 */
public interface IGrowthRecordDao {
	ArrayList<GrowthRecordEntity> getGrowthRecordList(String loginuid, String schoolid, String classid);

	boolean saveGrowthRecordList(String loginuid, List<GrowthRecordEntity> growthRecordEntities, String scholid,
			String classid, boolean needclear);

	boolean addGrowthRecord(String loginuid, GrowthRecordEntity gr);

	boolean updateGrowthRecord(int type, String loginuid, GrowthRecordEntity gr);

	boolean deleteOneGrowthRecord(String loginuid, String recordId);

	boolean deleteGrowthRecordListByLoginuid(String loginuid);
}
