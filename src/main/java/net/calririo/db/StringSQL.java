/*
 * Holds the names and CREATE TABLE statements of the app's local SQLite tables as static strings,
 * plus a method that drops tables by name. Each CREATE string is assembled once, during class
 * initialisation, by joining a name field with a column list. All of them use IF NOT EXISTS, so
 * running one against a database that already has the table changes nothing. The name fields are
 * also used by dbDropAllTable and by DAOs such as UserDao and ZanDao, so a table's create
 * statement, drop and queries only agree while they read the same name.
 */
package net.calririo.db;

import android.database.sqlite.SQLiteDatabase;

public class StringSQL {

    /**
     * Table names are plain static fields, not constants, so each CREATE statement below copies
     * the name's value when the class initialises. Reassigning a name later changes the table that
     * dbDropAllTable and the DAOs address, but not the statement that creates it.
     */
    public static String SAVA_USER_TABLENAME = "user_more";// 用户信息表
    /**
     * A name must be declared above any statement that concatenates it. Static fields initialise
     * in text order, and a name read before its own initialiser is still null, which would produce
     * a table literally named null.
     */
    public static String ALBUM_PHOTO_UPLOAD_TABLE_NAME = "album_photo_upload";// 相册添加图片上传信息表
    // 创建相册添加图片表
    public static final String ALBUM_PHOTO_UPLOAD_TABLE = "CREATE TABLE IF NOT EXISTS " + ALBUM_PHOTO_UPLOAD_TABLE_NAME + "(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "url TEXT NOT NULL," +
            "aid TEXT NOT NULL" +
            ")";

    // 创建用户信息表
    public static final String SAVA_USER_TABLE = "CREATE TABLE IF NOT EXISTS " + SAVA_USER_TABLENAME + "(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "UserName TEXT NOT NULL," +
            "PassWord TEXT NOT NULL"
            + ")";

    /**
     * Cid, Name and PCid are NOT NULL, so an insert that leaves any of them out fails. Only id may
     * be omitted, because AUTOINCREMENT fills it with a value larger than any id the table has
     * used.
     */
    public static String ADDRESS_TABLE_NAME = "c_address";// 地区信息表
    // 创建地区信息表
    public static final String ADDRESS_TAB = "CREATE TABLE IF NOT EXISTS " + ADDRESS_TABLE_NAME + "(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "Cid TEXT NOT NULL," +
            "Name TEXT NOT NULL," +
            "PCid TEXT NOT NULL" +
            ")";
    public static int mNewVersion;
    /**
     * The table name is written out here instead of taken from MESSAGE_NOTIFICATION_NAME, which
     * dbDropAllTable uses, so the two strings must change together. No column is a key, so
     * repeated rows with the same fid and message_type can coexist.
     */
    public static final String MESSAGE_NOTIFICATION_TABLE = "CREATE TABLE IF NOT EXISTS message_notification"
            + "(fid INTEGER,"
            + "message_type INTEGER,"
            + "message_type_name TEXT,"
            + "message_count INTEGER,"
            + "content TEXT,"
            + "network TEXT"
            + ")";
    /**
     * Ends with a space, so appending a name gives a full statement: DROP_TABLE_IF_EXISTS + "zan"
     * becomes drop table IF EXISTS zan. IF EXISTS makes a missing table a no-op instead of an
     * error.
     */
    public static final String DROP_TABLE_IF_EXISTS = "drop table IF EXISTS ";
    public static String USER_TABLE_NAME = "user";
    public static String INTERACT_TABLE_NAME = "interact";
    public static String GROWTH_RECORD_TABLE_NAME = "growth_record";
    public static String FAMILY_MEMBER_TABLENAME = "family_member";
    public static String ADDRESS_BOOK_GROUP_TABLENAME = "address_book_group";
    public static String ADDRESS_BOOK_CHILD_TABLENAME = "address_book_child";
    public static String MESSAGE_NOTIFICATION_NAME = "message_notification";
    public static String EXPAND_TABLE_NAME = "expand";
    public static String EXPAND_ATTACH_TABLE_NAME = "expand_attach";
    public static String COMMENT_TABLE_NAME = "comment";
    public static String ZAN_TABLE_NAME = "zan";
    public static String GROWTH_RECORD_UPLAOD_TABLE_NAME = "growthRecordUploadEntity";
    // 敏感词列表
    public static String SENSITIVE_WORD_TABLE_NAME = "sensitiveWord";
    /**
     * 联系人表名称
     */
    public static String CONTACT_GROUP_TABLENAME = "contact_group";
    /**
     * 敏感词
     */
    public static final String SENSITIVE_WORD_TABLE = " CREATE TABLE IF NOT EXISTS " + SENSITIVE_WORD_TABLE_NAME + "(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "content TEXT NOT NULL," +
            "UNIQUE(content) " + // 设置 content字段唯一约束
            ")";
    //上传图片表
    public static final String GROWTH_RECORD_UPLAOD_TABLE = " CREATE TABLE IF NOT EXISTS " + GROWTH_RECORD_UPLAOD_TABLE_NAME + "(" +
            "nid INTEGER PRIMARY KEY AUTOINCREMENT," +
            "temp_id Text," +
            "ct TEXT," +
            "uploadType INTEGER," +
            "content TEXT," +//内容
            "attach_local TEXT," +//本地音频路径内容
            "attach_time TEXT," +//音频时长
            "attach_size TEXT," +//音频大小
            "utype TEXT," +
            "ptype TEXT," +
            "type TEXT," +
            "schoold TEXT," +
            "uids TEXT," +
            "share_teacher INTEGER," +
            "mPictureList TEXT," +
            "network TEXT," +//网络类型
            "upload_status INTEGER," +
            "person_name TEXT," +//上传人
            "classid TEXT," +
            "cids TEXT" +
            ")";

    /**
     * Unlike the upload table, whose nid is an autoincrement key, and the sensitive-word table
     * with UNIQUE(content), this table has no key or constraint, so the same nid can be inserted
     * more than once. The leading spaces before person_name and classid do not affect the column
     * names.
     */
    public static final String GROWTH_RECORD_TABLE = " CREATE TABLE IF NOT EXISTS " + GROWTH_RECORD_TABLE_NAME + "(" +
            "nid INTEGER," +
            "tid INTEGER," +
            "ct TEXT," +
            "cnum INTEGER," +//评论数
            "znum INTEGER," +//赞数
            "type INTEGER," +
            "ptype INTEGER," +
            "content TEXT," +
            "fromfeedid INTEGER," +
            "iszan INTEGER," +
            "fromuids TEXT," +
            "commentids TEXT," +//对应这评论的Id列表
            "zanids TEXT," + //这赞的Id列表
            "uid TEXT," +
            "loginuid TEXT," +
            " person_name TEXT," +
            "schoolid TEXT," +
            " classid TEXT" +
            ")";
    /**
     * SQLite has no boolean type, so favorited BOOL gets NUMERIC affinity and stores whatever
     * number or text is written to it.
     */
    public static final String INTERACT_TABLE = "CREATE TABLE  IF NOT EXISTS " + INTERACT_TABLE_NAME + "(" +
            "id INTEGER," +
            "content  TEXT," +
            "ct TEXT," +
            "type INTEGER," +
            "rnum INTEGER," +
            "cnum INTEGER," +
            "originate INTEGER," +
            "favorited BOOL," +
            "userId TEXT," +
            "terminalId TEXT," +
            "network TEXT" +
            ")";

    /**
     * This table has no key or unique constraint on id and ptype. UserDao.addUserEntity keeps one
     * row per pair by querying before it chooses update or insert. UserDatabaseBuilder neither
     * writes nor reads the network column.
     */
    public static final String USER_TABLE = "CREATE TABLE  IF NOT EXISTS " + USER_TABLE_NAME + "(" +
            "id TEXT ," +
            "sname  TEXT," +
            "desc TEXT," +
            "hurl TEXT," +
            "fans INTEGER," +
            "follows INTEGER," +
            "feeds INTEGER," +
            "ptype INTEGER," +
            "network TEXT" +
            ")";

    public static final String FAMILY_MEMBER_TABLE = "CREATE TABLE IF NOT EXISTS " + FAMILY_MEMBER_TABLENAME + "(" +
            "id TEXT," +
            "uid TEXT," +
            "type TEXT," +
            "name TEXT," +
            "sex TEXT," +
            "headurl TEXT," +
            "backgroud TEXT," +
            "birthday TEXT," +
            "createdate TEXT" +
            ")";
    public static final String ADDRESS_BOOK_GROUP_TABLE = "CREATE TABLE IF NOT EXISTS " + ADDRESS_BOOK_GROUP_TABLENAME + "(" +
            "cid INTEGER," +
            "uid TEXT," +
            "cname TEXT," +
            "sid INTEGER," +
            "gtype INTEGER," +
            "flag INTEGER" +
            ")";
    public static final String ADDRESS_BOOK_CHILD_TABLE = "CREATE TABLE IF NOT EXISTS " + ADDRESS_BOOK_CHILD_TABLENAME + "(" +
            "id INTEGER," +
            "uid TEXT," +
            "cid INTEGER," +
            "name TEXT," +
            "userType INTEGER," +
            "position INTEGER," +
            "url TEXT," +
            "flag INTEGER" +
            ")";

    // 创建联系人表 字段内容:用户ID,用户姓名,用户分组,状态
    public static final String CONTACT_GROUP_TABLE = "CREATE TABLE IF NOT EXISTS " + CONTACT_GROUP_TABLENAME + "(" +
            "uid TEXT," +
            "name TEXT," +
            "group_name TEXT," +
            "status TEXT" +
            ")";


    // 扩展信息
    public static final String EXPAND_TABLE = " CREATE TABLE IF NOT EXISTS " + EXPAND_TABLE_NAME + "(" +
            "recordid INTEGER," +
            "url TEXT," +
            "mention TEXT," +
            "state TEXT," +
            "trends TEXT," +
            "uploadType INTEGER," +
            "attach_url TEXT," +
            "attach_pic TEXT," +
            "attach_size TEXT," +
            "attach_length TEXT" +
            ")";

    /**
     * Repeats the attachment columns of the expand table and is tied to a record only by recordid,
     * without a constraint, so one record can have several attachment rows.
     */
    public static final String EXPAND_ATTACH_TABLE = " CREATE TABLE IF NOT EXISTS " + EXPAND_ATTACH_TABLE_NAME + "(" +
            "recordid INTEGER," +
            "uploadType INTEGER," +
            "attach_url TEXT," +
            "attach_pic TEXT," +
            "attach_size TEXT," +
            "attach_length TEXT" +
            ")";

    // 评论
    public static final String COMMENT_TABLE = " CREATE TABLE IF NOT EXISTS " + COMMENT_TABLE_NAME + "(" +
            "nid INTEGER," +
            "tid INTEGER," +
            "recordid INTEGER," +
            "content TEXT," +
            "ct TEXT," +
            "ptype INTEGER," +
            "uid TEXT," +
            "sname TEXT" +
            ")";

    // 赞
    public static final String ZAN_TABLE = " CREATE TABLE IF NOT EXISTS " + ZAN_TABLE_NAME + "(" +
            "recordid INTEGER," +
            "uid INTEGER," +
            "sname TEXT," +
            "desc TEXT," +
            "hurl TEXT," +
            "fans INTEGER," +
            "follows INTEGER," +
            "ptype INTEGER" +
            ")";

    /**
     * 删除表
     */
    public static void dbDropAllTable(SQLiteDatabase database) {
        // Each of the fifteen drops is a separate execSQL with no try or transaction around it. If
        // one throws, the remaining drops are skipped and the tables already dropped stay gone.
        database.execSQL(DROP_TABLE_IF_EXISTS + USER_TABLE_NAME);
        database.execSQL(DROP_TABLE_IF_EXISTS + INTERACT_TABLE_NAME);
        database.execSQL(DROP_TABLE_IF_EXISTS + MESSAGE_NOTIFICATION_NAME);
        database.execSQL(DROP_TABLE_IF_EXISTS + GROWTH_RECORD_TABLE_NAME);
        database.execSQL(DROP_TABLE_IF_EXISTS + FAMILY_MEMBER_TABLENAME);
        database.execSQL(DROP_TABLE_IF_EXISTS + ADDRESS_BOOK_GROUP_TABLENAME);
        database.execSQL(DROP_TABLE_IF_EXISTS + ADDRESS_BOOK_CHILD_TABLENAME);
        database.execSQL(DROP_TABLE_IF_EXISTS + EXPAND_TABLE_NAME);
        database.execSQL(DROP_TABLE_IF_EXISTS + COMMENT_TABLE_NAME);
        database.execSQL(DROP_TABLE_IF_EXISTS + ZAN_TABLE_NAME);
        database.execSQL(DROP_TABLE_IF_EXISTS + GROWTH_RECORD_UPLAOD_TABLE_NAME);
        database.execSQL(DROP_TABLE_IF_EXISTS + CONTACT_GROUP_TABLENAME);
        database.execSQL(DROP_TABLE_IF_EXISTS + SENSITIVE_WORD_TABLE_NAME);
        database.execSQL(DROP_TABLE_IF_EXISTS + SAVA_USER_TABLENAME);
        database.execSQL(DROP_TABLE_IF_EXISTS + ADDRESS_TABLE_NAME);
    }

}
