/*
 * Holds the fixed names of the content provider's data: database name and version, table and
 * column names, content URIs built from one authority, MIME strings and integer codes paired per
 * table. Code such as GameDownloadService builds ContentValues and where clauses from these
 * strings. A constant's value must match the real column name, and renaming only the Java constant
 * changes nothing stored. WRITING is the only mutable field.
 */
package com.norvavel.music.fm.download;

import android.net.Uri;

public class Music {
	// 数据库名称
	public static final String DB_NAME = "tom_fm.db";
	// 数据库版本
	public static final int DB_VERSION = 17;

	// 音乐表
	public static final String T_NAME = "music_info";

	// 表ID
	public static final String ID = "_id";
	// 音乐ID
	public static final String MUSIC_ID = "music_id";
	// 电台ID
	public static final String FM_ID = "fm_id";
	// 电台名称
	public static final String FM_NAME = "fm_name";
	// ICON地址
	public static final String ICON_PATH = "icon_path";
	// 音乐名称
	public static final String MUSIC_NAME = "music_name";
	// 歌手
	public static final String AUTHOR_NAME = "author_name";
	// MP3地址
	public static final String MP3_PATH = "mp3_path";
	// LRC地址
	public static final String LRC_PATH = "lrc_path";

	// md5
	public static final String MD5 = "md5";

	// 音乐位置
	public static final String POSITION = "position";

	// 上次播放的时间
	public static final String LAST_PLAY_TIME = "last_play_time";

	// 下载状态
	public static final String STATE = "state";

	// 播放次数
	public static final String PLAY_COUNT = "play_count";

	// 点顶次数
	public static final String DING_COUNT = "ding_count";

	// 踩次数
	public static final String CAI_COUNT = "cai_count";
	
	// 是否不下载列表中显示
	public static final String IS_DOWNLOAD_NOT_LI_STRING = "is_download_not_list";

	public static final String AUTOHORITY = "com.norvavel.music.fm";

	// 音乐表的URI
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTOHORITY
			+ "/" + Music.T_NAME);

	// 数据类型
	public static final int ITEM = 1;
	/**
	 * The codes come in pairs: 1 and 2, 5 and 6, then 9 through 20. No two are equal, and a new
	 * table needs a fresh pair that clashes with none of them.
	 */
	public static final int ITEM_ID = 2;

	// 消息MIME类型
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.norvavel.music.fm";
	/**
	 * Both strings follow the Android cursor MIME form, one for a set of rows and one for a single
	 * row, and differ only in that prefix.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.norvavel.music.fm";

	// 消息表、主键、内容三方
	public static final String TB_MSG = "t_msg";
	/**
	 * These values are used exactly as written, aristId included, so they must match the t_msg
	 * columns character for character.
	 */
	public static final String MSG_ARTIST_ID = "aristId";
	public static final String MSG_GRADE = "grade";
	public static final String MSG_VALUE = "value";
	public static final String MSG_DATETIME = "datetime";
	public static final String MSG_TYPE = "type";
	public static final String MSG_USERNAME = "username";
	public static final String MSG_CONTENT = "content";
	public static final String MSG_MUSIC_ID = "musicID";
	public static final String MSG_FLAG = "flag";
	public static final String MSG_FM_ICON_URL = "fmIconUrl";
	public static final String MSG_FM_ID = "fmID";
	public static final String MSG_USER_ICON_URL = "userIconUrl";
	
	public static final int MSG = 5;
	public static final int MSG_ITEM = 6;

	/**
	 * Starts as false, and since it is not final any code may reassign it.
	 */
	public static Boolean WRITING = false;
	public static final Uri CONTENT_MSG_URI = Uri.parse("content://"
			+ AUTOHORITY + "/" + Music.TB_MSG);
	
	// 游戏表、主键、内容三方
	public static final int GAMES = 9;
	/**
	 * Codes 9 and 10 belong to the games table, the one GameDownloadService updates through
	 * CONTENT_GAMES_URI.
	 */
	public static final int GAMES_ITEM = 10;
	public static final String TB_GAMES = "t_gamelist";
	public static final String GAME_PRODUCT_ID = "productId";
	public static final String GAME_NAME = "appName";
	public static final String GAME_TYPE = "productType";
	public static final String GAME_SUB_TYPE = "subType";
	public static final String GAME_PRICE = "price";
	public static final String GAME_FREE = "free";
	public static final String GAME_DOWNLOAD_COUNT = "downloadCount";
	public static final String GAME_SUPPORT_SYSTEM = "supportSystem";
	public static final String GAME_COPYRIGHT = "copyRight";
	public static final String GAME_ICON_URL = "iconUrl";
	public static final String GAME_DESC = "desc";
	public static final String GAME_RELEASE_TIME = "releaseTime";
	public static final String GAME_APK_URL = "fileUrl";
	/**
	 * Position and size are written together by updatePosition and both set to 0 when a task is
	 * reset to state 0. Position holds the byte count saved at the last checkpoint.
	 */
	public static final String GAME_POSITION = "position";
	public static final String GAME_SIZE = "fileSize";
	public static final String GAME_SCREEN_SHOTS = "imgUrl";
	/**
	 * Filled on completion from the versionCode of the downloaded archive; the versionCode and
	 * localVersionCode columns below are separate and the download service doesn't write them.
	 */
	public static final String GAME_APK_VERSION_CODE = "apkVersionCode";
	public static final String GAME_APK_PATH = "apkPath";
	/**
	 * Serves as the row key when a task has no positive id, and as the base of its .dl and .apk
	 * file names.
	 */
	public static final String GAME_PACKAGENAME = "packageName";
	/**
	 * Holds the download states 0, 1, 2, 3, 5 and 6. It shares the string state with STATE, but
	 * the two name columns of different tables.
	 */
	public static final String GAME_STATE = "state";
	public static final String GAME_VERSION = "versionCode";
	public static final String GAME_LOCAL_VERSION_CODE = "localVersionCode";
	
	public static final Uri CONTENT_GAMES_URI = Uri.parse("content://"
			+ AUTOHORITY + "/" + Music.TB_GAMES);
	
	// 缓存表、主键、内容三方
	public static final int CACHE = 11;
	public static final int CACHE_ITEM = 12;
	public static final String TB_CACHE = "t_cache";
	// 缓存ID
	public static final String CACHE_ID = "_id";
	// URL地址的MD5
	public static final String URL_MD5 = "_url_md5";
	// 更新日期
	public static final String UPDATE_TIME = "_update_time";
	// 读取时间
	public static final String READ_TIME = "_read_time";
	// 缓存内容
	public static final String CONTENT = "_content";
	// 缓存时间
	public static final String TIME = "_time";

	public static final Uri CONTENT_CACHE_URI = Uri.parse("content://"
			+ AUTOHORITY + "/" + Music.TB_CACHE);

	// 文件夹表、主键、内容三方
	public static final int FOLDERS = 13;
	public static final int FOLDERS_ITEM = 14;
	public static final String T_FOLDER = "t_folder";
	/**
	 * FOLDER_ID, FILE_FOLDER_ID and TFOLDERNUM_FOLDERID all map to the column name folder_id, each
	 * in its own table.
	 */
	public static final String FOLDER_ID = "folder_id";
	public static final String FOLDER_NAME = "name";
	public static final String FOLDER_NUM = "num";
	public static final String FOLDER_DESC = "desc";
	public static final String FOLDER_PALYNUM = "paly_num";
	public static final String FOLDER_CREATETIME = "createtime";
	public static final String FOLDER_UPDATETIME = "updatetime";
	public static final String FOLDER_STATUS = "status";
	public static final String FOLDER_IMG_URL = "img_url";
	public static final String FOLDER_ISAUTODOWNLOAD = "is_auto_download";
	public static final String FOLDER_ISDEFALUT = "is_defalut";
	public static final String FOLDER_ISFM = "is_fm";
	public static final String FOLDER_COLUD_ID = "colud_id";
	/**
	 * Built from T_FOLDER without the Music prefix, which yields the same string form as the other
	 * URIs.
	 */
	public static final Uri CONTENT_FOLDER_URI = Uri.parse("content://"
			+ AUTOHORITY + "/" + T_FOLDER);

	// 文件表、主键、内容三方
	public static final int FILES = 15;
	public static final int FILES_ITEM = 16;
	public static final String TFILES = "t_file";
	public static final String FILE_ID = "file_id";
	public static final String FILE_NAME = "file_name";
	public static final String FILE_AUTHOR = "author";
	/**
	 * The column name stored is map3_path, and queries built from this constant match that exact
	 * string.
	 */
	public static final String FILE_MP3_PATH = "map3_path";
	public static final String FILE_CREATETIME = "createtime";
	public static final String FILE_UPDATETIME = "updatetime";
	public static final String FILE_STATUS = "status";
	public static final String FILE_CODE = "file_code";
	public static final String FILE_FOLDER_ID = "folder_id";
	public static final String FILE_BELONG = "file_belong";
	public static final String FILE_LANAGUAGE = "lanaguage";
	public static final String FILE_IMG_URL = "img_url";
	public static final String FILE_IS_COLUD = "is_colud";
	public static final String FILE_COLUD_ID = "colud_id";
	/**
	 * The files table follows the same pattern: codes 15 and 16 and a URI from the shared
	 * authority.
	 */
	public static final Uri CONTENT_FILES_URI = Uri.parse("content://"
			+ AUTOHORITY + "/" + TFILES);

	// 文件夹查询日志表、主键、内容三方
	public static final int FOLDERNUM = 17;
	/**
	 * FOLDERNUM is 17, the same number as DB_VERSION, but the two are unrelated, and raising the
	 * version leaves the codes alone.
	 */
	public static final int FOLDERNUM_ITEM = 18;
	public static final String TFOLDERNUM = "t_folder_num";
	public static final String TFOLDERNUM_ID = "folder_num_id";
	public static final String TFOLDERNUM_FOLDERID = "folder_id";
	public static final String TFOLDERNUM_READTIME = "read_time";
	public static final String TFOLDERNUM_STATUS = "status";
	public static final Uri CONTENT_FOLDERNUM_URI = Uri.parse("content://"
			+ AUTOHORITY + "/" + TFOLDERNUM);
	
	// 粉丝数表、主键、内容三方
	public static final int FANSNUM = 19;
	public static final int FANSNUM_ITEM = 20;
	public static final String TB_FANS_NUM = "t_fans_num";
	/**
	 * Uses _id, like ID and CACHE_ID.
	 */
	public static final String TFANSNUM_Id = "_id";
	public static final String TFANSNUM_FANSID = "fans_id";
	public static final String TFANSNUM_TYPE = "type";
	public static final String TFANSNUM_TIME = "time";
	
	public static final Uri CONTENT_FANSNUM_URI = Uri.parse("content://"
			+ AUTOHORITY + "/" + TB_FANS_NUM);
	// 大小
	public static final String SIZE = "size";

	/**
	 * These two table names get no URI and no code pair in this class, unlike every table above.
	 */
	public static final String TB_FRIEND = "t_friendlist";
	public static final String TB_ROOMS = "t_roomlist";

}
