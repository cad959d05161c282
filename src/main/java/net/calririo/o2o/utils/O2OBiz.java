/*
 * Business-level contract that the screens call for the local-service features: regions,
 * categories, items, comments, favourites, orders and payment, shops, coupons and search. Calls go
 * to the network, so each one blocks and belongs on a worker thread, with the result handed back
 * to the UI thread. Results are entities or lists of them. Only payOrder states its failure value,
 * which is null.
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
 * 本地服务 (O2O) 的业务接口, 供界面调用; 方法会访问网络, 须在后台线程调用.
 */
public interface O2OBiz {

	List<O2ORegion> getListO2ORegion();

	List<O2OCatgory> getListO2OCatgory();

	/**
	 * Five-argument item list; the three-argument getListO2OItem below is a separate method, so
	 * callers choose between them by argument count.
	 */
	List<O2OItem> getListO2OItem(int categoryId, int regionId, int shopId, int start, int limit);

	O2OItem getO2OItem(int itemId, int studentId);

	O2OItem getO2OItemAVG(int itemId);

	List<O2OComment> getListO2OComment(int itemid, int start, int limit, int shopid);

	O2OComment addO2OComment(int couponId, String content, String title, float point, int shopId);

	List<O2OFavorite> getListO2OFavorite(int start, int limit);

	O2OFavorite deleteFavorite(int favoriteId);

	O2OFavorite addFavorite(int itemId, int shopId);

	/**
	 * Returns the created order, which is then handed to payOrder by its id.
	 */
	O2OOrder addO2OOrder(int itemid, int iCount, int usageStatus);

	/**
	 * @return 支付后得到的券, 服务器拒绝时为 null
	 */
	O2OCoupon payOrder(String phoen, int orderId, float diamonds);

	List<O2OOrder> getListO2OOrder(int start, int limit, int os);

	O2OShops getO2OShops(int id);

	List<O2OShops> getListO2OShops(int categoryId, int start);

	/**
	 * Three-argument item list, distinct from the five-argument overload above.
	 */
	List<O2OItem> getListO2OItem(int categoryId, int shopId, int start);

	List<O2OCoupon> getListO2oCoupon(int status, int start);

	O2OComment getSingleComment(int orderId);

	List<O2OItem> getSearchO2OItem(String keyWords, int shopId, String col, String seq, int start, int limit);
}
