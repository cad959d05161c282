/*
 * Declares every server call the app makes, one method per endpoint. Most take form parameters as
 * name-value pairs and return a parsed entity, a list, a flag or text. The return type shows what
 * the caller gets: entities and lists for data, boolean for success, and String or String[] for
 * single values. A few methods parse a string argument instead, and the upload methods take a
 * token plus a path or an upload entity.
 */
package net.calririo.http;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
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

import org.apache.http.message.BasicNameValuePair;

/**
 * 服务器接口：每个方法把表单参数 POST 到 HttpConstants.GET_API + 接口名，并解析返回的
 * {"result", "message", "query"}。实现见 AbaobaoGet2ApiImpl；失败时的提示由 getErrorMessage 取得。
 */
public interface AbaobaoGet2Api {

	/**
	 * Takes no arguments, so it can only report state that the implementation keeps between calls.
	 * Read it right after the failing call, before another call can change it.
	 */
	String getErrorMessage();
	/**
	 * Returns the whole UserLogin entity rather than a flag, so the caller gets the account data
	 * from the same reply.
	 */
	UserLogin login(List<BasicNameValuePair> params);
	List<GrowthRecordEntity> getGrowthRecordList(List<BasicNameValuePair> params);
	List<GrowthRecordEntity> getGrowthRecordClassList(List<BasicNameValuePair> params);
	List<ReceivedEntity> getReturnReceivedEntityLIst(List<BasicNameValuePair> params);
	List<GrowthRecordEntity> getBabytimelineList(List<BasicNameValuePair> params);
	/**
	 * Keyed by string, with a list of students as each value, so one reply can carry several
	 * grouped student lists.
	 */
	Map<String, List<StudentInfoEntity>> getPersonalInfoList(List<BasicNameValuePair> params);
	TeacherInfoEntity getTeacherPersonalInfo(List<BasicNameValuePair> params);
	/**
	 * Returns a map rather than a flag, so the caller can read more than one value from the reply.
	 */
	Map<String, String> deleteOrRevokeGrowupRecord(List<BasicNameValuePair> params);
	/**
	 * The class variant of the call above, with the same map result.
	 */
	Map<String, String> deleteOrRevokeGrowupRecordClass(List<BasicNameValuePair> params);
	List<VideoEntity> getAllVideoList(List<BasicNameValuePair> params);
	/**
	 * Also takes a VideoEntity list as a second input, so such a list, for example from
	 * getAllVideoList, must exist before this call.
	 */
	ArrayList<VideoSwitchEntity> getVideoLiveSwitchList(List<BasicNameValuePair> params,List<VideoEntity> list);
	NodeVideoLiveEntity getNodeVideoLive(List<BasicNameValuePair> params);
	List<NodeVideoEntity> getNodeVideoList(List<BasicNameValuePair> params);
	boolean openOrCloseCamera(List<BasicNameValuePair> params);
	List<AddressBookGroupEntity> getAddressBookGroupList(List<BasicNameValuePair> params);
	List<AddressBookGroupEntity> getNotifyMemberList(List<BasicNameValuePair> params);
	List<AddressBookGroupEntity> getAddressBookGroup(List<BasicNameValuePair> params);
	List<AddressBookEntity> getAddressBookMember(List<BasicNameValuePair> params);
	boolean updatePWD(List<BasicNameValuePair> params);
	boolean getSchoolLevel(List<BasicNameValuePair> params);
	BindingInfoEntity getBindingInfo(List<BasicNameValuePair> params);
	/**
	 * The only call that takes a Context in addition to its parameters.
	 */
	ReturnObjectEntity sendGrowupRecord(Context context,List<BasicNameValuePair> params);
	/**
	 * This call and operateZan return a boxed Boolean rather than boolean, so callers should not
	 * unbox the result without a null check.
	 */
	Boolean sendComments(List<BasicNameValuePair> params);
	Boolean operateZan(List<BasicNameValuePair> params);
	String getShareGroupByNID(List<BasicNameValuePair> params);
	VersionEntity getLastVersionFromServer(List<BasicNameValuePair> params);
	String registPushData(List<BasicNameValuePair> params);
	boolean modifyUserInfo(List<BasicNameValuePair> params);
	boolean uploadUserHeader(List<BasicNameValuePair> params);
	boolean uploadBackground(List<BasicNameValuePair> params);
	/**
	 * Going by name, the bind and unbind calls come in pairs: a send...Sms or send...Msg call
	 * delivers a code, and the matching sendVcode call submits it.
	 */
	boolean sendMoblieBindSms(List<BasicNameValuePair> params);
	boolean sendVcodeBindMobile(List<BasicNameValuePair> params);
	boolean sendMoblieUnBindSms(List<BasicNameValuePair> params);
	boolean sendVcodeUnBindMobile(List<BasicNameValuePair> params);
	boolean sendEmailBindMsg(List<BasicNameValuePair> params);
	boolean sendVcodeBindEmail(List<BasicNameValuePair> params);
	boolean sendEmailUnBindMsg(List<BasicNameValuePair> params);
	boolean sendVcodeUnBindEmail(List<BasicNameValuePair> params);
	boolean sendMoblieOrEmailGetVcode(List<BasicNameValuePair> params);
	boolean sendVcodeResetPwd(List<BasicNameValuePair> params);
	/**
	 * Returns a plain int count, while the next method returns the items themselves.
	 */
	int getCommenZanNewMessageCount(List<BasicNameValuePair> params);
	List<GrowthNewCommentZanMessageEntity> getCommenZanNewMessageList(List<BasicNameValuePair> params);
	/**
	 * Works from a string argument instead of form parameters.
	 */
	GrowthRecordEntity getGrowupRecordDetail(String jsonStr);
	/**
	 * Returns the words as a list; the Sensitive entity stores such a list locally as JSON text.
	 */
	ArrayList<String> getMessageSensitiveWord(List<BasicNameValuePair> params);
	/**
	 * The items are SMSSignEntity objects, whose constructStatuses accepts query either as an
	 * array or as text holding one.
	 */
	List<SMSSignEntity> getSmsSignList(List<BasicNameValuePair> params);
	String getVerification(List<BasicNameValuePair> params);
	String Register(List<BasicNameValuePair> params);
	/**
	 * ifpublic is a Boolean object, so null is a possible third value besides true and false.
	 */
	ArrayList<Join_PreSchoolEntity> getPreSchoolList(List<BasicNameValuePair> params, Boolean ifpublic);
	ArrayList<Join_ClassEntity> getClassList(List<BasicNameValuePair> params);
	String AppliedPreschool(List<BasicNameValuePair> params);
	boolean CancelAppliedPreschool(List<BasicNameValuePair> params);
	String ModifUserInfo(List<BasicNameValuePair> params);
	String Join_Audit(List<BasicNameValuePair> params);
	boolean Close_AuditToast(List<BasicNameValuePair> params);
	List<CourseEntity> getCourseList(List<BasicNameValuePair> params);
	List<CourseEntity> getCoursePureTextList(List<BasicNameValuePair> params);
	/**
	 * Sends a File together with a token and returns an int rather than a parsed entity.
	 */
	int uploadCrashFile(String token, File file);
	/**
	 * There are four upload overloads: by path, by upload entity, or by path with utype and pid,
	 * with or without an entity. All of them return the reply as text.
	 */
	String postFile(String token, String url, String filePath);
	String postFile(String token, String url, GrowthRecordUploadEntity pm);
	String postFile(String token, String url, String filePath, String utype, String pid);
	String postFile(String token, String url, String filePath, String utype, String pid, GrowthRecordUploadEntity pm);
	/**
	 * An upload variant that takes a PhotoInfoEntity instead of a GrowthRecordUploadEntity.
	 */
	String postFileShowProgress(String token, String url, String filePath, PhotoInfoEntity pm);
	/**
	 * This call and the String[] calls below fix the meaning of each position in the
	 * implementation, so callers must index the arrays consistently with it.
	 */
	String[] getHXUserInfo(List<BasicNameValuePair> params);
	String[] getPickupList(List<BasicNameValuePair> params);
	List<NotifyList> getNotifyList(List<BasicNameValuePair> params);
	boolean revocationNotify(List<BasicNameValuePair> params);
	boolean stickNotify(List<BasicNameValuePair> params);
	boolean cancelStickNotify(List<BasicNameValuePair> params);
	boolean inviteParent(List<BasicNameValuePair> params);
	String[] getJpushTags(List<BasicNameValuePair> params);
	List<AddressBookEntity> getTeacherRole_Students(List<BasicNameValuePair> params);
	LatestNotifyMsg getLatestNotifyMsg(List<BasicNameValuePair> params);
	Receipt getNotifyReceipt(List<BasicNameValuePair> params);
	/**
	 * Returns an O2OVisited entity, while isO2OVisited returns only a flag.
	 */
	O2OVisited isO2OOn(List<BasicNameValuePair> params);
	boolean isO2OVisited(List<BasicNameValuePair> params);
	/**
	 * This call and userLogOut return void, so callers cannot tell from the result whether they
	 * succeeded.
	 */
	void doDAU(List<BasicNameValuePair> params);
	void userLogOut(List<BasicNameValuePair> params);
	/**
	 * Takes only an int version code, with no form parameters, and returns a flag rather than a
	 * VersionEntity like getLastVersionFromServer.
	 */
	boolean checkUpdateOnFir(int currentVersion);
	/**
	 * Like getGrowupRecordDetail, this call and the next work from a string argument; they produce
	 * the NewMegEntity and NewMegIndexEntity beans.
	 */
	List<NewMegEntity> getNoReadCommentList(String jsonStr);
	NewMegIndexEntity getNoReadCommentNum(String jsonStr);
}
