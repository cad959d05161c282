/*
 * Maps each O2ODao call onto one HTTP POST and turns the JSON reply into entity objects. Every
 * method builds a form parameter list that starts with AbaobaoApplication.token and posts it
 * through the single O2OHttpUtil to an endpoint under HttpConstants.GET_API. It parses only when
 * the reply's "result" is 0, reading "query" as an array for list methods or as an object for
 * single-record methods. Exceptions are printed and swallowed, so callers get an empty or partly
 * filled list, or a freshly constructed entity, instead of an error. Shared state is the lazily
 * created singleton, the errorMessage field written by addO2OComment and payOrder, and the
 * application-wide bBadToken flag those two set when result is -2.
 */
package net.calririo.o2o.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.calririo.http.HttpConstants;
import net.calririo.o2o.entities.O2OCatgory;
import net.calririo.o2o.entities.O2OComment;
import net.calririo.o2o.entities.O2OCoupon;
import net.calririo.o2o.entities.O2OFavorite;
import net.calririo.o2o.entities.O2OItem;
import net.calririo.o2o.entities.O2OOrder;
import net.calririo.o2o.entities.O2ORegion;
import net.calririo.o2o.entities.O2OShops;
import net.calririo.student.AbaobaoApplication;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class O2ODaoImpl implements O2ODao {
	/**
	 * Single instance handed out by getO2ODaoImpl; it stays null until the first call creates it.
	 */
	private static O2ODaoImpl daoImpl;
	/**
	 * One HTTP helper per instance; because instances come only from the singleton accessor, every
	 * request made through this class shares this object.
	 */
	private O2OHttpUtil httpUtil = new O2OHttpUtil();
	/**
	 * Failure text from the latest addO2OComment or payOrder call. Both reset it to null before
	 * their request, and no other method writes it, so after any other call it still holds
	 * whatever those two left.
	 */
	private String errorMessage = null;

	/**
	 * Private so that instances can only be obtained through getO2ODaoImpl.
	 */
	private O2ODaoImpl() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static O2ODaoImpl getO2ODaoImpl() {
		if (daoImpl == null) {
			daoImpl = new O2ODaoImpl();
		}
		return daoImpl;
	}
	
	/**
	 * Returns the message stored by the most recent addO2OComment or payOrder, or null when that
	 * call got a zero result, an empty body or an exception before reading "result".
	 */
	@Override
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Fetches the region list from Api_701 with only the token as a parameter. Each array element
	 * becomes one O2ORegion holding its "name" and "id". Any failure returns the regions parsed so
	 * far; the element in progress is dropped, because it is added only after all its fields are
	 * read.
	 */
	@Override
	public List<O2ORegion> getListO2ORegion() {
		List<O2ORegion> list = new ArrayList<O2ORegion>();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// Every request in this class sends the token under the key "Token", read from the
		// application at call time, so a token replaced between calls is picked up by the next
		// request.
		param.add(new BasicNameValuePair("Token",
				AbaobaoApplication.token));

		try {
			String jsons = httpUtil.getHttpPostData(HttpConstants.GET_API
					+ "/Api_701.app", param);
			// An empty response body skips all parsing and the method returns the empty list.
			if (jsons.length() != 0) {
				JSONObject jsonObject = new JSONObject(jsons);
				// getInt throws if "result" is missing or not numeric; the catch turns that into
				// an empty list.
				int result = jsonObject.getInt("result");
				if (result == 0) {// 请求成功
					// getString yields the JSON text of "query", which is then parsed again as an
					// array; jsons is reused for this and for every field value below.
					jsons = jsonObject.getString("query");
					JSONArray jsonArray = new JSONArray(jsons);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						O2ORegion tmp = new O2ORegion();
						// getString throws when a key is missing, so every element must carry both
						// keys; a present but empty value is the only case the length checks skip,
						// leaving that field at the entity default.
						jsons = json.getString("name");
						if (jsons.length() != 0) {
							tmp.setRegionName(jsons);
						}
						jsons = json.getString("id");
						if (jsons.length() != 0) {
							// Integer.parseInt needs a plain whole number: "12" gives 12, while
							// "12.0" throws and ends the loop, returning only the regions
							// collected before this one.
							tmp.setRegionId(Integer.parseInt(jsons));
						}						
						// Adding after all fields are set means the list never holds a half-parsed
						// element.
						list.add(tmp);
					}
				} 
			}
		} catch (Exception e) {
			// The stack trace is printed and control falls through to the return, so failures are
			// only visible in the log.
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Fetches categories from Api_702; each element supplies an id, a parent id and a name. The
	 * list is returned flat in server order and the parent link is only stored, not resolved here.
	 */
	@Override
	public List<O2OCatgory> getListO2OCatgory() {
		List<O2OCatgory> list = new ArrayList<O2OCatgory>();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("Token",
				AbaobaoApplication.token));

		try {
			String jsons = httpUtil.getHttpPostData(HttpConstants.GET_API
					+ "/Api_702.app", param);
			if (jsons.length() != 0) {
				JSONObject jsonObject = new JSONObject(jsons);
				int result = jsonObject.getInt("result");
				if (result == 0) {// 请求成功
					jsons = jsonObject.getString("query");
					JSONArray jsonArray = new JSONArray(jsons);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						O2OCatgory tmp = new O2OCatgory();
						jsons = json.getString("id");
						if (jsons.length() != 0) {
							tmp.setClassId(Integer.parseInt(jsons));
						}
						// The parent id comes from "pid" and, like "id", must be a whole number
						// when not empty.
						jsons = json.getString("pid");
						if (jsons.length() != 0) {
							tmp.setParentId(Integer.parseInt(jsons));
						}
						jsons = json.getString("name");
						if (jsons.length() != 0) {
							tmp.setClassName(jsons);
						}
						list.add(tmp);
					}
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Pages through items on Api_703, passing the five integers unchanged as "cid", "tid", "type",
	 * "page" and "pcount". Each element must carry every key read below, since each uses
	 * getString; a missing key stops parsing and returns the items built before it. The elapsed
	 * time of the whole call, network included, is logged at the end.
	 */
	@Override
	public List<O2OItem> getListO2OItem(int cid, int tid, int type, int page, int pcount) {
		// uptimeMillis is a monotonic clock, so the measured duration is not affected by changes
		// to the wall-clock time.
		long start_time = SystemClock.uptimeMillis();
		List<O2OItem> list = new ArrayList<O2OItem>();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("Token",
				AbaobaoApplication.token));
		param.add(new BasicNameValuePair("cid", String
				.valueOf(cid)));
		param.add(new BasicNameValuePair("tid", String
				.valueOf(tid)));
		param.add(new BasicNameValuePair("type", String
				.valueOf(type)));
		param.add(new BasicNameValuePair("page", String
				.valueOf(page)));
		param.add(new BasicNameValuePair("pcount", String
				.valueOf(pcount)));
		try {
			String jsons = httpUtil.getHttpPostData(HttpConstants.GET_API
					+ "/Api_703.app", param);
			if (jsons.length() != 0) {
				JSONObject jsonObject = new JSONObject(jsons);
				int result = jsonObject.getInt("result");
				if (result == 0) {// 请求成功
					jsons = jsonObject.getString("query");
					// An empty "query" is checked here and yields an empty list rather than a
					// parse exception.
					if(jsons.length() !=0){
						JSONArray jsonArray = new JSONArray(jsons);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							O2OItem tmp = new O2OItem();
							jsons = json.getString("id");
							if (jsons.length() != 0) {
								tmp.setItemId(Integer.parseInt(jsons));
							}
							
							jsons = json.getString("name");
							if (jsons.length() != 0) {
								tmp.setItemName(jsons);
							}
							jsons = json.getString("intro");
							if (jsons.length() != 0) {
								tmp.setIntroduce(jsons);
							}
							
							jsons = json.getString("oprice");
							if (jsons.length() != 0) {
								// Prices and score accept decimals, e.g. "19.90" becomes 19.9f,
								// while "sale", "id" and "sid" must be whole numbers.
								tmp.setOriginalPrice(Float.parseFloat(jsons));
							}
							
							jsons = json.getString("nprice");
							if (jsons.length() != 0) {
								tmp.setPresentPrice(Float.parseFloat(jsons));
							}
							
							jsons = json.getString("star");
							if (jsons.length() != 0) {
								tmp.setScore(Float.parseFloat(jsons));
							}
							
							jsons = json.getString("sale");
							if (jsons.length() != 0) {
								tmp.setSaleNum(Integer.parseInt(jsons));
							}
							
							// Coordinates are kept as the strings sent by the server, unlike the
							// shop methods that parse them to double.
							jsons = json.getString("lng");
							if (jsons.length() != 0) {
								tmp.setLng(jsons);
							}
							
							jsons = json.getString("lat");
							if (jsons.length() != 0) {
								tmp.setLat(jsons);
							}
							
							jsons = json.getString("thumb");
							if (jsons.length() != 0) {
								tmp.setThumbName(jsons);
							}
							
							jsons = json.getString("dis");
							if (jsons.length() != 0) {
								// "dis" is parsed as a double, e.g. "1.25" gives 1.25.
								tmp.setDistance(Double.parseDouble(jsons));
							}
							
							jsons = json.getString("time");
							if (jsons.length() != 0) {
								tmp.setCreateTime(jsons);
							}
							
							jsons = json.getString("sid");
							if (jsons.length() != 0) {
								tmp.setShopId(Integer.parseInt(jsons));
							}
							list.add(tmp);
						}
					}	
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		long end_time = SystemClock.uptimeMillis();
		// Integer division reports whole seconds: a call of 999 ms logs 0 and one of 2300 ms logs
		// 2.
		Log.i(TAG, "............00000000000end......."+(end_time - start_time)/1000);
		return list;
	}


	/**
	 * Loads one item's details from Api_704 by item id "pid" and shop id "sid". The result object
	 * exists before the request, so an empty reply, a non-zero result or an exception returns an
	 * O2OItem with only constructor defaults, or with the fields set before the failing key.
	 */
	@Override
	public O2OItem getO2OItem(int pId, int sId) {
		O2OItem order = new O2OItem();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("Token",
				AbaobaoApplication.token));
		param.add(new BasicNameValuePair("pid", String.valueOf(pId)));
		param.add(new BasicNameValuePair("sid", String.valueOf(sId)));
		try {
			String jsons = httpUtil.getHttpPostData(HttpConstants.GET_API
					+ "/Api_704.app", param);
			if (jsons.length() != 0) {
				JSONObject jsonObject = new JSONObject(jsons);
				int result = jsonObject.getInt("result");
				if (result == 0) {// 请求成功
					jsons = jsonObject.getString("query");
					if(jsons.length()!=0){
						JSONObject json = new JSONObject(jsons);
						// In this reply the item id comes under "pid", not "id" as in the list
						// replies.
						jsons = json.getString("pid");
						if (jsons.length() != 0) {
							order.setItemId(Integer.parseInt(jsons));
						}
						jsons = json.getString("name");
						if (jsons.length() != 0) {
							order.setItemName(jsons);
						}
						jsons = json.getString("intro");
						if (jsons.length() != 0) {
							order.setIntroduce(jsons);
						}
						
						jsons = json.getString("oprice");
						if (jsons.length() != 0) {
							order.setOriginalPrice(Float.parseFloat(jsons));
						}
						jsons = json.getString("nprice");
						if (jsons.length() != 0) {
							order.setPresentPrice(Float.parseFloat(jsons));
						}
						jsons = json.getString("star");
						if (jsons.length() != 0) {
							order.setScore(Float.parseFloat(jsons));
						}
						// lng and lat must be present but are not stored
						json.getString("lng");
						json.getString("lat");
						// The detail image "img" is stored in the same thumbnail field that the
						// list methods fill from "thumb".
						jsons = json.getString("img");
						if (jsons.length() != 0) {
							order.setThumbName(jsons);
						}
						// "imglist" is stored as one raw string; splitting it is left to whoever
						// reads the item.
						jsons = json.getString("imglist");
						if (jsons.length() != 0) {
							order.setImgList(jsons);
						}
						jsons = json.getString("start");
						if (jsons.length() != 0) {
							order.setStartTime(jsons);
						}
						jsons = json.getString("end");
						if (jsons.length() != 0) {
							order.setEndTime(jsons);
						}
						jsons = json.getString("refund");
						if (jsons.length() != 0) {
							// "refund", "isfavorite" and "scount" must be whole numbers when
							// present; a value such as "1.0" throws and leaves every later field
							// unset.
							order.setIsRefund(Integer.parseInt(jsons));
						}
						jsons = json.getString("service");
						if (jsons.length() != 0) {
							order.setService(jsons);
						}
						jsons = json.getString("notice");
						if (jsons.length() != 0) {
							order.setNotice(jsons);
						}
						jsons = json.getString("isfavorite");
						if (jsons.length() != 0) {
							order.setIsFavor(Integer.parseInt(jsons));
						}
						jsons = json.getString("scount");
						if (jsons.length() != 0) {
							order.setScount(Integer.parseInt(jsons));
						}
						
						jsons = json.getString("sid");
						if (jsons.length() != 0) {
							order.setShopId(Integer.parseInt(jsons));
						}						
					}
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}
	
	/**
	 * Fetches an item's average score from Api_721 and returns it in a new O2OItem whose only
	 * field set here is that average; all other fields stay at constructor defaults.
	 */
	@Override
	public O2OItem getO2OItemAVG(int pId) {
		O2OItem order = new O2OItem();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("Token",
				AbaobaoApplication.token));
		param.add(new BasicNameValuePair("pid", String.valueOf(pId)));
	
		try {
			String jsons = httpUtil.getHttpPostData(HttpConstants.GET_API
					+ "/Api_721.app", param);
			if (jsons.length() != 0) {
				JSONObject jsonObject = new JSONObject(jsons);
				int result = jsonObject.getInt("result");
				if (result == 0) {// 请求成功
					jsons = jsonObject.getString("query");
					if(jsons.length()!=0){
						JSONObject json = new JSONObject(jsons);
						// "score" may be a decimal, e.g. "4.5" gives 4.5f; an empty value leaves
						// the average unset.
						jsons = json.getString("score");
						if (jsons.length() != 0) {
							order.setItemavg(Float.parseFloat(jsons));
						}					
					}
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}
	/**
	 * Pages through comments for item pId; commentFlag picks the endpoint, and the other two
	 * integers go into "page" and "pcount". Each comment needs "name", "content", "score" and
	 * "time"; only "icon" may be absent.
	 */
	@Override
	public List<O2OComment> getListO2OComment(int pId, int commentFlag,
			int length, int start) {
		List<O2OComment> list = new ArrayList<O2OComment>();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("Token",
				AbaobaoApplication.token));
		param.add(new BasicNameValuePair("pid", String
				.valueOf(pId)));
		param.add(new BasicNameValuePair("page", String
				.valueOf(length)));
		param.add(new BasicNameValuePair("pcount", String
				.valueOf(start)));

		try {
			// commentFlag 0 selects Api_706; any other value, e.g. 1 or -1, selects Api_711.
			String jsons = httpUtil.getHttpPostData(
					(commentFlag == 0 ? HttpConstants.GET_API
							+ "/Api_706.app" : HttpConstants.GET_API
							+ "/Api_711.app"), param);
			// The full raw reply is written to the info log on every call, before any parsing.
			Log.i(TAG, "...........jsons........."+jsons);
			if (jsons.length() != 0) {
				JSONObject jsonObject = new JSONObject(jsons);
				int result = jsonObject.getInt("result");
				if (result == 0) {// 请求成功
					jsons = jsonObject.getString("query");
					if(jsons.length()!= 0){
						JSONArray jsonArray = new JSONArray(jsons);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							O2OComment tmp = new O2OComment();
							jsons = json.getString("name");
							if (jsons.length() != 0) {
								tmp.setUserRealName(jsons);
							}
							jsons = json.getString("content");
							if (jsons.length() != 0) {
								tmp.setContent(jsons);
							}
							jsons = json.getString("score");
							if (jsons.length() != 0) {
								tmp.setScore(Float.parseFloat(jsons));
							}
							// optString returns an empty string for a missing icon, so comments
							// without one are still kept, with the icon left unset.
							jsons = json.optString("icon");
							if (jsons.length() != 0) {
								tmp.setIcon(jsons);
							}
							jsons = json.getString("time");
							if (jsons.length() != 0) {
								tmp.setCreateTime(jsons);
							}
							list.add(tmp);
						}						
					}	
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Posts a comment to Api_712 and reports the outcome through isSuccess on the returned object:
	 * 1 for result 0, -1 for any other result. An empty body or an exception leaves isSuccess as
	 * constructed and errorMessage null.
	 */
	@Override
	public O2OComment addO2OComment(int commentType, String comOrItemId,
			String content, float score, int oIdFlag) {
		// Cleared first so that a message from an earlier call is never reported as this call's
		// failure.
		errorMessage = null;
		O2OComment comment = new O2OComment();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// Collapses commentType to two values: 0 stays 0, every other value, e.g. 2 or -1, is sent
		// as 1.
		int type = 0;
		if (commentType == 0) {
			type = 0;
		} else {
			type = 1;
		}
		param.add(new BasicNameValuePair("Token",
				AbaobaoApplication.token));
		param.add(new BasicNameValuePair("type", String
				.valueOf(type)));
		param.add(new BasicNameValuePair("cid", comOrItemId));
		param.add(new BasicNameValuePair("content", content));
		// The score is sent as float text, e.g. 4.0f becomes "4.0" and 3.5f becomes "3.5".
		param.add(new BasicNameValuePair("star", String
				.valueOf(score)));
		// oIdFlag is sent as "commentid", while comOrItemId goes as "cid" unchanged.
		param.add(new BasicNameValuePair("commentid", String
				.valueOf(oIdFlag)));
		try {
			String jsons = httpUtil.getHttpPostData(HttpConstants.GET_API
					+ "/Api_712.app", param);
			if (jsons.length() != 0) {
				JSONObject jsonObject = new JSONObject(jsons);
				int result = jsonObject.getInt("result");
				if (result == 0) {// 请求成功
					comment.setIsSuccess(1);
				} else {
					comment.setIsSuccess(-1);
					// Result -2 raises the application-wide bBadToken flag; this class only ever
					// sets it to true and never clears it.
					if(result == -2){
						AbaobaoApplication.bBadToken = true;
					}
					// optString yields an empty string, not null, when the reply has no "message",
					// so getErrorMessage can return "" after a failure.
					errorMessage = jsonObject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return comment;
	}

	/**
	 * Pages through favorites on Api_715. Each element needs every key read below; prices and
	 * score are parsed as floats, while "id", "sid" and "sale" must be whole numbers.
	 */
	@Override
	public List<O2OFavorite> getListO2OFavorite(int length, int start) {
		List<O2OFavorite> list = new ArrayList<O2OFavorite>();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("Token",
				AbaobaoApplication.token));
		param.add(new BasicNameValuePair("page", String
				.valueOf(length)));
		param.add(new BasicNameValuePair("pcount", String
				.valueOf(start)));
		try {
			String jsons = httpUtil.getHttpPostData(HttpConstants.GET_API
					+ "/Api_715.app", param);
			if (jsons.length() != 0) {
				JSONObject jsonObject = new JSONObject(jsons);
				int result = jsonObject.getInt("result");
				if (result == 0) {// 请求成功
					jsons = jsonObject.getString("query");
					if(jsons.length()!=0){
						JSONArray jsonArray = new JSONArray(jsons);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							O2OFavorite tmp = new O2OFavorite();					
							jsons = json.getString("id");
							if (jsons.length() != 0) {
								tmp.setItemId(Integer.parseInt(jsons));
							}						
							jsons = json.getString("sid");
							if (jsons.length() != 0) {
								tmp.setShopId(Integer.parseInt(jsons));
							}
							jsons = json.getString("name");
							if (jsons.length() != 0) {
								tmp.setItemName(jsons);
							}
							jsons = json.getString("intro");
							if (jsons.length() != 0) {
								tmp.setIntro(jsons);
							}
							
							jsons = json.getString("oprice");
							if (jsons.length() != 0) {
								tmp.setOprice(Float.parseFloat(jsons));
							}
							
							jsons = json.getString("nprice");
							if (jsons.length() != 0) {
								// "nprice" is parsed with Float.parseFloat, like "oprice", so a
								// decimal price such as "9.9" is accepted.
								tmp.setNprice(Float.parseFloat(jsons));
							}
							
							jsons = json.getString("star");
							if (jsons.length() != 0) {
								tmp.setScore(Float.parseFloat(jsons));
							}
							
							jsons = json.getString("sale");
							if (jsons.length() != 0) {
								tmp.setSale(Integer.parseInt(jsons));
							}
							
							jsons = json.getString("thumb");
							if (jsons.length() != 0) {
								tmp.setThumb(jsons);
							}
							list.add(tmp);
						}	
					}					
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Adds item pId of shop sId to favorites via Api_713 and logs the elapsed whole seconds. Only
	 * a zero result is copied into isSuccess; any other result, an empty body or an exception
	 * returns the object as constructed, and no error message is recorded.
	 */
	@Override
	public O2OFavorite addFavorite(int pId, int sId) {
		long start_time = SystemClock.uptimeMillis();
		O2OFavorite order = new O2OFavorite();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("Token",
				AbaobaoApplication.token));
		param.add(new BasicNameValuePair("pid", String.valueOf(pId)));
		param.add(new BasicNameValuePair("sid", String.valueOf(sId)));
		try {
			String jsons = httpUtil.getHttpPostData(HttpConstants.GET_API
					+ "/Api_713.app", param);
			if (jsons.length() != 0) {
				JSONObject jsonObject = new JSONObject(jsons);
				
				int result = jsonObject.getInt("result");
				if (result == 0) {// 请求成功
					// result is known to be 0 here, so this always stores 0.
					order.setIsSuccess(result);
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		long end_time = SystemClock.uptimeMillis();
		Log.i(TAG, "............endendendendend.........."+(end_time - start_time)/1000);
		return order;
	}

	/**
	 * Removes item pId from favorites via Api_714; no shop id is sent. As in addFavorite,
	 * isSuccess is set to 0 only on a zero result and errorMessage is not touched.
	 */
	@Override
	public O2OFavorite deleteFavorite(int pId) {
		O2OFavorite order = new O2OFavorite();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("Token",
				AbaobaoApplication.token));
		param.add(new BasicNameValuePair("pid", String.valueOf(pId)));
		try {
			String jsons = httpUtil.getHttpPostData(HttpConstants.GET_API
					+ "/Api_714.app", param);
			if (jsons.length() != 0) {
				JSONObject jsonObject = new JSONObject(jsons);
				int result = jsonObject.getInt("result");
				if (result == 0) {// 请求成功
					order.setIsSuccess(result);
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}
	
	/**
	 * Creates an order for cnt units of item pId from shop sId on Api_705 and returns an O2OOrder
	 * that holds only the order number from the reply. Any failure returns an O2OOrder without a
	 * number, so an unset number is the only sign of failure.
	 */
	@Override
	public O2OOrder addO2OOrder(int pId, int sId, int cnt) {
		O2OOrder order = new O2OOrder();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("Token",
				AbaobaoApplication.token));
		param.add(new BasicNameValuePair("pid", String.valueOf(pId)));
		param.add(new BasicNameValuePair("sid", String.valueOf(sId)));
		param.add(new BasicNameValuePair("count", String.valueOf(cnt)));
		try {
			String jsons = httpUtil.getHttpPostData(HttpConstants.GET_API
					+ "/Api_705.app", param);
			if (jsons.length() != 0) {
				JSONObject jsonObject = new JSONObject(jsons);
				int result = jsonObject.getInt("result");
				if (result == 0) {// 请求成功
					jsons = jsonObject.getString("query");
					// An empty or non-object "query" makes the JSONObject constructor throw; the
					// catch absorbs it and the order number stays unset.
					JSONObject json = new JSONObject(jsons);
					
					// "number" is required; getString throws if it is missing, again leaving the
					// order number unset.
					order.setOrderNo(json.getString("number"));
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}

	/**
	 * Pays order orderId on Api_707 with a payment type and amount, and returns a coupon holding
	 * the coupon number from the reply. A non-zero result returns null, while an empty body, an
	 * exception or an empty "query" still return a non-null coupon, possibly without a number.
	 */
	@Override
	public O2OCoupon payOrder(String orderId, int type,float realPaid) {
		errorMessage = null;
		O2OCoupon order = new O2OCoupon();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("Token",
				AbaobaoApplication.token));
		param.add(new BasicNameValuePair("orderno", orderId));
		param.add(new BasicNameValuePair("type", String.valueOf(type)));
		// The amount is sent as float text, e.g. 25.5f becomes "25.5".
		param.add(new BasicNameValuePair("realPaid", String.valueOf(realPaid)));
		try {
			String jsons = httpUtil.getHttpPostData(HttpConstants.GET_API
					+ "/Api_707.app", param);
			if (jsons.length() != 0) {
				JSONObject jsonObject = new JSONObject(jsons);
				int result = jsonObject.getInt("result");
				if (result == 0) {// 请求成功
					jsons = jsonObject.getString("query");
					if (jsons.length() != 0) {
						JSONObject json = new JSONObject(jsons);
						
						jsons = json.getString("number");
						if (jsons.length() != 0) {
							order.setCouponNo(jsons);
						}
					}
				}	else{
					if(result == -2){
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonObject.optString("message");
					// Returning null marks a refusal by the server; errorMessage and, for -2,
					// bBadToken are already set when this runs.
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}
	
	
	/**
	 * Pages through orders on Api_710, reducing type to 0 or 1 as addO2OComment does. Keys "id",
	 * "sid", "name", "itemid", "price" and "thumb" are required, while "no", "cid", "time",
	 * "iscomment" and "intro" may be absent.
	 */
	@Override
	public List<O2OOrder> getListO2OOrder(int type ,int length, int start) {
		List<O2OOrder> list = new ArrayList<O2OOrder>();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("Token",
				AbaobaoApplication.token));
		int orderType = 0;
		if (type == 0) {
			orderType = 0;
		} else {
			orderType = 1;
		}
		param.add(new BasicNameValuePair("type",String.valueOf(orderType)));	
		param.add(new BasicNameValuePair("page", String
				.valueOf(length)));
		param.add(new BasicNameValuePair("pcount", String
				.valueOf(start)));
		try {
			String jsons = httpUtil.getHttpPostData(HttpConstants.GET_API
					+ "/Api_710.app", param);
			if (jsons.length() != 0) {
				JSONObject jsonObject = new JSONObject(jsons);
				int result = jsonObject.getInt("result");
				if (result == 0) {// 请求成功
					jsons = jsonObject.getString("query");
					if(jsons.length()!= 0){
						JSONArray jsonArray = new JSONArray(jsons);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							O2OOrder tmp = new O2OOrder();
							jsons = json.getString("id");
							if (jsons.length() != 0) {
								tmp.setOrderId(Integer.parseInt(jsons));
							}						
							// The order number is stored even when empty, so an order without "no"
							// carries "" rather than the entity default.
							jsons = json.optString("no");
							tmp.setOrderNo(jsons);
							
							jsons = json.getString("sid");
							if (jsons.length() != 0) {
								tmp.setShopId(Integer.parseInt(jsons));
							}
							
							jsons = json.optString("cid");
							if (jsons.length() != 0) {
								// "cid" is kept as a string coupon id and is not parsed.
								tmp.setCouponID(jsons);
							}
							
							jsons = json.getString("name");
							if (jsons.length() != 0) {
								tmp.setItemName(jsons);
							}
							
							jsons = json.getString("itemid");
							if (jsons.length() != 0) {
								tmp.setItemId(Integer.parseInt(jsons));
							}
							
							jsons = json.getString("price");
							if (jsons.length() != 0) {
								tmp.setPresentPrice(Float.parseFloat(jsons));
							}
							
							jsons = json.getString("thumb");
							if (jsons.length() != 0) {
								tmp.setThumb(jsons);
							}
							
							jsons = json.optString("time");
							if (jsons.length() != 0) {
								tmp.setCreateTime(jsons);
							}
							
							jsons = json.optString("iscomment");
							if (jsons.length() != 0) {
								// "iscomment" must be a whole number when present; "1" gives 1,
								// and "" is skipped.
								tmp.setIsComment(Integer.parseInt(jsons));
							}
							
							jsons = json.optString("intro");
							if (jsons.length() != 0) {
								tmp.setIntro(jsons);
							}
							list.add(tmp);
						}						
					}	
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Lists shops for item pId and shop sId from Api_718. Each shop needs every key read below; a
	 * missing key or a non-numeric "id", "star", "lat" or "lng" ends parsing with the shops
	 * collected so far.
	 */
	@Override
	public List<O2OShops> getListO2OShops(int pId, int sId) {
		List<O2OShops> list = new ArrayList<O2OShops>();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("Token",
				AbaobaoApplication.token));	
		param.add(new BasicNameValuePair("pid", String
				.valueOf(pId)));
		param.add(new BasicNameValuePair("sid", String
				.valueOf(sId)));
		try {
			String jsons = httpUtil.getHttpPostData(HttpConstants.GET_API
					+ "/Api_718.app", param);
			if (jsons.length() != 0) {
				JSONObject jsonObject = new JSONObject(jsons);
				int result = jsonObject.getInt("result");
				if (result == 0) {// 请求成功
					jsons = jsonObject.getString("query");
					if(jsons.length()!= 0){
						JSONArray jsonArray = new JSONArray(jsons);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							O2OShops tmp = new O2OShops();					
							jsons = json.getString("id");
							if (jsons.length() != 0) {
								tmp.setShopId(Integer.parseInt(jsons));
							}						
							jsons = json.getString("name");
							if (jsons.length() != 0) {
								tmp.setName(jsons);
							}
							jsons = json.getString("star");
							if (jsons.length() != 0) {
								tmp.setScore(Float.parseFloat(jsons));
							}
							
							jsons = json.getString("addr");
							if (jsons.length() != 0) {
								tmp.setAddress(jsons);
							}
							
							jsons = json.getString("phone");
							if (jsons.length() != 0) {
								tmp.setPhone(jsons);
							}
							
							jsons = json.getString("intro");
							if (jsons.length() != 0) {
								tmp.setIntroduce(jsons);
							}
							
							jsons = json.getString("img");
							if (jsons.length() != 0) {
								tmp.setImguri(jsons);
							}
							
							jsons = json.getString("lat");
							if (jsons.length() != 0) {
								// Shop coordinates are parsed to double, e.g. "30.25" gives 30.25,
								// unlike item coordinates, which stay strings.
								tmp.setLat(Double.parseDouble(jsons));
							}
							
							jsons = json.getString("lng");
							if (jsons.length() != 0) {
								tmp.setLng(Double.parseDouble(jsons));
							}
							
							list.add(tmp);
						}	
					}	
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Loads one shop by sId from Api_708 using the same keys and parsing as getListO2OShops,
	 * returning a new O2OShops that stays at its defaults, or is partly filled, when anything
	 * fails.
	 */
	@Override
	public O2OShops getO2OShops(int sId) {
		O2OShops order = new O2OShops();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("Token",
				AbaobaoApplication.token));
		param.add(new BasicNameValuePair("sid", String.valueOf(sId)));
		try {
			String jsons = httpUtil.getHttpPostData(HttpConstants.GET_API
					+ "/Api_708.app", param);
			if (jsons.length() != 0) {
				JSONObject jsonObject = new JSONObject(jsons);
				int result = jsonObject.getInt("result");
				if (result == 0) {// 请求成功
					jsons = jsonObject.getString("query");
					if(jsons.length()!=0){
						JSONObject json = new JSONObject(jsons);
						jsons = json.getString("id");
						if (jsons.length() != 0) {
							order.setShopId(Integer.parseInt(jsons));
						}						
						jsons = json.getString("name");
						if (jsons.length() != 0) {
							order.setName(jsons);
						}
						jsons = json.getString("star");
						if (jsons.length() != 0) {
							order.setScore(Float.parseFloat(jsons));
						}
						jsons = json.getString("addr");
						if (jsons.length() != 0) {
							order.setAddress(jsons);
						}								
						jsons = json.getString("phone");
						if (jsons.length() != 0) {
							order.setPhone(jsons);
						}							
						jsons = json.getString("intro");
						if (jsons.length() != 0) {
							order.setIntroduce(jsons);
						}					
						jsons = json.getString("img");
						if (jsons.length() != 0) {
							order.setImguri(jsons);
						}	
						jsons = json.getString("lat");
						if (jsons.length() != 0) {
							order.setLat(Double.parseDouble(jsons));
						}	
						jsons = json.getString("lng");
						if (jsons.length() != 0) {
							order.setLng(Double.parseDouble(jsons));
						}	
					}
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}

	
	/**
	 * Pages through coupons on Api_719. Each coupon needs every key read below; "id", "status" and
	 * "pid" must be whole numbers, and "pid" is stored as the coupon's item id.
	 */
	@Override
	public List<O2OCoupon> getListO2oCoupon(int length, int start) {
		List<O2OCoupon> list = new ArrayList<O2OCoupon>();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("Token",
				AbaobaoApplication.token));
		param.add(new BasicNameValuePair("page", String
				.valueOf(length)));
		param.add(new BasicNameValuePair("pcount", String
				.valueOf(start)));

		try {
			String jsons = httpUtil
					.getHttpPostData(HttpConstants.GET_API
							+ "/Api_719.app", param);
			if (jsons.length() != 0) {
				JSONObject jsonObject = new JSONObject(jsons);
				int result = jsonObject.getInt("result");
				if (result == 0) {// 请求成功
					jsons = jsonObject.getString("query");
					if(jsons.length()!= 0){
						JSONArray jsonArray = new JSONArray(jsons);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							O2OCoupon tmp = new O2OCoupon();
							jsons = json.getString("id");
							if (jsons.length() != 0) {
								tmp.setCouponId(Integer.parseInt(jsons));
							}
							jsons = json.getString("cno");
							if (jsons.length() != 0) {
								tmp.setCouponNo(jsons);
							}
							jsons = json.getString("name");
							if (jsons.length() != 0) {
								tmp.setItemName(jsons);
							}
							
							jsons = json.getString("thumb");
							if (jsons.length() != 0) {
								tmp.setThumbName(jsons);
							}
							
							jsons = json.getString("time");
							if (jsons.length() != 0) {
								tmp.setCreateTime(jsons);
							}
							
							jsons = json.getString("status");
							if (jsons.length() != 0) {
								tmp.setUsageStatus(Integer.parseInt(jsons));
							}
							
							jsons = json.getString("pid");
							if (jsons.length() != 0) {
								tmp.setItemId(Integer.parseInt(jsons));
							}
							
							jsons = json.getString("intro");
							if (jsons.length() != 0) {
								tmp.setIntro(jsons);
							}
							list.add(tmp);
						}						
					}					
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Overload that pages through one shop's items on Api_709 by "sid". Items here carry no
	 * coordinates, distance or creation time, and the item id comes from "pid", not "id".
	 */
	@Override
	public List<O2OItem> getListO2OItem(int sId, int length, int start) {
		List<O2OItem> list = new ArrayList<O2OItem>();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("Token",
				AbaobaoApplication.token));
		param.add(new BasicNameValuePair("sid", String
				.valueOf(sId)));
		param.add(new BasicNameValuePair("page", String
				.valueOf(length)));
		param.add(new BasicNameValuePair("pcount", String
				.valueOf(start)));

		try {
			String jsons = httpUtil
					.getHttpPostData(HttpConstants.GET_API
							+ "/Api_709.app", param);
			if (jsons.length() != 0) {
				JSONObject jsonObject = new JSONObject(jsons);
				int result = jsonObject.getInt("result");
				if (result == 0) {// 请求成功
					jsons = jsonObject.getString("query");
					if(jsons.length()!= 0){
						JSONArray jsonArray = new JSONArray(jsons);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							O2OItem tmp = new O2OItem();
							jsons = json.getString("pid");
							if (jsons.length() != 0) {
								tmp.setItemId(Integer.parseInt(jsons));
							}
							jsons = json.getString("sid");
							if (jsons.length() != 0) {
								tmp.setShopId(Integer.parseInt(jsons));
							}
							jsons = json.getString("name");
							if (jsons.length() != 0) {
								tmp.setItemName(jsons);
							}
							
							jsons = json.getString("intro");
							if (jsons.length() != 0) {
								tmp.setIntroduce(jsons);
							}
							
							jsons = json.getString("oprice");
							if (jsons.length() != 0) {
								tmp.setOriginalPrice(Float.parseFloat(jsons));
							}
							
							jsons = json.getString("nprice");
							if (jsons.length() != 0) {
								tmp.setPresentPrice(Float.parseFloat(jsons));
							}						
							
							jsons = json.getString("star");
							if (jsons.length() != 0) {
								tmp.setScore(Float.parseFloat(jsons));
							}
							
							jsons = json.getString("sale");
							if (jsons.length() != 0) {
								tmp.setSaleNum(Integer.parseInt(jsons));
							}
												
							jsons = json.getString("thumb");
							if (jsons.length() != 0) {
								tmp.setThumbName(jsons);
							}
							list.add(tmp);
						}						
					}					
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Log tag for the timing and raw-reply messages; as a static final field it is set when the
	 * class initializes, so methods declared above it can use it.
	 */
	private static final String TAG = O2ODaoImpl.class.getName();
	
	/**
	 * Loads the comment for order oId from Api_729, keeping only its "id", "content" and "score";
	 * any failure returns the new O2OComment as far as it got.
	 */
	@Override
	public O2OComment getSingleComment(int oId) {
		O2OComment comment = new O2OComment();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("Token",
				AbaobaoApplication.token));		
		param.add(new BasicNameValuePair("oid", String.valueOf(oId)));	
		try {
			String jsons = httpUtil.getHttpPostData(HttpConstants.GET_API
					+ "/Api_729.app", param);		
			if (jsons.length() != 0) {
				JSONObject jsonObject = new JSONObject(jsons);
				int result = jsonObject.getInt("result");
				if (result == 0) {// 请求成功
					jsons = jsonObject.getString("query");
					if(jsons.length()!= 0){
						JSONObject json = new JSONObject(jsons);
						
						// The reply's "id" is stored as the comment's item id.
						jsons = json.getString("id");
						if (jsons.length() != 0) {
							comment.setItemId(Integer.parseInt(jsons));
						}
						
						jsons = json.getString("content");
						if (jsons.length() != 0) {
							comment.setContent(jsons);
						}
						
						jsons = json.getString("score");
						if (jsons.length() != 0) {
							comment.setScore(Float.parseFloat(jsons));
						}											
					}					
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return comment;
	}	
	
	/**
	 * Searches items on Api_716 by keyword, city id and the caller's position, with paging. Each
	 * result is parsed exactly like an element of the five-argument getListO2OItem, and the call's
	 * duration is logged in whole seconds.
	 */
	@Override
	public List<O2OItem> getSearchO2OItem(String keywork, int cityId, String lat,
			String lng, int length, int start) {
		long start_time = SystemClock.uptimeMillis();
		List<O2OItem> list = new ArrayList<O2OItem>();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("Token",
				AbaobaoApplication.token));
		// The keyword is sent under "pname" as given.
		param.add(new BasicNameValuePair("pname",keywork));
		param.add(new BasicNameValuePair("cityid", String
				.valueOf(cityId)));
		// Latitude and longitude are forwarded as the caller's strings, without parsing.
		param.add(new BasicNameValuePair("lat",lat));
		param.add(new BasicNameValuePair("lng",lng));		
		param.add(new BasicNameValuePair("page", String
				.valueOf(length)));		
		param.add(new BasicNameValuePair("pcount", String
				.valueOf(start)));
		try {
			String jsons = httpUtil.getHttpPostData(HttpConstants.GET_API
					+ "/Api_716.app", param);
			if (jsons.length() != 0) {
				JSONObject jsonObject = new JSONObject(jsons);
				int result = jsonObject.getInt("result");
				if (result == 0) {// 请求成功
					jsons = jsonObject.getString("query");
					// An empty "query" means no matches and returns the empty list.
					if(jsons.length() !=0){
						JSONArray jsonArray = new JSONArray(jsons);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							O2OItem tmp = new O2OItem();
							jsons = json.getString("id");
							if (jsons.length() != 0) {
								tmp.setItemId(Integer.parseInt(jsons));
							}
							
							jsons = json.getString("name");
							if (jsons.length() != 0) {
								tmp.setItemName(jsons);
							}
							jsons = json.getString("intro");
							if (jsons.length() != 0) {
								tmp.setIntroduce(jsons);
							}
							
							jsons = json.getString("oprice");
							if (jsons.length() != 0) {
								tmp.setOriginalPrice(Float.parseFloat(jsons));
							}
							
							jsons = json.getString("nprice");
							if (jsons.length() != 0) {
								tmp.setPresentPrice(Float.parseFloat(jsons));
							}
							
							jsons = json.getString("star");
							if (jsons.length() != 0) {
								tmp.setScore(Float.parseFloat(jsons));
							}
							
							jsons = json.getString("sale");
							if (jsons.length() != 0) {
								tmp.setSaleNum(Integer.parseInt(jsons));
							}
							
							jsons = json.getString("lng");
							if (jsons.length() != 0) {
								tmp.setLng(jsons);
							}
							
							jsons = json.getString("lat");
							if (jsons.length() != 0) {
								tmp.setLat(jsons);
							}
							
							jsons = json.getString("thumb");
							if (jsons.length() != 0) {
								tmp.setThumbName(jsons);
							}
							
							jsons = json.getString("dis");
							if (jsons.length() != 0) {
								tmp.setDistance(Double.parseDouble(jsons));
							}

							jsons = json.getString("time");
							if (jsons.length() != 0) {
								tmp.setCreateTime(jsons);
							}
							
							jsons = json.getString("sid");
							if (jsons.length() != 0) {
								tmp.setShopId(Integer.parseInt(jsons));
							}							
							list.add(tmp);
						}
					}	
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		long end_time = SystemClock.uptimeMillis();
		// Same whole-second timing as the item listing, e.g. 1500 ms logs 1.
		Log.i(TAG, "............00000000000end......."+(end_time - start_time)/1000);
		return list;
	}	
}
