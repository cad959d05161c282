/*
 * A business layer created lazily as a single instance. Each method passes its arguments unchanged
 * to the O2ODao from O2ODaoImpl.getO2ODaoImpl() and returns what the DAO returns. It adds no
 * checks, caching, retries or conversion, so nulls, empty lists and exceptions from the DAO reach
 * the caller as they are. Callers obtain the instance only through getO2OBizImpl, because the
 * constructor is private.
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

public class O2OBizImpl implements O2OBiz {
	private static O2OBizImpl bizImpl;
	/**
	 * The DAO is taken once, when the singleton is built. The field is public, so assigning
	 * another O2ODao sends every following call to it.
	 */
	public O2ODao o2oDao = O2ODaoImpl.getO2ODaoImpl();

	private O2OBizImpl() {
	}

	/**
	 * Builds the instance on the first call and returns the same one afterwards; there is no
	 * locking around the null check.
	 */
	public static O2OBizImpl getO2OBizImpl() {
		if (bizImpl == null) {
			bizImpl = new O2OBizImpl();
		}
		return bizImpl;
	}

	@Override
	public List<O2ORegion> getListO2ORegion() {
		return o2oDao.getListO2ORegion();
	}

	@Override
	public List<O2OCatgory> getListO2OCatgory() {
		return o2oDao.getListO2OCatgory();
	}

	@Override
	public List<O2OItem> getListO2OItem(int categoryId, int regionId, int shopId, int start, int limit) {
		// This overload takes a region and an explicit page size. The three-argument overload
		// below takes neither, and any paging size is left to the DAO.
		return o2oDao.getListO2OItem(categoryId, regionId, shopId, start, limit);
	}

	@Override
	public O2OItem getO2OItem(int itemId, int studentId) {
		return o2oDao.getO2OItem(itemId, studentId);
	}

	@Override
	public O2OItem getO2OItemAVG(int itemId) {
		return o2oDao.getO2OItemAVG(itemId);
	}

	@Override
	public List<O2OComment> getListO2OComment(int itemid, int start,
			int limit, int shopid) {
		// The parameter order here is item, start, limit, then shop; it is passed through in that
		// same order.
		return o2oDao.getListO2OComment(itemid, start, limit, shopid);
	}

	@Override
	public O2OComment addO2OComment(int couponId, String content, String title,
			float point, int shopId) {
		// The comment is tied to a coupon id rather than an order or item id, and the score is a
		// float passed as is.
		return o2oDao.addO2OComment(couponId, content, title, point, shopId);
	}

	@Override
	public List<O2OFavorite> getListO2OFavorite(int start, int limit) {
		return o2oDao.getListO2OFavorite(start, limit);
	}

	@Override
	public O2OFavorite deleteFavorite(int favoriteId) {
		return o2oDao.deleteFavorite(favoriteId);
	}

	@Override
	public O2OFavorite addFavorite(int itemId, int shopId) {
		return o2oDao.addFavorite(itemId, shopId);
	}

	@Override
	public O2OOrder addO2OOrder(int itemid, int iCount, int usageStatus) {
		return o2oDao.addO2OOrder(itemid, iCount, usageStatus);
	}

	@Override
	public O2OCoupon payOrder(String phoen, int orderId, float diamonds) {
		// Payment returns a coupon, the object O2OCoupon sends through a Parcel. The phone string
		// and diamond amount are handed to the DAO as they are.
		return o2oDao.payOrder(phoen, orderId, diamonds);
	}

	@Override
	public List<O2OOrder> getListO2OOrder(int start, int limit, int os) {
		return o2oDao.getListO2OOrder(start, limit, os);
	}

	@Override
	public O2OShops getO2OShops(int id) {
		return o2oDao.getO2OShops(id);
	}

	@Override
	public List<O2OShops> getListO2OShops(int categoryId, int start) {
		return o2oDao.getListO2OShops(categoryId, start);
	}

	@Override
	public List<O2OItem> getListO2OItem(int categoryId, int shopId, int start) {
		return o2oDao.getListO2OItem(categoryId, shopId, start);
	}

	@Override
	public List<O2OCoupon> getListO2oCoupon(int status, int start) {
		return o2oDao.getListO2oCoupon(status, start);
	}

	@Override
	public O2OComment getSingleComment(int orderId) {
		return o2oDao.getSingleComment(orderId);
	}

	@Override
	public List<O2OItem> getSearchO2OItem(String keyWords, int shopId,
			String col, String seq, int start, int limit) {
		// Column and sort-order strings go to the DAO unchecked, so any limit on their values must
		// come from the DAO.
		return o2oDao.getSearchO2OItem(keyWords, shopId, col, seq, start, limit);
	}
}
