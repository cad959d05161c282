/*
 * Holds the server base address and the path of every endpoint as strings; a request URL is the
 * base followed by one path. The base and the update flag are mutable statics shared by the whole
 * process, while the paths are compile-time constants. The base ends with a slash, so no path
 * carries its own, and changing either side changes every URL built from them.
 */
package net.calririo.http;

/**
 * The server's base address and the endpoint paths that are appended to it.
 */
public class HttpConstants {

	/** Base address of the API; AbaobaoApplication replaces it with the manifest's URL meta-data. */
	public static String GET_API = "http://127.0.0.1:18080/";

	/** Checks for updates on fir.im instead of the own server; the manifest's FIR meta-data sets it. */
	public static boolean DEBUG_UPDATE_BY_FIR = false;

	/**
	 * The constants are sorted by name; add new ones in that order. Each value is the exact route
	 * the server matches, so keep it character for character, even where it reads oddly or differs
	 * from the constant name.
	 */
	public static final String ADDRESSBOOK_GROUP = "addressbook_group";
	public static final String ADDRESSBOOK_MEMBER = "addressbook_member";
	/**
	 * Only the value reaches the server. The Java name can be renamed freely, but the string must
	 * stay exactly as it is.
	 */
	public static final String APPLIEDFORPRESCHLLO_URL_POST = "appliedforpreschllo";
	public static final String APP_CENTER = "app_center";
	public static final String BINDING_URL_POST = "binding";
	/**
	 * The _URL_POST suffix is part of the name only: CAMERA_LIVE_URL_POST holds just camera_live,
	 * so with the default base the URL is the base followed by camera_live.
	 */
	public static final String CAMERA_LIVE_URL_POST = "camera_live";
	public static final String CANCELAPPLIED_URL_POST = "cancelapplied";
	public static final String CLOSE_AUDIT_TOAST_URL_POST = "close_audit_toast";
	/**
	 * This and the next constant form a pair: one path returns the number of new comments and
	 * likes, the other returns the items.
	 */
	public static final String COMMEN_ZAN_NEW_MESSAGE_COUNT_URL_POST = "commen_zan_new_message_count";
	public static final String COMMEN_ZAN_NEW_MESSAGE_LIST_URL_POST = "commen_zan_new_message_list";
	public static final String CRASHLOG_URL_POST = "crashlog";
	/**
	 * Short names without a suffix follow the same rule; DAU holds dau, the lower-case name.
	 */
	public static final String DAU = "dau";
	public static final String GETLASTVERSIONFROMSERVER_URL = "getlastversionfromserver";
	public static final String GETSHARE_URL_POST = "getshare";
	public static final String GET_BABY_CATEGROY_LIST = "get_baby_categroy_list";
	public static final String GET_BABY_VIDEO_LIST = "get_baby_video_list";
	public static final String GET_BOOT_IMAGE = "get_boot_image";
	public static final String GET_CLASS_MENUS = "get_class_menus";
	public static final String GET_COMMENT = "get_comment";
	public static final String GET_HTML_URL = "get_html";
	public static final String GET_JPUSH_TAG = "get_jpush_tag";
	public static final String GET_LEAVE_HISTORY = "get_leave_history";
	public static final String GET_MY_MENUS = "get_my_menus";
	public static final String GET_NO_READ_COMMENT_NUM = "get_no_read_comment_num";
	public static final String GET_PARENT_HOMEPAGE = "get_parent_homepage";
	public static final String GET_PAY_MENU = "get_pay_menu";
	public static final String GET_QR_IMAGE = "get_qr_image";
	public static final String GET_TAB_INFO = "get_tab_info";
	public static final String GET_TG_VIDEO_LIST = "get_tg_video_list";
	public static final String GET_WEEK_PLAN = "get_week_plan";
	/**
	 * These four growth record list paths share one stem and differ by suffix (babytimeline,
	 * class, received and none), matching the four list methods in AbaobaoGet2Api.
	 */
	public static final String GROUWN_BABYTIMELINE_URL_POST = "grouwn_babytimeline";
	public static final String GROUWN_CLASS_URL_POST = "grouwn_class";
	public static final String GROUWN_RECEIVED_URL_POST = "grouwn_received";
	public static final String GROUWN_URL_POST = "grouwn";
	/**
	 * The class and plain variants, used by deleteOrRevokeGrowupRecordClass and
	 * deleteOrRevokeGrowupRecord.
	 */
	public static final String GROWUP_DELETE_OR_REVOKE_CLASS_URL_POST = "growup_delete_or_revoke_class";
	public static final String GROWUP_DELETE_OR_REVOKE_URL_POST = "growup_delete_or_revoke";
	public static final String GROWUP_DETAIL_URL_POST = "growup_detail";
	public static final String GROWUP_SEND_COMMENTS_URL_POST = "growup_send_comments";
	public static final String HX_USER_INFO = "hx_user_info";
	public static final String INVITE_PARENT = "invite_parent";
	public static final String JOIN_AUDIT_URL_POST = "join_audit";
	public static final String LATEST_NOTIFY = "latest_notify";
	public static final String LOGIN_URL_POST = "login";
	public static final String MESSAGESENSITIVEWORD_URL_POST = "messagesensitiveword";
	public static final String MESSAGESIGN_URL_POST = "messagesign";
	public static final String MODIY_USER_INFO_URL_POST = "modiy_user_info";
	/**
	 * The notify management paths, one for each notify call in the API: cancel, cancel stick,
	 * list, receipt and stick.
	 */
	public static final String NOTIFY_CANCEL = "notify_cancel";
	public static final String NOTIFY_CANCEL_STICK = "notify_cancel_stick";
	public static final String NOTIFY_LIST = "notify_list";
	public static final String NOTIFY_RECEIPT = "notify_receipt";
	public static final String NOTIFY_STICK = "notify_stick";
	/**
	 * This and the next constant form a pair matching isO2OOn and isO2OVisited.
	 */
	public static final String O2O_IS_ON = "o2o_is_on";
	public static final String O2O_IS_VISITED = "o2o_is_visited";
	public static final String OPEN_OR_CLOSE_CAMERA_URL_POST = "open_or_close_camera";
	public static final String OTHERCONCERNLIST_URL_POST = "otherconcernlist";
	public static final String PICK_UP_LIST = "pick_up_list";
	public static final String REGISTDATA_URL_POST = "registdata";
	public static final String REGISTER_URL_POST = "register";
	public static final String SCHOOL_LEVEL_URL_POST = "school_level";
	public static final String SELECT_CLASSLIST_URL_POST = "select_classlist";
	public static final String SELECT_PRESCHOOL_URL_POST = "select_preschool";
	public static final String SELECT_STUDENT_TEACHER = "select_student_teacher";
	/**
	 * The verification paths come in pairs: a send_..._msg or send_..._sms path delivers a code,
	 * and the matching send_vcode_... path submits it.
	 */
	public static final String SEND_EMAIL_BIND_MSG_URL_POST = "send_email_bind_msg";
	public static final String SEND_EMAIL_UNBIND_MSG_URL_POST = "send_email_unbind_msg";
	public static final String SEND_GROWUPRECORD_URL_POST = "send_growuprecord";
	public static final String SEND_MOBILE_BIND_SMS_URL_POST = "send_mobile_bind_sms";
	public static final String SEND_MOBILE_UNBIND_SMS_URL_POST = "send_mobile_unbind_sms";
	public static final String SEND_PHONE_OR_EMAIL_GET_VCODE_URL_POST = "send_phone_or_email_get_vcode";
	public static final String SEND_VCODE_BIND_EMAIL_URL_POST = "send_vcode_bind_email";
	public static final String SEND_VCODE_BIND_MOBILE_URL_POST = "send_vcode_bind_mobile";
	public static final String SEND_VCODE_RESET_PWD_URL_POST = "send_vcode_reset_pwd";
	public static final String SEND_VCODE_UNBIND_EMAIL_URL_POST = "send_vcode_unbind_email";
	public static final String SEND_VCODE_UNBIND_MOBILE_URL_POST = "send_vcode_unbind_mobile";
	public static final String SEND_VICOD_REGISTER_URL_POST = "send_vicod_register";
	public static final String SIGN_OF_PARENT = "sign_of_parent";
	public static final String TEACHER_SELECT_STUDENT = "teacher_select_student";
	public static final String TO_LEAVE = "to_leave";
	public static final String UPDATEOWN_DETAIL_URL_POST = "updateown_detail";
	public static final String UPDATEPWD_URL_POST = "updatepwd";
	public static final String UPLOAD_BACKGROUND_URL_POST = "upload_background";
	public static final String UPLOAD_HEAD_URL_POST = "upload_head";
	public static final String UPLOAD_PICTURE_URL_POST = "upload_picture";
	public static final String UPLOAD_VOICE_URL_POST = "upload_voice";
	/**
	 * The album names keep the URL_ prefix and _POST suffix, but each value is only album_ plus
	 * the action; for example, URL_ALBUM_GETPHOTOS_POST holds album_getphotos.
	 */
	public static final String URL_ALBUM_ADDPHOTOS_POST = "album_addphotos";
	public static final String URL_ALBUM_CREATEALBUM_POST = "album_createalbum";
	public static final String URL_ALBUM_DELAlbum_POST = "album_delalbum";
	public static final String URL_ALBUM_DELPHOTOS_POST = "album_delphotos";
	public static final String URL_ALBUM_GETALBUMS_POST = "album_getalbums";
	public static final String URL_ALBUM_GETCLASSALBUMS_POST = "album_getclassalbums";
	public static final String URL_ALBUM_GETPHOTOS_POST = "album_getphotos";
	public static final String URL_ALBUM_GETSCHOOLALBUMS_POST = "album_getschoolalbums";
	public static final String URL_ALBUM_MODIFYALBUM_POST = "album_modifyalbum";
	/**
	 * The course paths follow the same naming, and each value drops both the prefix and the
	 * suffix.
	 */
	public static final String URL_COURSE_LISTPOST = "course_list";
	public static final String URL_COURSE_PURE_TEXT_LISTPOST = "course_pure_text_list";
	public static final String URL_SEND_COURSE_POST = "send_course";
	public static final String USERHEADER_URL_POST = "userheader";
	public static final String USER_INTEGRAL_CHANGE_RECORD = "user_integral_change_record";
	public static final String USER_LOGOUT = "user_logout";
	public static final String VIDEO_LIST_URL_POST = "video_list";
	public static final String VIDEO_LIVE_SWITCH_URL_POST = "video_live_switch";
	/**
	 * The notify writing pair: one path lists the possible recipients, the other sends the notice.
	 */
	public static final String WRITE_NOTIFY_PERSON_LIST = "write_notify_person_list";
	public static final String WRITE_NOTIFY_SEND = "write_notify_send";
	public static final String ZANOPERATE_URL_POST = "zanoperate";
}
