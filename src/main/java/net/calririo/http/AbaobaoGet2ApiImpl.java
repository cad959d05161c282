/*
 * Implements AbaobaoGet2Api as a blocking client. Most methods post form pairs through
 * HttpHelper.doPost to HttpConstants.GET_API plus an endpoint path, parse the JSON reply, and turn
 * it into entities, booleans or strings. The usual reply holds an integer "result" (0 is success),
 * the payload in "query" and error text in "message"; a result of -2 sets the global
 * AbaobaoApplication.bBadToken flag. Failures come back as null, false, 0 or -1, and a rejection's
 * text is kept in errorMessage for getErrorMessage. The postFile methods build multipart bodies by
 * hand over HttpURLConnection, and getLatestNotifyMsg fills an instance field from a
 * SyncHttpClient callback, so concurrent calls on one instance overwrite each other's shared
 * fields.
 */
package net.calririo.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;
import ch.boye.httpclientandroidlib.entity.mime.content.StringBody;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calririo.entities.AddressBookEntity;
import net.calririo.entities.AddressBookGroupEntity;
import net.calririo.entities.BindingInfoEntity;
import net.calririo.entities.CourseEntity;
import net.calririo.entities.GrowthNewCommentZanMessageEntity;
import net.calririo.entities.GrowthRecordEntity;
import net.calririo.entities.GrowthRecordUploadEntity;
import net.calririo.entities.Join_ClassEntity;
import net.calririo.entities.Join_PreSchoolEntity;
import net.calririo.entities.LatestNotifyMsg;
import net.calririo.entities.NewMegEntity;
import net.calririo.entities.NewMegIndexEntity;
import net.calririo.entities.NodeVideoEntity;
import net.calririo.entities.NodeVideoLiveEntity;
import net.calririo.entities.NoteEntity;
import net.calririo.entities.NotifyList;
import net.calririo.entities.PhotoInfoEntity;
import net.calririo.entities.Receipt;
import net.calririo.entities.ReceivedEntity;
import net.calririo.entities.ReturnObjectEntity;
import net.calririo.entities.SMSSignEntity;
import net.calririo.entities.StudentInfoEntity;
import net.calririo.entities.TeacherInfoEntity;
import net.calririo.entities.UserLogin;
import net.calririo.entities.VersionEntity;
import net.calririo.entities.VideoEntity;
import net.calririo.entities.VideoSwitchEntity;
import net.calririo.o2o.entities.O2OVisited;
import net.calririo.student.AbaobaoApplication;
import net.calririo.utils.Utils;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the toLowerCase() calls without a Locale that postFile and
 * postFileShowProgress use for their video extension checks.
 */
@SuppressLint("DefaultLocale")
public class AbaobaoGet2ApiImpl implements AbaobaoGet2Api {
	/**
	 * Text of the "message" field from the last rejected reply. Most methods reset it to null
	 * before their request, so null after a call means no server message arrived, even when the
	 * call failed for network or parse reasons.
	 */
	private String errorMessage = null;
	/**
	 * Written from the SyncHttpClient callback in getLatestNotifyMsg.
	 */
	LatestNotifyMsg mLatestNotifyMsg=null;
	/**
	 * The value belongs to whichever request on this instance ran last, so it only describes a
	 * call when read right after that call on the same thread.
	 */
	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Returns a UserLogin built from the whole reply text only when result is 0. An empty reply, a
	 * non-zero result or a JSONException all give null, and only the non-zero result leaves a
	 * message in errorMessage.
	 */
	@Override
	public UserLogin login(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.LOGIN_URL_POST, params);
			if (!Utils.isEmptyString(resultjson)) {
				JSONObject jsonobject = new JSONObject(resultjson);
				// getInt throws JSONException when "result" is missing or not a number; the catch
				// below turns that into the null return.
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return new UserLogin(resultjson);
				} else {
					// -2 is the code this class treats as a bad token everywhere. Setting the
					// global flag does not change the return value, which stays null like any
					// other rejection.
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * ReturnObjectEntity splits the reply into result and query, and
	 * GrowthRecordEntity.constructStatuses parses the query text. Null comes back for an empty
	 * reply, an empty query, a non-zero result or any exception; errorMessage is neither cleared
	 * nor set here.
	 */
	@Override
	public List<GrowthRecordEntity> getGrowthRecordList(
			List<BasicNameValuePair> params) {
		List<GrowthRecordEntity> ls = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.GROUWN_URL_POST, params);

			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				ReturnObjectEntity returnObjectEntity = new ReturnObjectEntity(
						resultjson);
				String query = returnObjectEntity.query;
				if (Utils.isEmptyString(query)) {
					return null;
				} else {
					// The empty-query test comes before the result test, so a rejected reply
					// without a query leaves through the early return, and one with a query falls
					// through with ls still null.
					if (returnObjectEntity.result == 0) {
						ls = GrowthRecordEntity.constructStatuses(query);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ls;
	}

	/**
	 * Same parsing path as getGrowthRecordList against the class endpoint; both produce
	 * GrowthRecordEntity lists from the query text.
	 */
	@Override
	public List<GrowthRecordEntity> getGrowthRecordClassList(
			List<BasicNameValuePair> params) {
		List<GrowthRecordEntity> ls = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.GROUWN_CLASS_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				ReturnObjectEntity returnObjectEntity = new ReturnObjectEntity(
						resultjson);
				String query = returnObjectEntity.query;
				if (Utils.isEmptyString(query)) {
					return null;
				} else {
					if (returnObjectEntity.result == 0) {
						ls = GrowthRecordEntity.constructStatuses(query);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ls;
	}
	/**
	 * Same result-and-query shape as the growth record lists, but the query text is parsed by
	 * ReceivedEntity.constructStatuses. Null for an empty reply, an empty query, a rejection or
	 * any exception.
	 */
	@Override
	public List<ReceivedEntity> getReturnReceivedEntityLIst(List<BasicNameValuePair> params) {
		List<ReceivedEntity> ls=null;
		
		try {
			String resultjson=HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.GROUWN_RECEIVED_URL_POST, params);
			if(Utils.isEmptyString(resultjson)){
				return null;
				
			}else{
				ReturnObjectEntity returnObjectEntity=new ReturnObjectEntity
						(resultjson);
				String query=returnObjectEntity.query;
				if(Utils.isEmptyString(query)){
					return null;
				}else{
					if(returnObjectEntity.result==0){
						ls=ReceivedEntity.constructStatuses(query);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ls;
	}
	/**
	 * Same path as getGrowthRecordList against the baby timeline endpoint, also yielding
	 * GrowthRecordEntity items.
	 */
	@Override
	public List<GrowthRecordEntity> getBabytimelineList(
			List<BasicNameValuePair> params) {
		List<GrowthRecordEntity> ls = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.GROUWN_BABYTIMELINE_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;

			} else {
				ReturnObjectEntity returnObjectEntity = new ReturnObjectEntity(
						resultjson);
				String query = returnObjectEntity.query;
				if (Utils.isEmptyString(query)) {
					return null;
				} else {
					if (returnObjectEntity.result == 0) {
						ls = GrowthRecordEntity.constructStatuses(query);

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ls;
	}

	/**
	 * On success StudentInfoEntity.constructStatuses receives the whole reply object, not only its
	 * query, and builds the returned map. Null for an empty reply, a rejection (with errorMessage
	 * set) or any exception.
	 */
	@Override
	public Map<String, List<StudentInfoEntity>> getPersonalInfoList(
			List<BasicNameValuePair> params) {
		errorMessage = null;
		Map<String, List<StudentInfoEntity>> map = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.OTHERCONCERNLIST_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					map = StudentInfoEntity.constructStatuses(jsonobject);
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Posts to the same endpoint as getPersonalInfoList; the two differ only in parsing, here the
	 * whole successful reply becomes one TeacherInfoEntity.
	 */
	@Override
	public TeacherInfoEntity getTeacherPersonalInfo(
			List<BasicNameValuePair> params) {
		errorMessage = null;
		TeacherInfoEntity teacherInfoEntity = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.OTHERCONCERNLIST_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					teacherInfoEntity = new TeacherInfoEntity(jsonobject);
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return teacherInfoEntity;
	}


	/**
	 * Once doPost returns, a map is created, so the result is never null then. It holds "result"
	 * as decimal text and "message", or stays empty for an empty reply. Example:
	 * {"result":-2,"message":"m"} gives {result=-2, message=m}, raises bBadToken and sets
	 * errorMessage to "m".
	 */
	@Override
	public Map<String, String> deleteOrRevokeGrowupRecord(
			List<BasicNameValuePair> params) {
		errorMessage = null;
		Map<String, String> map = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.GROWUP_DELETE_OR_REVOKE_URL_POST, params);
			map = new HashMap<String, String>();
			if (!Utils.isEmptyString(resultjson)) {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				// getString, unlike optString, throws when "message" is absent, so such a reply
				// reaches the catch before either put and the map comes back empty.
				String message = jsonobject.getString("message");
				map.put("result", "" + result);
				map.put("message", message);
				if (result != 0) {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Same map-building path as deleteOrRevokeGrowupRecord against the class endpoint;
	 * errorMessage is only written here, never reset first.
	 */
	@Override
	public Map<String, String> deleteOrRevokeGrowupRecordClass(
			List<BasicNameValuePair> params) {
		Map<String, String> map = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.GROWUP_DELETE_OR_REVOKE_CLASS_URL_POST,
					params);
			map = new HashMap<String, String>();
			if (!Utils.isEmptyString(resultjson)) {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				String message = jsonobject.getString("message");
				map.put("result", "" + result);
				map.put("message", message);
				if (result != 0) {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * A non-empty "type" from the reply is copied into AbaobaoApplication.video_type before the
	 * result is checked, so even a rejected reply can change it. On success the list is built from
	 * the parsed JSON object, not from query text.
	 */
	@Override
	public List<VideoEntity> getAllVideoList(List<BasicNameValuePair> params) {
		List<VideoEntity> ls = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.VIDEO_LIST_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				ReturnObjectEntity returnObjectEntity = new ReturnObjectEntity(
						resultjson);
				if (!Utils.isEmptyString(returnObjectEntity.type)) {
					AbaobaoApplication.video_type = returnObjectEntity.type;
				}
				if (returnObjectEntity.result == 0) {
					ls = VideoEntity.constructStatuses(returnObjectEntity.jsonObj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ls;
	}

	/**
	 * On success the parsed reply and the caller's video list are both passed to
	 * VideoSwitchEntity.constructStatuses, whose list is returned. Every failure, including a
	 * rejection, gives null and leaves errorMessage untouched.
	 */
	@Override
	public ArrayList<VideoSwitchEntity> getVideoLiveSwitchList(
			List<BasicNameValuePair> params,List<VideoEntity> list) {
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.VIDEO_LIVE_SWITCH_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				ReturnObjectEntity returnObjectEntity = new ReturnObjectEntity(
						resultjson);
				if (returnObjectEntity.result == 0) {
					return VideoSwitchEntity.constructStatuses(returnObjectEntity.jsonObj,list);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the whole successful reply wrapped in a NodeVideoLiveEntity, or null with
	 * errorMessage set on rejection.
	 */
	@Override
	public NodeVideoLiveEntity getNodeVideoLive(List<BasicNameValuePair> params) {
		errorMessage = null;
		// The local variable has the same name as its type; new NodeVideoLiveEntity(...) below
		// still reaches the constructor because the name after new is read as a type.
		NodeVideoLiveEntity NodeVideoLiveEntity = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.CAMERA_LIVE_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					NodeVideoLiveEntity = new NodeVideoLiveEntity(jsonobject);
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return NodeVideoLiveEntity;
	}


	/**
	 * Posts to the same endpoint as getAllVideoList but parses the whole successful reply with
	 * NodeVideoEntity.constructStatuses, reporting rejections through errorMessage and bBadToken.
	 */
	@Override
	public List<NodeVideoEntity> getNodeVideoList(
			List<BasicNameValuePair> params) {
		errorMessage = null;
		List<NodeVideoEntity> nodeVideoEntityList = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.VIDEO_LIST_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					nodeVideoEntityList = NodeVideoEntity
							.constructStatuses(jsonobject);
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nodeVideoEntityList;
	}
	/**
	 * True only for result 0. An empty reply, a rejection or any exception gives false;
	 * errorMessage tells the rejection apart.
	 */
	@Override
	public boolean openOrCloseCamera(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API + HttpConstants.OPEN_OR_CLOSE_CAMERA_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return true;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * The reply is parsed before any emptiness check, so an empty or null reply fails inside new
	 * JSONObject and ends as null through the catch. The isEmpty test below therefore only runs on
	 * text that already parsed.
	 */
	@Override
	public List<AddressBookGroupEntity> getAddressBookGroupList(
			List<BasicNameValuePair> params) {
		errorMessage = null;
		List<AddressBookGroupEntity> ls = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.TEACHER_SELECT_STUDENT, params);
			JSONObject jsonobject = new JSONObject(resultjson);
			int result = jsonobject.getInt("result");
			if (result == 0) {
				if (!TextUtils.isEmpty(resultjson)) {
					ls = AddressBookGroupEntity.constructStatuses(jsonobject);
				}
			} else {
				if (result == -2) {
					AbaobaoApplication.bBadToken = true;
				}
				errorMessage = jsonobject.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ls;
	}

	/**
	 * Same path as getAddressBookGroupList against the notify-member endpoint, with the successful
	 * reply parsed by construct2NotifyMember.
	 */
	@Override
	public List<AddressBookGroupEntity> getNotifyMemberList(
			List<BasicNameValuePair> params) {
		errorMessage = null;
		List<AddressBookGroupEntity> ls = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.SELECT_STUDENT_TEACHER, params);
			JSONObject jsonobject = new JSONObject(resultjson);
			int result = jsonobject.getInt("result");
			if (result == 0) {
				if (!TextUtils.isEmpty(resultjson)) {
					ls = AddressBookGroupEntity.construct2NotifyMember(jsonobject);
				}
			} else {
				if (result == -2) {
					AbaobaoApplication.bBadToken = true;
				}
				errorMessage = jsonobject.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ls;
	}
	
	/**
	 * Checks for an empty reply first, then on success builds the groups with
	 * AddressBookGroupEntity.constperson from the whole reply.
	 */
	@Override
	public List<AddressBookGroupEntity> getAddressBookGroup(
			List<BasicNameValuePair> params) {
		errorMessage = null;
		List<AddressBookGroupEntity> ls = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.ADDRESSBOOK_GROUP, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					ls = AddressBookGroupEntity.constperson(jsonobject);
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ls;
	}

	/**
	 * Logs the raw reply at error level, then on success passes the whole reply with a first
	 * argument of 0 to AddressBookEntity.constructStatuses.
	 */
	@Override
	public List<AddressBookEntity> getAddressBookMember(
			List<BasicNameValuePair> params) {
		errorMessage = null;
		List<AddressBookEntity> ls = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.ADDRESSBOOK_MEMBER, params);
			Log.e("yyclang", "11111通讯录数据："+resultjson);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					ls = AddressBookEntity.constructStatuses(0, jsonobject);
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ls;
	}

	/**
	 * True only for result 0. Only JSONException is caught here, so any other runtime exception
	 * from the request or parsing reaches the caller.
	 */
	@Override
	public boolean updatePWD(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.UPDATEPWD_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return true;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True only when result is 0 and query is the integer 1. A successful reply with another
	 * value, such as 0 or 2, returns false just like a failure, but leaves errorMessage null,
	 * which is the only way to tell them apart.
	 */
	@Override
	public boolean getSchoolLevel(List<BasicNameValuePair> params) {
		errorMessage = null;
		int schoolLevel = 0;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.SCHOOL_LEVEL_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					// getInt also accepts a numeric string such as "1"; a query that is neither
					// throws and is caught, returning false.
					schoolLevel = jsonobject.getInt("query");
					if (schoolLevel == 1) {
						return true;
					}
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * On success the whole reply object becomes a BindingInfoEntity; null for an empty reply, a
	 * rejection or any exception.
	 */
	@Override
	public BindingInfoEntity getBindingInfo(List<BasicNameValuePair> params) {
		errorMessage = null;
		BindingInfoEntity bindingInfoEntity = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.BINDING_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					bindingInfoEntity = new BindingInfoEntity(jsonobject);
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bindingInfoEntity;

	}

	/**
	 * Returns a ReturnObjectEntity for result 0. A rejection also shows the server message as a
	 * long toast in the given context, and the context must stay usable until the posted runnable
	 * runs. Every other path returns null.
	 */
	@Override
	public ReturnObjectEntity sendGrowupRecord(final Context context,List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.SEND_GROWUPRECORD_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return new ReturnObjectEntity(resultjson);
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
					// This runs on a worker thread, so the message is shown from the main thread.
					final String message = errorMessage;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, message, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The Boolean is always true or false, never null. Only JSONException is caught, so other
	 * runtime exceptions reach the caller.
	 */
	@Override
	public Boolean sendComments(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.GROWUP_SEND_COMMENTS_URL_POST, params);
			if (!Utils.isEmptyString(resultjson)) {

				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return true;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True only for result 0; catches only JSONException, as in sendComments.
	 */
	@Override
	public Boolean operateZan(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.ZANOPERATE_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return true;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Three outcomes: null for an empty reply, the query text on success, and the initial empty
	 * string for a rejected reply or a parse failure.
	 */
	@Override
	public String getShareGroupByNID(List<BasicNameValuePair> params) {
		errorMessage = null;
		String code = "";
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.GETSHARE_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					// getString returns a nested object or array in query as its JSON text, so the
					// caller always receives a string.
					code = jsonobject.getString("query");
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * The result code is not checked here. VersionEntity receives the raw reply, including an
	 * empty one, and any exception it throws becomes null.
	 */
	@Override
	public VersionEntity getLastVersionFromServer(
			List<BasicNameValuePair> params) {
		try {
			String jsonStr = HttpHelper.doPost(HttpConstants.GET_API + HttpConstants.GETLASTVERSIONFROMSERVER_URL, params);
			return new VersionEntity(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Hands back the raw reply text with no parsing. errorMessage and bBadToken are untouched, and
	 * there is no catch, so any exception from doPost reaches the caller.
	 */
	@Override
	public String registPushData(List<BasicNameValuePair> params) {
		String jsonStr = HttpHelper.doPost(HttpConstants.GET_API
				+ HttpConstants.REGISTDATA_URL_POST, params);
		return jsonStr;
	}

	/**
	 * True only for result 0; catches only JSONException.
	 */
	@Override
	public boolean modifyUserInfo(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API + HttpConstants.UPDATEOWN_DETAIL_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return true;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The header data travels as ordinary form pairs through doPost, not as a multipart upload.
	 * True only for result 0.
	 */
	@Override
	public boolean uploadUserHeader(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API + HttpConstants.USERHEADER_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return true;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same form-post and boolean path as uploadUserHeader against the background endpoint.
	 */
	@Override
	public boolean uploadBackground(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(
					HttpConstants.GET_API + HttpConstants.UPLOAD_BACKGROUND_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return true;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True only for result 0. This one and the other bind and unbind methods below catch any
	 * Exception, so a runtime error during parsing also gives false.
	 */
	@Override
	public boolean sendMoblieBindSms(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(
					HttpConstants.GET_API + HttpConstants.SEND_MOBILE_BIND_SMS_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return true;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same boolean path against the endpoint that posts a verification code to bind a mobile
	 * number.
	 */
	@Override
	public boolean sendVcodeBindMobile(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(
					HttpConstants.GET_API + HttpConstants.SEND_VCODE_BIND_MOBILE_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return true;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Same boolean path against the mobile unbind SMS endpoint.
	 */
	@Override
	public boolean sendMoblieUnBindSms(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(
					HttpConstants.GET_API + HttpConstants.SEND_MOBILE_UNBIND_SMS_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return true;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same boolean path against the endpoint that posts a code to unbind a mobile number.
	 */
	@Override
	public boolean sendVcodeUnBindMobile(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(
					HttpConstants.GET_API + HttpConstants.SEND_VCODE_UNBIND_MOBILE_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return true;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same boolean path against the email bind message endpoint.
	 */
	@Override
	public boolean sendEmailBindMsg(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(
					HttpConstants.GET_API + HttpConstants.SEND_EMAIL_BIND_MSG_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return true;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same boolean path against the endpoint that posts a code to bind an email.
	 */
	@Override
	public boolean sendVcodeBindEmail(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(
					HttpConstants.GET_API + HttpConstants.SEND_VCODE_BIND_EMAIL_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return true;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same boolean path against the email unbind message endpoint.
	 */
	@Override
	public boolean sendEmailUnBindMsg(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(
					HttpConstants.GET_API + HttpConstants.SEND_EMAIL_UNBIND_MSG_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return true;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same boolean path against the endpoint that posts a code to unbind an email.
	 */
	@Override
	public boolean sendVcodeUnBindEmail(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(
					HttpConstants.GET_API + HttpConstants.SEND_VCODE_UNBIND_EMAIL_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return true;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same boolean path against the endpoint that requests a code by phone or email.
	 */
	@Override
	public boolean sendMoblieOrEmailGetVcode(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(
					HttpConstants.GET_API + HttpConstants.SEND_PHONE_OR_EMAIL_GET_VCODE_URL_POST,
					params);
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return true;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same boolean path against the endpoint that posts a code to reset the password.
	 */
	@Override
	public boolean sendVcodeResetPwd(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(
					HttpConstants.GET_API + HttpConstants.SEND_VCODE_RESET_PWD_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return true;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads query as a bracketed comma list and returns its last element as the count. Example:
	 * query "[3,5,7]" becomes "3,5,7", splits into three parts and returns 7. An empty reply, a
	 * non-zero result or any exception gives 0.
	 */
	@Override
	public int getCommenZanNewMessageCount(List<BasicNameValuePair> params) {
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API + HttpConstants.COMMEN_ZAN_NEW_MESSAGE_COUNT_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return 0;
			} else {

				ReturnObjectEntity returnObjectEntity = new ReturnObjectEntity(resultjson);
				String query = returnObjectEntity.query;
				if (returnObjectEntity.result == 0) {
					// substring removes the first and last characters of query; a null query
					// throws here and the catch returns 0.
					query = query.substring(1, query.length() - 1);
					String[] str = query.split(",");
					String str1 = str[str.length - 1];
					// valueOf does not trim, so a last element such as " 7" throws
					// NumberFormatException, which the catch turns into 0.
					return Integer.valueOf(str1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * On success the whole reply goes to GrowthNewCommentZanMessageEntity.constructStatuses; null
	 * for an empty reply, a rejection or any exception.
	 */
	@Override
	public List<GrowthNewCommentZanMessageEntity> getCommenZanNewMessageList(
			List<BasicNameValuePair> params) {
		errorMessage = null;
		List<GrowthNewCommentZanMessageEntity> ls = null;
		try {
			String resultjson = HttpHelper
					.doPost(HttpConstants.GET_API
							+ HttpConstants.COMMEN_ZAN_NEW_MESSAGE_LIST_URL_POST,
							params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					ls = GrowthNewCommentZanMessageEntity
							.constructStatuses(jsonobject);
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ls;
	}

	/**
	 * Makes no request: it parses reply text the caller already holds. A GrowthRecordEntity is
	 * built from query only when the text and query are non-empty and result is 0; otherwise null.
	 */
	@Override
	public GrowthRecordEntity getGrowupRecordDetail(String jsonStr) {
		GrowthRecordEntity growthRecordEntity = null;
		try {
			if (!Utils.isEmptyString(jsonStr)) {
				ReturnObjectEntity returnObjectEntity = new ReturnObjectEntity(
						jsonStr);
				String query = returnObjectEntity.query;
				if (!Utils.isEmptyString(query)) {
					if (returnObjectEntity.result == 0) {
						growthRecordEntity = new GrowthRecordEntity(query);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return growthRecordEntity;
	}

	/**
	 * Three outcomes: null for an empty reply, the full word list on success, and the list created
	 * up front for a rejection or an exception. After an exception part-way through the array,
	 * that list keeps the words read before it.
	 */
	@Override
	public ArrayList<String> getMessageSensitiveWord(
			List<BasicNameValuePair> params) {
		errorMessage = null;
		ArrayList<String> list = new ArrayList<String>();
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.MESSAGESENSITIVEWORD_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					JSONArray jsonarr = jsonobject.getJSONArray("query");
					for (int i = 0, len = jsonarr.length(); i < len; i++) {
						list.add(jsonarr.getString(i));
					}
					return list;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * On success the whole reply goes to SMSSignEntity.constructStatuses; null for an empty reply,
	 * a rejection or any exception.
	 */
	@Override
	public List<SMSSignEntity> getSmsSignList(List<BasicNameValuePair> params) {
		errorMessage = null;
		List<SMSSignEntity> ls = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.MESSAGESIGN_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					ls = SMSSignEntity.constructStatuses(jsonobject);
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ls;
	}

	/**
	 * Returns the raw reply text after logging it; the result code is not examined. Null for an
	 * empty reply or any exception, and errorMessage is untouched.
	 */
	@Override
	public String getVerification(List<BasicNameValuePair> params) {
		String resultjson = null;
		try {
			resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.SEND_VICOD_REGISTER_URL_POST, params);
			Log.e("weixx", "-------11111111111111----------------->"
					+ resultjson);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return resultjson;
	}

	
	/**
	 * Same raw-reply path as getVerification against the register endpoint.
	 */
	@Override
	public String Register(List<BasicNameValuePair> params) {
		String resultjson = null;
		try {
			resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.REGISTER_URL_POST, params);
			Log.e("weixx", "------------------->" + resultjson);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return resultjson;
	}

	/**
	 * The ifpublic flag is not sent; it only goes with the successful reply to
	 * Join_PreSchoolEntity.constructJson.
	 */
	@Override
	public ArrayList<Join_PreSchoolEntity> getPreSchoolList(
			List<BasicNameValuePair> params, Boolean ifpublic) {
		errorMessage = null;
		ArrayList<Join_PreSchoolEntity> ls = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.SELECT_PRESCHOOL_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					ls = Join_PreSchoolEntity.constructJson(jsonobject,
							ifpublic);
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ls;
	}

	/**
	 * On success the whole reply goes to Join_ClassEntity.constructJson; null for an empty reply,
	 * a rejection or any exception.
	 */
	@Override
	public ArrayList<Join_ClassEntity> getClassList(
			List<BasicNameValuePair> params) {
		errorMessage = null;
		ArrayList<Join_ClassEntity> ls = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.SELECT_CLASSLIST_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					ls = Join_ClassEntity.constructJson(jsonobject);
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ls;
	}

	/**
	 * Returns the "id" inside query as a string. Example: query {"id":"42"} returns "42". Null for
	 * an empty reply, an empty query, a rejection or a parse error.
	 */
	@Override
	public String AppliedPreschool(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.APPLIEDFORPRESCHLLO_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					// getString turns a nested query object into its JSON text, which is parsed
					// again just below.
					String query=jsonobject.getString("query");
					if(!Utils.isEmptyString(query)){
						JSONObject queryobject=new JSONObject(query);
						String ida=queryobject.getString("id");
						return ida;
					}
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True only for result 0; any exception gives false.
	 */
	@Override
	public boolean CancelAppliedPreschool(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.CANCELAPPLIED_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return true;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the literal "success" on result 0, the server message on rejection (also kept in
	 * errorMessage), and null otherwise. A rejection without "message" throws at getString and
	 * also ends as null.
	 */
	@Override
	public String ModifUserInfo(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.MODIY_USER_INFO_URL_POST, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return "success";
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
					return jsonobject.getString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return null;

	}
	/**
	 * Returns query as text on success. The reply is parsed without an emptiness check, so an
	 * empty reply throws inside new JSONObject and the catch returns null.
	 */
	@Override
	public String Join_Audit(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resname = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.JOIN_AUDIT_URL_POST, params);
			JSONObject jsonobject = new JSONObject(resname);
			int result =jsonobject.getInt("result");
			if(result==0){
				String query = jsonobject.getString("query");
				return query;
			}else{
				if(result==-2){
					AbaobaoApplication.bBadToken = true;
				}
				errorMessage = jsonobject.optString("message");		
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True only for result 0. As in Join_Audit, an empty reply fails in the parser and gives
	 * false.
	 */
	@Override
	public boolean Close_AuditToast(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.CLOSE_AUDIT_TOAST_URL_POST, params);
			JSONObject jsonobject = new JSONObject(resultjson);
			int result = jsonobject.getInt("result");
			if (result == 0) {
				return true;
			} else {
				if (result == -2) {
					AbaobaoApplication.bBadToken = true;
				}
				errorMessage = jsonobject.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Same result-and-query path as the growth record lists, with the query text parsed by
	 * CourseEntity.constructStatuses.
	 */
	@Override
	public List<CourseEntity> getCourseList(List<BasicNameValuePair> params) {
		List<CourseEntity> ls = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.URL_COURSE_LISTPOST, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				ReturnObjectEntity returnObjectEntity = new ReturnObjectEntity(
						resultjson);
				String query = returnObjectEntity.query;
				if (Utils.isEmptyString(query)) {
					return null;
				} else {
					if (returnObjectEntity.result == 0) {
						ls = CourseEntity.constructStatuses(query);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ls;
	}
	/**
	 * Same path as getCourseList against the pure-text course endpoint.
	 */
	@Override
	public List<CourseEntity> getCoursePureTextList(
			List<BasicNameValuePair> params) {
		List<CourseEntity> ls = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.URL_COURSE_PURE_TEXT_LISTPOST, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				ReturnObjectEntity returnObjectEntity = new ReturnObjectEntity(
						resultjson);
				String query = returnObjectEntity.query;
				if (Utils.isEmptyString(query)) {
					return null;
				} else {
					if (returnObjectEntity.result == 0) {
						ls = CourseEntity.constructStatuses(query);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ls;
	}

	/**
	 * Builds a multipart entity with a "Token" text part and the file under the field name
	 * "Filed", posts it with HttpHelper.doPostFile and returns the raw result code. An empty reply
	 * or any exception returns -1.
	 */
	@Override
	public int uploadCrashFile(String token, File file) {
		try {
			HttpEntity httpEntity = MultipartEntityBuilder.create()
					.addPart("Token",new StringBody(token))
					.addPart("Filed",new FileBody(file))
					.build();
			String resultjson = HttpHelper.doPostFile(HttpConstants.GET_API
					+ HttpConstants.CRASHLOG_URL_POST, httpEntity);
			if (Utils.isEmptyString(resultjson)) {
				return -1;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Delegates with utype and pid both null, so the body carries neither field.
	 */
	@Override
	public String postFile(String token, String url, String filePath) {
		return postFile(token, url, filePath, null, null);
	}

	/**
	 * Uploads pm.attach_local and passes pm along so the transfer can report progress through
	 * pm.mUploadListener and stop when pm.stoped is set.
	 */
	@Override
	public String postFile(String token, String url, GrowthRecordUploadEntity pm) {
		return postFile(token, url, pm.attach_local, null, null, pm);
	}

	/**
	 * Delegates with pm null, which selects the plain copy loop with no progress and no stopping.
	 */
	@Override
	public String postFile(String token, String url, String filePath,
			String utype, String pid) {
		return postFile(token, url, filePath, utype, pid, null);
	}
	
	/**
	 * Writes a multipart/form-data body over a chunked connection: Token, optional isvideo,
	 * extend, utype and pid, then _sign_, _time_, _version_, _os_, _lang_ and _app_, and last the
	 * file under "Filed". Returns the reply's query on result 0 and null otherwise, including
	 * after a stop or an exception.
	 */
	@Override
	public String postFile(String token, String url, String filePath,
			String utype, String pid, GrowthRecordUploadEntity pm) {
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		String extendstr = "";
		// The same boundary goes into the Content-Type header set by HttpConnect and into every
		// delimiter below; if they differed the server could not split the parts. The final
		// delimiter adds a trailing "--".
		String BOUNDARY = "*****";
		String result = null;

		// Collects the same name and value pairs written to the body before the signature;
		// getCommParams receives this map with the URL and the time to produce the _sign_ value.
		Map<String, String> tempParams = new HashMap<String, String>();
		tempParams.put("Token", token);
		try {

			/**
			 * 上传路径
			 */
			conn = HttpConnect(url, BOUNDARY);
			// HttpConnect returns null for a malformed URL; connect() then throws
			// NullPointerException, which the catch turns into a null result.
			conn.connect();
			dos = new DataOutputStream(conn.getOutputStream());
			// Each text part is a delimiter line, a Content-Disposition line, an empty line, the
			// value and a CRLF; the following parts repeat this layout.
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"Token\""
					+ "\r\n");
			dos.writeBytes("\r\n");
			dos.writeBytes(token);
			dos.writeBytes("\r\n");

			String filename = "image.jpg"; // 匿名
			// The video test ignores case: "CLIP.MP4" adds isvideo=1 and names the part image.mp4,
			// and any .3gp path becomes image.3gp. Other paths keep image.jpg.
			if (filePath.toLowerCase().endsWith(".mp4")
					|| filePath.toLowerCase().endsWith(".3gp")) {
				dos.writeBytes("--" + BOUNDARY + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"isvideo\""
						+ "\r\n");
				dos.writeBytes("\r\n");
				dos.writeBytes("1");
				dos.writeBytes("\r\n");

				filename = filePath.toLowerCase().endsWith(".mp4") ? "image.mp4"
						: "image.jpg";
				filename = filePath.toLowerCase().endsWith(".3gp") ? "image.3gp"
						: filename;
				tempParams.put("isvideo", "1");
			}

			// These tests are case-sensitive, so "a.JPG" adds no extend field and is sent as
			// image.jpg. A path can end with at most one of the four suffixes, so a single
			// extension value is written.
			Boolean isJPGFile = filePath.endsWith(".jpg");
			Boolean isJPEGFile = filePath.endsWith(".jpeg");
			Boolean isPNGFile = filePath.endsWith(".png");
			Boolean isGIFFile = filePath.endsWith(".gif");

			if (isJPGFile || isPNGFile || isJPEGFile || isGIFFile) {
				dos.writeBytes("--" + BOUNDARY + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"extend\""
						+ "\r\n");
				dos.writeBytes("\r\n");
				if (isJPGFile) {
					filename = "image.jpg"; // 匿名
					extendstr = ".jpg";
					dos.writeBytes(extendstr);
				}
				if (isPNGFile) {
					filename = "image.png"; // 匿名
					extendstr = ".png";
					dos.writeBytes(extendstr);
				}
				if (isJPEGFile) {
					filename = "image.jpeg"; // 匿名
					extendstr = ".jpeg";
					dos.writeBytes(extendstr);
				}
				if (isGIFFile) {
					filename = "image.gif"; // 匿名
					extendstr = ".gif";
					dos.writeBytes(extendstr);
				}
				dos.writeBytes("\r\n");
				tempParams.put("extend", extendstr);
			}
			// utype "1" adds both utype and pid, "2" adds only utype, and null or any other value
			// adds neither. Both fields also go into tempParams so they are part of what gets
			// signed.
			if ("1".equals(utype)) {
				dos.writeBytes("--" + BOUNDARY + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"utype\""
						+ "\r\n");
				dos.writeBytes("\r\n");
				dos.writeBytes(utype);
				dos.writeBytes("\r\n");
				tempParams.put("utype", utype);

				dos.writeBytes("--" + BOUNDARY + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"pid\""
						+ "\r\n");
				dos.writeBytes("\r\n");
				dos.writeBytes(pid);
				dos.writeBytes("\r\n");
				tempParams.put("pid", pid);
			} else if ("2".equals(utype)) {
				dos.writeBytes("--" + BOUNDARY + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"utype\""
						+ "\r\n");
				dos.writeBytes("\r\n");
				dos.writeBytes(utype);
				dos.writeBytes("\r\n");
				tempParams.put("utype", utype);
			}

			// Seconds since the epoch, taken once so the signature and the _time_ field carry the
			// same value. Example: 12,345,678 ms becomes 12345.
			long currentheard = System.currentTimeMillis() / 1000;
			String sign = HttpHelper.getCommParams(url, tempParams, currentheard);

			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"_sign_\""
					+ "\r\n");
			dos.writeBytes("\r\n");
			dos.writeBytes(sign);
			dos.writeBytes("\r\n");

			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"_time_\""
					+ "\r\n");
			dos.writeBytes("\r\n");
			dos.writeBytes(currentheard + "");
			dos.writeBytes("\r\n");

			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"_version_\""
					+ "\r\n");
			dos.writeBytes("\r\n");
			// writeBytes keeps only the low byte of each char, so version and lang, like the token
			// and sign, are written correctly only when they are ASCII.
			dos.writeBytes(AbaobaoApplication.version);
			dos.writeBytes("\r\n");

			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"_os_\""
					+ "\r\n");
			dos.writeBytes("\r\n");
			dos.writeBytes("1");
			dos.writeBytes("\r\n");

			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"_lang_\""
					+ "\r\n");
			dos.writeBytes("\r\n");
			dos.writeBytes(AbaobaoApplication.lang);
			dos.writeBytes("\r\n");

			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"_app_\""
					+ "\r\n");
			dos.writeBytes("\r\n");
			dos.writeBytes("1");
			dos.writeBytes("\r\n");

			dos.writeBytes("--" + BOUNDARY + "\r\n");
			// The part always carries a fixed name such as image.png, never the local file name;
			// only its extension follows the path.
			dos.writeBytes("Content-Disposition: form-data; name=\"Filed\";filename=\""
					+ filename + "\"\r\n");
			dos.writeBytes("Content-Type: application/octet-stream" + "\r\n");
			dos.writeBytes("\r\n");

			// Copies the file in reads of up to 1024 bytes; each read writes exactly the c bytes
			// it returned.
			FileInputStream fis = new FileInputStream(filePath);
			long totalRead = 0;
			byte[] buffer = new byte[1024];
            int c = 0;
            // With pm set, the loop also stops early once pm.stoped turns true; the request is
            // then dropped unfinished, so the server gets no truncated file.
            if(pm!=null) {
	            // totalRead counts the bytes written so far and feeds the progress figure below.
	            while ((c = fis.read(buffer)) != -1&&!pm.stoped) {
	            	dos.write(buffer, 0, c);
	            	totalRead+=c;
	            	if (pm!=null&&!TextUtils.isEmpty(pm.attach_size)&&pm.mUploadListener!=null) {
						try {
							Log.d("UploadUtil", "pm.attach_size:"+pm.attach_size);
							// attach_size is a text such as "2 KB": the number is scaled by 1024
							// for KB or 1024*1024 for MB, and progress is 100*bytesRead/size.
							// Example: "2 KB" gives 2048; after 1024 bytes the listener gets 50.
							// Another unit leaves size 0, the long division throws, and that
							// update is skipped.
							String[] split = pm.attach_size.split(" ");
							float file_size = 0;
							if("KB".equals(split[1].toUpperCase()))file_size = Float.parseFloat(pm.attach_size.split(" ")[0]) * 1024;
							if("MB".equals(split[1].toUpperCase()))file_size = Float.parseFloat(pm.attach_size.split(" ")[0]) * 1024 * 1024;
							pm.mUploadListener.updateProgress((int)(100*totalRead/(long)file_size));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
	            }
	            // A stop returns null without reading any reply; the finally block still closes
	            // dos and disconnects.
	            if (pm.stoped) {
	            	fis.close();
	            	conn.disconnect();
	            	return result;
	            }
	        } else {
	        	while ((c = fis.read(buffer)) != -1) {
	            	dos.write(buffer, 0, c);
	            }
	        }
            // A CRLF ends the file bytes, then the closing delimiter with its trailing "--" ends
            // the body.
            dos.writeBytes("\r\n");
			dos.writeBytes("--" + BOUNDARY + "--" + "\r\n");
			fis.close();
			dos.flush();
			// onFinish runs after the body is flushed but before the reply is read, so it marks
			// the end of sending, not a successful upload.
			if (pm!=null&&pm.mUploadListener!=null) {
				pm.mUploadListener.onFinish();
			}

			// Reading the reply completes the request. An HTTP error status makes getInputStream
			// throw IOException, which the catch handles, leaving result null.
			InputStream is = conn.getInputStream();
			StringBuffer b = new StringBuffer();
			int ch;
			// Each byte becomes one char from 0 to 255; re-encoding those chars as ISO-8859-1
			// restores the original bytes, which are then decoded as UTF-8, so a three-byte UTF-8
			// character read as three chars comes back as one.
			while ((ch = is.read()) != -1) {
				b.append((char) ch);
			}

			String response = new String(b.toString().getBytes("iso8859-1"), "utf-8");
			Log.e("上传图片back", response);
			// A reply that is not JSON, or lacks "result", throws here and leaves result null.
			JSONObject jsonobject = new JSONObject(response);
			int r = jsonobject.getInt("result");
			if (r == 0) {
				result = jsonobject.getString("query");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Uses the same body layout as postFile without utype and pid, and cannot be stopped part-way.
	 * Progress is measured against the file length on disk. pm is read without a null check, so a
	 * null pm ends in the catch with a null result.
	 */
	@Override
	public String postFileShowProgress(String token, String url,
			String filePath, PhotoInfoEntity pm) {
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		String extendstr = "";
		String BOUNDARY = "*****";
		String result = null;

		Map<String, String> tempParams = new HashMap<String, String>();
		tempParams.put("Token", token);
		// length stays 0 when the path is not a regular file; progress updates are then skipped,
		// and opening the stream below fails into the catch.
		File file=new File(filePath);
		long length=0;
		if (file!=null&&file.isFile()) {
			length=file.length();
		}
		try {

			/**
			 * 上传路径
			 */
			conn = HttpConnect(url, BOUNDARY);
			conn.connect();
			dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"Token\""
					+ "\r\n");
			dos.writeBytes("\r\n");
			dos.writeBytes(token);
			dos.writeBytes("\r\n");

			String filename = "image.jpg"; // 匿名
			if (filePath.toLowerCase().endsWith(".mp4")
					|| filePath.toLowerCase().endsWith(".3gp")) {
				dos.writeBytes("--" + BOUNDARY + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"isvideo\""
						+ "\r\n");
				dos.writeBytes("\r\n");
				dos.writeBytes("1");
				dos.writeBytes("\r\n");

				filename = filePath.toLowerCase().endsWith(".mp4") ? "image.mp4"
						: "image.jpg";
				filename = filePath.toLowerCase().endsWith(".3gp") ? "image.3gp"
						: filename;
				tempParams.put("isvideo", "1");
			}

			// Same case-sensitive image tests as postFile; a matching path adds one extend field
			// and also puts it into tempParams for the signature.
			Boolean isJPGFile = filePath.endsWith(".jpg");
			Boolean isJPEGFile = filePath.endsWith(".jpeg");
			Boolean isPNGFile = filePath.endsWith(".png");
			Boolean isGIFFile = filePath.endsWith(".gif");

			if (isJPGFile || isPNGFile || isJPEGFile || isGIFFile) {
				dos.writeBytes("--" + BOUNDARY + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"extend\""
						+ "\r\n");
				dos.writeBytes("\r\n");
				if (isJPGFile) {
					filename = "image.jpg"; // 匿名
					extendstr = ".jpg";
					dos.writeBytes(extendstr);
				}
				if (isPNGFile) {
					filename = "image.png"; // 匿名
					extendstr = ".png";
					dos.writeBytes(extendstr);
				}
				if (isJPEGFile) {
					filename = "image.jpeg"; // 匿名
					extendstr = ".jpeg";
					dos.writeBytes(extendstr);
				}
				if (isGIFFile) {
					filename = "image.gif"; // 匿名
					extendstr = ".gif";
					dos.writeBytes(extendstr);
				}
				dos.writeBytes("\r\n");
				tempParams.put("extend", extendstr);
			}

			// Taken once so the signature and _time_ match, as in postFile.
			long currentheard = System.currentTimeMillis() / 1000;
			String sign = HttpHelper.getCommParams(url, tempParams, currentheard);

			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"_sign_\""
					+ "\r\n");
			dos.writeBytes("\r\n");
			dos.writeBytes(sign);
			dos.writeBytes("\r\n");

			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"_time_\""
					+ "\r\n");
			dos.writeBytes("\r\n");
			dos.writeBytes(currentheard + "");
			dos.writeBytes("\r\n");

			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"_version_\""
					+ "\r\n");
			dos.writeBytes("\r\n");
			dos.writeBytes(AbaobaoApplication.version);
			dos.writeBytes("\r\n");

			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"_os_\""
					+ "\r\n");
			dos.writeBytes("\r\n");
			dos.writeBytes("1");
			dos.writeBytes("\r\n");

			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"_lang_\""
					+ "\r\n");
			dos.writeBytes("\r\n");
			dos.writeBytes(AbaobaoApplication.lang);
			dos.writeBytes("\r\n");

			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"_app_\""
					+ "\r\n");
			dos.writeBytes("\r\n");
			dos.writeBytes("1");
			dos.writeBytes("\r\n");

			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"Filed\";filename=\""
					+ filename + "\"\r\n");
			dos.writeBytes("Content-Type: application/octet-stream" + "\r\n");
			dos.writeBytes("\r\n");

			FileInputStream fis = new FileInputStream(filePath);
			byte[] buffer = new byte[1024];
            int c = 0;
            if (pm.uploadListener!=null) {
            	long currentreadlenght=0;
            	while ((c = fis.read(buffer)) != -1) {
					dos.write(buffer, 0, c);
					currentreadlenght+=c;
					if (length>0&&pm.uploadListener!=null) {
						try {
							// The multiply happens in long before the division, so large files do
							// not overflow. Example: 3,000 of 12,000 bytes gives (100*3000)/12000
							// = 25.
							int progress=(int) ((100*currentreadlenght)/length);
							pm.uploadListener.updateProgress(progress);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}else {
				while ((c = fis.read(buffer)) != -1) {
					dos.write(buffer, 0, c);
				}
			}
            dos.writeBytes("\r\n");
			dos.writeBytes("--" + BOUNDARY + "--" + "\r\n");
			fis.close();
			dos.flush();

			// Runs once the body is flushed, before the reply is read, as in postFile.
			if (pm.uploadListener!=null) {
				pm.uploadListener.onFinish();
			}

			InputStream is = conn.getInputStream();
			StringBuffer b = new StringBuffer();
			int ch;
			while ((ch = is.read()) != -1) {
				b.append((char) ch);
			}
			// Rebuilds the UTF-8 reply from single-byte chars, as in postFile, before reading
			// result and query.
			String response = new String(b.toString().getBytes("iso8859-1"), "utf-8");
			JSONObject jsonobject = new JSONObject(response);
			int r = jsonobject.getInt("result");
			if (r == 0) {
				result = jsonobject.getString("query");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}


	/**
	 * Configures a multipart POST without connecting. Chunked streaming lets the body be sent
	 * without knowing its length first, and both timeouts are 60 seconds. Returns null for a
	 * malformed URL or when openConnection throws; an IOException from a later setter returns the
	 * connection partly configured.
	 */
	private HttpURLConnection HttpConnect(String aimurl, String BOUNDARY) {
		HttpURLConnection conn=null;int TIME_OUT = 1000 * 60;
		try {
			URL url = new URL(aimurl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// 每次上传块大小为128K
			conn.setChunkedStreamingMode(1024 * 128);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
			// Asks for an uncompressed reply so the callers' byte loop reads the body as sent.
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			
		} catch (MalformedURLException e) {
		 e.printStackTrace();
		 return null;
		} catch (IOException e) {
		  e.printStackTrace();
		}
		return conn;
	}

	/**
	 * On success returns a two-element array of query's "hurl" and "name"; null for an empty reply
	 * or a parse error. A rejection also returns null with errorMessage set, and here -2 does not
	 * raise bBadToken.
	 */
	@Override
	public String[] getHXUserInfo(List<BasicNameValuePair> params) {
		errorMessage = null;
		String[] hApic = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.HX_USER_INFO, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					jsonobject = jsonobject.getJSONObject("query");
					hApic = new String[2];
					hApic[0] = jsonobject.getString("hurl");
					hApic[1] = jsonobject.getString("name");
				} else {
					errorMessage = jsonobject.optString("message");
				}
				return hApic;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Turns each number in query.cardList, a time in seconds, into local date-time text with the
	 * year-month-day-hour-minute pattern below. Null for an empty reply, a rejection or a
	 * JSONException.
	 */
	@Override
	public String[] getPickupList(List<BasicNameValuePair> params) {
		errorMessage = null;
		String[] list = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.PICK_UP_LIST, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					jsonobject = jsonobject.getJSONObject("query");
					JSONArray jsonarr = jsonobject.getJSONArray("cardList");
					list = new String[jsonarr.length()];
					for (int i = 0; i < jsonarr.length(); i++) {
						// getLong returns a long, so 1000 times it is computed in long and large
						// second counts are not truncated. Example: 60 becomes 60000 ms.
						CharSequence s = DateFormat
								.format("yyyy年MM月dd日kk点mm分",
										1000 * jsonarr.getLong(i));
						list[i] = s.toString();
					}
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * On success the query array is written back to JSON text and parsed by NotifyList.json2Bean;
	 * every other path returns null.
	 */
	@Override
	public List<NotifyList> getNotifyList(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.NOTIFY_LIST, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					JSONArray jsonarr = jsonobject.getJSONArray("query");
					return NotifyList.json2Bean(jsonarr.toString());
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True only for result 0; catches only JSONException.
	 */
	@Override
	public boolean revocationNotify(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.NOTIFY_CANCEL, params);
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return true;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same boolean path against the notify stick endpoint.
	 */
	@Override
	public boolean stickNotify(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.NOTIFY_STICK, params);
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return true;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * Same boolean path against the endpoint that cancels a stick.
	 */
	@Override
	public boolean cancelStickNotify(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.NOTIFY_CANCEL_STICK, params);
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return true;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same boolean path against the invite parent endpoint.
	 */
	@Override
	public boolean inviteParent(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.INVITE_PARENT, params);
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return true;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * On success copies each element of the query array into a String array of the same length;
	 * null for an empty reply, a rejection or a JSONException.
	 */
	@Override
	public String[] getJpushTags(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.GET_JPUSH_TAG, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					JSONArray jsonArray = jsonobject.getJSONArray("query");
					String[] tags = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						tags[i] = jsonArray.getString(i);
					}
					return tags;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts to the same endpoint as getAddressBookGroupList but returns a flat AddressBookEntity
	 * list built by the one-argument constructStatuses.
	 */
	@Override
	public List<AddressBookEntity> getTeacherRole_Students(
			List<BasicNameValuePair> params) {
		errorMessage = null;
		List<AddressBookEntity> ls = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.TEACHER_SELECT_STUDENT, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					ls = AddressBookEntity.constructStatuses(jsonobject);
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ls;
	}

	/**
	 * SyncHttpClient runs the request and its callback on the calling thread, so this method
	 * returns this request's result, which the callback stores in mLatestNotifyMsg. The params
	 * argument is ignored; the token comes from AbaobaoApplication.
	 */
	@Override
	public LatestNotifyMsg getLatestNotifyMsg(List<BasicNameValuePair> params) {
		errorMessage = null;
		// Reset before the request so a failed or rejected call returns null instead of the object
		// from a previous call.
		mLatestNotifyMsg = null;
		AsyncHttpClient client = new SyncHttpClient();
		RequestParams param = new RequestParams();
		param.put("Token", AbaobaoApplication.token);
		// addCommParams receives the endpoint path rather than the full URL, and the params it
		// returns are the ones posted.
		param = HttpHelper.addCommParams(HttpConstants.LATEST_NOTIFY, param);
		String url = HttpConstants.GET_API + HttpConstants.LATEST_NOTIFY;

		client.post(url, param, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				 // A failed transport leaves errorMessage null, so the caller cannot tell it apart
				 // from an empty reply.
				 mLatestNotifyMsg = null;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String resultjson) {
				if (Utils.isEmptyString(resultjson)) {
					mLatestNotifyMsg = null;
				} else {
					try {
						JSONObject jsonobject = new JSONObject(resultjson);
						int result = jsonobject.getInt("result");
						// Only a successful reply with a "query" object sets the field that the
						// method returns after post() comes back.
						if (result == 0) {
							mLatestNotifyMsg = new LatestNotifyMsg(jsonobject.getJSONObject("query"));
						} else {
							if (result == -2) {
								AbaobaoApplication.bBadToken = true;
							}
							errorMessage = jsonobject.optString("message");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		return mLatestNotifyMsg;
	}

	/**
	 * On success the query object is written back to text and parsed by Receipt.json2Bean; every
	 * other path returns null.
	 */
	@Override
	public Receipt getNotifyReceipt(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.NOTIFY_RECEIPT, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return Receipt.json2Bean(jsonobject.getJSONObject("query").toString());
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * On success query is passed as text to O2OVisited.json2Bean; every other path returns null.
	 */
	@Override
	public O2OVisited isO2OOn(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.O2O_IS_ON, params);
			if (Utils.isEmptyString(resultjson)) {
				return null;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return O2OVisited.json2Bean(jsonobject.getString("query"));
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Defaults to true: an empty reply, a rejection or any exception all report visited. Only a
	 * successful reply can return false, through optBoolean on query.isvisited, which is also
	 * false when the key is missing.
	 */
	@Override
	public boolean isO2OVisited(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.O2O_IS_VISITED, params);
			if (Utils.isEmptyString(resultjson)) {
				return true;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return jsonobject.getJSONObject("query").optBoolean("isvisited");
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (Exception e) {}
		return true;
	}

	/**
	 * Returns nothing; its only effects are the request itself, errorMessage and bBadToken.
	 */
	@Override
	public void doDAU(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.DAU, params);
			if (Utils.isEmptyString(resultjson)) {
				return ;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return ;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same side-effect-only path as doDAU against the logout endpoint.
	 */
	@Override
	public void userLogOut(List<BasicNameValuePair> params) {
		errorMessage = null;
		try {
			String resultjson = HttpHelper.doPost(HttpConstants.GET_API
					+ HttpConstants.USER_LOGOUT, params);
			if (Utils.isEmptyString(resultjson)) {
				return ;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				int result = jsonobject.getInt("result");
				if (result == 0) {
					return ;
				} else {
					if (result == -2) {
						AbaobaoApplication.bBadToken = true;
					}
					errorMessage = jsonobject.optString("message");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches version JSON with a GET and returns true only when its "version" field, parsed as an
	 * int, exceeds currentVersion; a missing field counts as 0. A non-numeric version throws
	 * NumberFormatException, which this catch does not handle, so it reaches the caller.
	 */
	@Override
	public boolean checkUpdateOnFir(int currentVersion) {
		try {
			String resultjson = HttpHelper.doGet("http://fir.im/api/v2/app/version/YOUR_FIR_APP_ID?token=YOUR_FIR_API_TOKEN");
			if (Utils.isEmptyString(resultjson)) {
				return false;
			} else {
				JSONObject jsonobject = new JSONObject(resultjson);
				if (Integer.parseInt(jsonobject.optString("version", "0")) > currentVersion) {
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Makes no request: it parses reply text the caller holds. Each query element becomes a
	 * NewMegEntity with only the keys present copied, and a nested "note" is flattened into the Ne
	 * fields. Null for empty text, a missing or non-zero result, no query, or a JSONException.
	 */
	@Override
	public List<NewMegEntity> getNoReadCommentList(String jsonStr) {
		if (Utils.isEmptyString(jsonStr))
			return null;
		try {
			JSONObject jsonobject = new JSONObject(jsonStr);
			if (jsonobject.has("result") && jsonobject.getInt("result") == 0) {
				if (jsonobject.has("query")) {
					JSONArray jsonarray = jsonobject.getJSONArray("query");
					List<NewMegEntity> meglist = new ArrayList<NewMegEntity>();
					JSONObject jsonobj = null;
					for (int i = 0; i < jsonarray.length(); i++) {
						NewMegEntity entity = new NewMegEntity();
						jsonobj = jsonarray.getJSONObject(i);
						if (jsonobj.has("userId")) {
							entity.setUserId(jsonobj.getString("userId"));
						}
						if (jsonobj.has("name")) {
							entity.setName(jsonobj.getString("name"));
						}
						if (jsonobj.has("headUrl")) {
							entity.setHeadUrl(jsonobj.getString("headUrl"));
						}
						if (jsonobj.has("content")) {
							entity.setContent(jsonobj.getString("content"));
						}
						if (jsonobj.has("time")) {
							entity.setTime(jsonobj.getString("time"));
						}
						if (jsonobj.has("isZan")) {
							entity.setIsZan(jsonobj.getInt("isZan"));
						}
						if (jsonobj.has("note")) {
							JSONObject jsonobj1 = jsonobj
									.getJSONObject("note");
							// Gson maps the note object onto NoteEntity, whose getters then fill
							// the entity's Ne fields.
							Gson gson = new Gson();
							NoteEntity note = gson.fromJson(jsonobj1.toString(),
									NoteEntity.class);
							entity.setNeContent(note.getContent());
							entity.setNeNid(note.getNid());
							entity.setNeUserId(note.getUserId());
							entity.setNePic(note.getPic());
						}
						meglist.add(entity);
					}
					return meglist;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Makes no request: on result 0 it copies query's "num" and "headUrl", whichever are present,
	 * into a NewMegIndexEntity. Null for empty text, a missing or non-zero result, no query, or a
	 * JSONException.
	 */
	@Override
	public NewMegIndexEntity getNoReadCommentNum(String jsonStr) {
		if (Utils.isEmptyString(jsonStr))
			return null;
		try {
			JSONObject jsonobject = new JSONObject(jsonStr);
			if (jsonobject.has("result") && jsonobject.getInt("result") == 0) {
				if (jsonobject.has("query")) {
					JSONObject jsonobj = jsonobject.getJSONObject("query");
					NewMegIndexEntity newMegEntity = new NewMegIndexEntity();
					if (jsonobj.has("num")) {
						newMegEntity.setNum(jsonobj.getInt("num"));
					}
					if (jsonobj.has("headUrl")) {
						newMegEntity.setHeadurl(jsonobj.getString("headUrl"));
					}
					return newMegEntity;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
