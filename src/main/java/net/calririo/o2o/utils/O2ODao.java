/*
 * Data-access contract one level below O2OBiz: each method stands for one server call and turns
 * its reply into entities. Parameter names and order differ from O2OBiz (pId, sId, cnt versus
 * itemid, iCount, usageStatus), so an implementation of O2OBiz has to map arguments instead of
 * forwarding them by position. After a call fails, getErrorMessage gives the server's message for
 * it.
 */
package net.calririo.o2o.utils;

import java.util.List;

import net.calririo.o2o.entities.O2OCatgory;
import net.calririo.o2o.entities.O2OComment;
import net.calririo.o2o.entities.O2OCoupon;
import net.calririo.o2o.entities.O2OFavorite;
import net.calririo.o2o.entities.O2OItem;
import net.calririo.o2o.entities.O2OOrder;
import net.calririo.o2o.entities.O2ORegion;
import net.calririo.o2o.entities.O2OShops;

/**
 * 本地服务 (O2O) 的数据访问接口: 每个方法对应服务器的一个 Api_7xx 接口.
 */
public interface O2ODao {

	/**
	 * @return 最近一次失败时服务器给出的 message, 没有则为 null
	 */
	String getErrorMessage();

	List<O2ORegion> getListO2ORegion();

	List<O2OCatgory> getListO2OCatgory();

	/**
	 * Five-argument item list; the three-argument getListO2OItem below is a different query.
	 */
	List<O2OItem> getListO2OItem(int cid, int tid, int type, int page, int pcount);

	O2OItem getO2OItem(int pId, int sId);

	O2OItem getO2OItemAVG(int pId);

	List<O2OComment> getListO2OComment(int pId, int commentFlag, int length, int start);

	O2OComment addO2OComment(int commentType, String comOrItemId, String content, float score, int oIdFlag);

	List<O2OFavorite> getListO2OFavorite(int length, int start);

	O2OFavorite addFavorite(int pId, int sId);

	O2OFavorite deleteFavorite(int pId);

	O2OOrder addO2OOrder(int pId, int sId, int cnt);

	/**
	 * Here the order id is a String, while O2OBiz.payOrder takes it as an int.
	 */
	O2OCoupon payOrder(String orderId, int type, float realPaid);

	List<O2OOrder> getListO2OOrder(int type, int length, int start);

	List<O2OShops> getListO2OShops(int pId, int sId);

	O2OShops getO2OShops(int sId);

	List<O2OCoupon> getListO2oCoupon(int length, int start);

	/**
	 * Three-argument overload, chosen by argument count rather than by name.
	 */
	List<O2OItem> getListO2OItem(int sId, int length, int start);

	O2OComment getSingleComment(int oId);

	List<O2OItem> getSearchO2OItem(String keywork, int cityId, String lat, String lng, int length, int start);
}
