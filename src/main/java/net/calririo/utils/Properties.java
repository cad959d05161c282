/*
 * Shared constants for the app: screen scheme names, broadcast action strings, extra and
 * preference keys, handler result codes, upload states, activity request codes, share labels and
 * action codes. Almost every field is a literal, and Java inlines compile-time constants into the
 * classes that use them, so reading those does not load this class. The three share labels are
 * different: they are read from string resources through AbaobaoApplication.getInstance() when the
 * class is initialized. So the first access to any field that is not a literal constant needs that
 * instance to be ready.
 */
package net.calririo.utils;

import net.calririo.student.AbaobaoApplication;
import net.calririo.student.R;

public class Properties {
    public static final String TAG = "abaobao";                // log tag
    public static final String TAG_BLING = "abaobao_bling";                // log tag

    // Scheme
    public static final String ABB_Signin = "ABB_Signin";      // 上下学界面
    public static final String ABB_TimeLineView = "ABB_TimeLineView";      // 时间轴界面
    public static final String ABB_YiYuan = "ABB_YiYuan";      // 一院界面
    public static final String ABB_ContactView = "ABB_ContactView";      // 通讯录界面
    public static final String ABB_MomentSend = "ABB_MomentSend";      // 发表动态界面
    public static final String ABB_RankList = "ABB_Ranklist";           //秀宝贝
    public static final String ABB_WeekPlan = "ABB_WeekPlan";           //育儿一周计划
    public static final String ABB_NoticeSend = "ABB_NoticeSend";           //发通知
    public static final String ABB_NoticeView = "ABB_NoticeView";           //通知列表

    public static final String ABB_AlbumView = "ABB_AlbumView";           //家长成长记录相册
    public static final String ABB_BabyVideo = "ABB_BabyVideo";           //家长成长记录视频
    public static final String ABB_ColumnView = "ABB_ColumnView";           //家长成长记列表

    public static final String ABB_ChatSessionView = "ABB_ChatSessionView";           //聊天页面
    public static final String ABB_AppManager = "ABB_AppManager";           //应用管理界面
    public static final String ABB_FoodMenuView = "ABB_FoodMenuView";           //食谱
    public static final String ABB_PickupView = "ABB_PickupView";           //接送卡
    public static final String ABB_PreferentialView = "ABB_PreferentialView";           //优惠活动
    public static final String ABB_MomentSendFailure = "ABB_MomentSendFailure";           //视频美拍发送失败
    public static final String ABB_MomentImageFailure = "ABB_MomentImageFailure";           //图片发送失败

    public static final String MESSAGE = "message";           //bugly 崩溃收集
    public static final String MESSAGE_EXCEPTE_VIDEO = "message_excepte";           //美拍发送异常界面

    public static final String GROUWN_COUNT = "grouwn_count"; //成长统计的数量广播
    /**
     * Broadcast action strings must match exactly between sender and receiver.
     * ALBUM_HAS_MODIFIED's value is spelled "aciton".
     */
    public static final String RECEIVER_CREATE_ALBUM = "net.abaobao.intent.action.create.album"; //成长创建相册
    public static final String PARAM_ALBUM_FROM_FLAG = "album_from_flag";
    public static final String PARAM_CAMERA_PHOTO_ACTID = "camera_photo";

    public static final String PAPAM_SELECTED_PICTURE_LIST = "selectedPictureList";
    public static final String PAPAM_PICTURE_SELECTED_COUNT = "picture_selected_count";
    public static final String ALBUM_HAS_MODIFIED = "net.abaobao.intent.aciton.modify.album"; //相册多选图片 是否修改过

    public static final String INTERCT_COUNT = "interact_count"; //成长统计的数量广播

    /**
     * These two ints are not final. Any class can reassign them, and every reader sees the current
     * value rather than an inlined copy.
     */
    public static int ADDRESS_BOOK_FLAG_CONTACT = 0;
    public static int ADDRESS_BOOK_FLAG_GROWTH_SELECT = 1;
    /**
     * These result codes share one int space with the other code groups in this class. A handler
     * switching on them should only compare values meant for the same message.
     */
    public static final int DATA_NULL = -3; //数据为空
    public static final int GetMore_FAIL = -2;//加载更多
    public static final int Refresh_FAIL = -1;//刷新
    public static final int RESULT_OK = 0;
    public static final int Refresh_SUC = 1;
    public static final int GetMore_SUC = 2;// 获取更多时成功
    public static final int SUCCESS = 4;// 发送布景信息成功
    public static final int FAIL = -4;
    public static final int send_fail = 3;
    public static final int UPLOAD_BACKGROUND_SUCCESS = 6;// 背景上传成功
    public static final int CHEAK_SD = 4; // SD卡不存在

    /**
     * The numbers do not follow the upload's progress: waiting is 1, in progress is 2, success is
     * 0 and failure is 3. Test a state with equality, not with greater-than or less-than.
     */
    public static final int UPLOAD_SUCCESS = 0; // 图片上传成功
    public static final int UPLOAD_ONGOING = 2; // 图片上传中
    public static final int UPLOAD_WAITTING = 1; // 图片待上传
    public static final int UPLOAD_FAIL = 3; // 图片上传失败

    // 内部ActionCode
    public static final int INTERACT_SELECT = 13;
    public final static int LOGIN_SUCESS = 1;
    public final static int LOGIN_FAIL = 2;
    public final static int DISCONNECT = 111;
    public final static int DISCONNECT_FIRST = 112;

    public final static int GETLASTMESSAGESUCCESS = 3;

    public static final String RESULT = "result";
    public static final int USERTYPE_STUDENT = 0; // 表示是宝宝
    public static final String RETURN_SUCCESS = "success";
    public static final int GET_GROWTH_RECORD_SUCESS = 3;
    public static final int DELETE_SUCCESS = 9;
    // 完善宝宝信息
    public static final int requestcode_takePhoto = 1;
    public static final int requestcode_getPhoto = 0;
    public static final int request_from_album = 2;
    public static final int requestcode_select_student = 3;
    public static final int requestcode_change_baby_background_choosepicture_crop = 4;
    public static final int requestcode_change_baby_background_takephoto = 5;
    public static final int requestcode_change_baby_background_takephoto_crop = 6;
    public static final int requestcode_picture_crop = 7;
    public static final int requestcode_bind_comfirm = 8;
    public static final int requestcode_unbind_comfirm = 9;
    public static final int requestcode_reset_pwd = 10;
    public static final int requestcode_choose_photo = 11;
    public static final int requestcode_completelocalvideo = 34; //自定义相机
    public static final int requestcode_completevideo = 36; //自定义视频 美拍
    /**
     * The 90 is a percentage quality value.
     */
    public static final int QUALITY_COMPRESS_PERCENT_90 = 90;//图片压缩比例
    public static final int QUALITY_1000 = 1000;
    public static final int QUALITY_1600 = 1600;
    //照片分享
    public static final int PARAM_FROM_FLAG_SELECT_PICTURE = 2;
    public static final int PARAM_FROM_FLAG_CAMERA_PHOTO = 3;
    //提示发送前携带的信息
    public static final int PARAM_FROM_FLAG_RECORD_WRITE = 11;
    public static final int PARAM_FROM_FLAG_NOTIFY_WRITE = 12;
    public static final String PARAM_FROM_FLAG = "from_flag";
    public static final String UPDATE_APPLIED_RECEIVR = "net.abaobao.service.updateapplied";
    //首页分组更新
    public static final String FRAME_HOME_RECEIVER = "net.abaobao.service.frame_home_receiver";
    //四个主界面
    public static final String CONTROLNAVIGETION = "net.abaobao.controlNavigetionReceiver";
    public static final String ALBUM_PHOTO_UPLOAD_REFRESH = "net.abaobao.intent.action.albumphoto.refreshuploadstatus";
    public static final String PHOTOVIEW_OPERATER_BAR_RECEIVER = "net.abaobao.photoview.operator";

    public static int JOIN_ADDRESS_CHOOSE = 1; //通讯录选择
    //动态转发
    public static final String SEND_ATTACH_TYPE = "SEND_ATTACH_TYPE";
    public static final int SEND_ATTACH_TEXT_PIC = 0;
    public static final int SEND_ATTACH_VIDEO_PIC = 1;
    public static final int SEND_ATTACH_CAMERA = 2;
    public static final int SEND_ATTACH_ABLUM_PIC = 3;
    public static final int SEND_ATTACH_RECORD_PIC = 4;

    //兼容包名
    public static final String COM_SINA_WEIBO = "com.sina.weibo";
    /**
     * Resolved once, at class initialization, in whatever locale is active then. Because the
     * fields are final, a later language change does not update these labels.
     */
    public static final String WEIXIN_FRIEND = AbaobaoApplication.getInstance().getString(R.string.wechat_friends);
    public static final String WEIXIN_TIMELINE = AbaobaoApplication.getInstance().getString(R.string.wechat_moments);
    public static final String COPY_LINK = AbaobaoApplication.getInstance().getString(R.string.copy_link);

    public static final String VERSION_NEW_NOTIFICATION = "version_new_notification";
    /**
     * String codes "0" to "3" for bind and unbind modes. They are not final, so they can be
     * reassigned at runtime.
     */
    public static String BIND_EMAIL = "1";
    public static String BIND_MOBILE = "0";
    /**
     * Distinct action codes from 2 to 11, with no gaps.
     */
    public static final int ACTION_CANCEL = 2;
    public static final int ACTION_DELETE = 3;
    public static final int ACTION_LIKE = 4;
    public static final int ACTION_COMMENT = 5;
    public static final int ACTION_BIG_STROKE = 6;
    public static final int ACTION_SMALL_STROKE = 7;
    public static final int ACTION_VEGETABLE = 8;
    public static final int ACTION_SOUP = 9;
    public static final int ACTION_SNACK = 10;
    public static final int ACTION_SHIELD = 11;
    //accountbinding
    public static String UNBIND_MOBILE = "2";
    public static String UNBIND_EMAIL = "3";

    //选择身份
    public static final String PREFERENCE_IS_SELECT = "isSelectIdentity";
    public static final String PREFERENCE_IS_SELECT_USER_NAME = "isSelectIdentity_name";
    public static final String PREFERENCE_IS_SELECT_USER_PTYPE = "isSelectIdentity_name_ptype";

}
