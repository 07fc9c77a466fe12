/*
 * Holds the fixed names and values the photo picker shares. These cover date patterns, the
 * preference file and its keys, intent action strings, intent extra keys, and the table and column
 * names of the photo index that ImageBiz reads and writes through its content provider. The nested
 * classes only group names: Col names the columns ImageBiz inserts and queries, and Prefer names
 * the key under which checkImage stores its last scan time.
 */
package com.elranex.minioa.widget.choosephotos;

/** 常量  **/
public class Constants {

	/**
	 * Not final, so any code can reassign it, and every reader in the process sees the latest
	 * value; it starts as the empty string.
	 */
	public static  String WEIGUANGALLERYCOOKIE="";//cookie
	
	/** mime类型为jpg **/
	public static final String MIME_TYPE_JPG = "image/jpeg";

	/** 回调code值，failure **/
	public static final int CODE_RESULT_FAILURE = -1;

	/** 每页大小 **/
	public static final int PAGE_SIZE = 200;

	/** 日期格式 **/
	public static final String PATTERN_DATETIME = "yyyy-MM-dd HH:mm:ss";
	
	/** 日期格式 **/
	public static final String PATTERN_DATE = "yyyy-MM-dd";
	
	/** 调试分类标签 **/
	public static final String FRAME_TAG = "APanda_Frame";
	
	/** 应用名称 **/
	public static final String APPNAME = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
	
	/**数据库名称**/
	public static final String DATABASE_NAME = "DB_NSEE.DB3";
	
	/** 偏好设置 key **/
	public static final String PREFER="rokh_prefer";	
	
	/**一天对应的毫秒数***/
	public static final long PER_DAY_MILL_SECOND = 24*3600*1000;
	
	/**一天对应的秒数***/
	public static final long PER_DAY_SECOND = 24*3600;
	
	/** 当前版本号 **/
	public static final int CURRENT_VERSION = 102;
	
	/**
	 * 回车换行符
	 */
	public static final String ENTER = "\n";
	
	/**
	 * 空字符串
	 */
	public static final String EMPTY = "";
	
	/**
	 * Keys inside the preference file named by PREFER; ImageBiz stores the last scan time under
	 * LAST_CHECK_TIME as seconds since the epoch.
	 */
	public class Prefer{
		/** 上次导入时间 **/	
		public static final String LAST_CHECK_TIME="prefer_last_check_time";
	}
	
	/**
	 * Intent action strings, each a plain string constant grouped here so callers reference one
	 * name instead of repeating the literal.
	 */
	public class Action{
		/** 引导界面 **/
		public static final String GUIDE_ACTIVITY="cn.goodsee.nsee.GUIDE";
		
		/** 主界面 **/
		public static final String MAIN_ACTIVITY="cn.goodsee.nsee.MAIN";
		
		/** 照片界面 **/
		public static final String PHOTO_ACTIVITY="cn.goodsee.nsee.PHOTO";
		
		/** 月度界面 **/
		public static final String MONTH_SHOW_ACTIVITY="cn.goodsee.nsee.MONTH_SHOW";
		
		/** 选择连接界面 **/
		public static final String CHOOSE_CONNECT_ACTIVITY="cn.goodsee.nsee.CHOOSE_CONNECT";
		/** 查找连接界面 **/
		public static final String SEARCH_CONNECT_ACTIVITY="cn.goodsee.nsee.SEARCH_CONNECT";
		
		/** 搜索服务启动**/
		public static final String SEARCH_ROKH_SERVICE="cn.goodsee.nsee.SERVICE.SEARCH_ROKH";
		
		/** 大图浏览界面 **/
		public static final String SHOW_IMG_ACTIVITY="cn.goodsee.nsee.SHOW_IMG";
		
		/** 统计界面 **/
		public static final String STAT_ACTIVITY="cn.goodsee.nsee.STAT";
		
		/** 导出界面 **/
		public static final String EXPORT_ACTIVITY="cn.goodsee.nsee.EXPORT";
		
		/** 添加日记界面 **/
		public static final String NOTE_ACTIVITY="cn.goodsee.nsee.NOTE";
		
		/** 日记列表界面 **/
		public static final String NOTELIST_ACTIVITY="cn.goodsee.nsee.NOTELIST";
		
		/** 查找日记界面 **/
		public static final String SEARCH_NOTE_ACTIVITY="cn.goodsee.nsee.Search_NOTE";
	}

	/** 数据表名称 **/
	public class Tab{
		/** 照片索引表 **/
		public static final String IMAGE="TAB_IMAGE";
	}
	
	/** 照片索引表字段 **/
	public class Col{	
		/** 照片地址 **/
		public static final String SRC="COL_SRC"; 
		
		/** 照片方向 **/
		public static final String ORI="COL_ORI"; 
		
		/** 日期/一天零点时间 **/
		public static final String TIME="COL_TIME";
		
		/** 照片自增Id **/
		public static final String IMAGE_ID="COL_IMAGE_ID";
		
		/** 照片是否同步 **/
		public static final String MARK="COL_MARK";
		
		/** 年 * */
		public static final String YEAR = "COL_YEAR";
		
		/** 月* */
		public static final String MONTH = "COL_MONTH";
		
		/** 日* */
		public static final String DAY = "COL_DAY";
	}
	
	/**
	 * ExtraKey.DATE has the same value as the top-level KEY_DATE, so an extra stored under either
	 * name is read back by the other.
	 */
	public class ExtraKey{
		/** key_host */
		public static final String HOST="key_host";	
		
		/** key_date */
		public static final String DATE="key_date";	
		
		/** key_index */
		public static final String INDEX="key_index";	
		
		/** key_records */
		public static final String RECORDS="key_records";
	}
	/** message*/
	public static final String KEY_MESSAGE = "key_message";
	/**key_note*/
	public static final String KEY_NOTE = "key_note";
	/**key_search_note_result  字段*/
	public static final String KEY_SEARCH_NOTE_RESULT = "key_search_note_result";
	
	/**key_date 字段*/
	public static final String KEY_DATE = "key_date";
	
	/**key_id 字段*/
	public static final String KEY_ID = "key_id";
}
