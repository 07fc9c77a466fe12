/*
 * Holds app-wide values shared by the rest of the program: package-style app ids, HTTP and OAuth
 * header and parameter strings, regular expressions for parsing token responses, request codes for
 * activity results, numeric team, user and topic ids, status and type codes, broadcast action
 * names and push extra keys. Nothing here computes anything. The only logic is the static
 * initializer, which fills four id lists once, when the class is first initialized. Most fields
 * are public static but not final, so any code can reassign them, and every reader in the process
 * then sees the new value.
 */
package com.elranex.minioa.dao.common;

import java.util.ArrayList;
import java.util.List;

public class Constants {
	/**
	 * App ids are dotted package-style strings; the b52, xajh and zskf variants each add one more
	 * segment to the base id.
	 */
	public static String WGAPPID = "com.elranex.minioa";
	public static String B52APPID = "com.elranex.minioa.b52";
	/**
	 * Literal prefixes: the XML declaration, and for JSON the single opening brace with which an
	 * object's text begins.
	 */
	public static String XmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	public static String JsonHeader = "{";
	/**
	 * Content type for form posts, whose body is name=value pairs joined by & with URL-encoded
	 * parts.
	 */
	public static String PostContentType="application/x-www-form-urlencoded";
	/**
	 * The {0} is a placeholder that has to be replaced with the actual boundary string before the
	 * header is sent; used as is, the braces themselves would be taken as the boundary.
	 */
	public static String PostMultiPartContentType ="multipart/form-data; boundary={0}";
	public static String Source="source";
	/**
	 * Both prefixes end in a space so the token text can follow directly, giving for example
	 * "OAuth2 abc".
	 */
	public static String OAuthHeaderPrefix = "OAuth2 ";
	public static String OAuthOldHeaderPrefix = "OAuth ";
	/**
	 * OAuth 1.0 request parameter names; they are sent and matched as plain strings, so their
	 * spelling must stay exact.
	 */
	public static String OAuthConsumerKey = "oauth_consumer_key";
	public static String OAuthSignatureMethod = "oauth_signature_method";
	public static String OAuthSignature = "oauth_signature";
	public static String OAuthTimestamp = "oauth_timestamp";
	public static String OAuthNonce = "oauth_nonce";
	public static String OAuthVersion = "oauth_version";
	public static String OAuthToken = "oauth_token";
	public static String OAuthVerifier = "oauth_verifier";
	public static String OAuthCallback = "oauth_callback";
	
	/**
	 * The OAuth 2.0 access token parameter name, unlike the oauth_ prefixed 1.0 names above.
	 */
	public static String OAuthAccessToken="access_token";
	public static String CurrentNotyMessageTimeKey="notymessagetimeid";
	
	
	/**
	 * Request codes passed when starting an activity for a result; onActivityResult sees only this
	 * integer, so a new flow needs a value no other code here takes. Codes started from a
	 * support-library fragment activity must fit in 16 bits (at most 65535), and the values here
	 * stay between 1104 and 1251. Fields that are not final are not compile-time constants and
	 * cannot serve as switch case labels; only the ones marked final can.
	 */
	public static int REQUESTCODE_FOR_INFO = 1111;
	public static int REQUESTCODE_FOR_GROUP_2_INFO = 1112;
	public static int REQUESTCODE_FOR_RIBAO_POST = 1105;
	public static int REQUESTCODE_FOR_RIBAO_DETAIL = 1113;
	public static int REQUESTCODE_FOR_PLAN_POST = 1106;
	public static int REQUESTCODE_FOR_CREATE_GROUP = 1114;
	public static int REQUESTCODE_FOR_SIGNINLIST = 1104;
	public static int REQUESTCODE_FOR_EDITPLAN_POST = 1107;
	public static int REQUESTCODE_FOR_PLANLIST = 1108;
	public static int REQUESTCODE_FOR_GROUP_INFO = 1115;
	public static int REQUESTCODE_FOR_GROUP_SHARE = 1116;
	public static int REQUESTCODE_FOR_GROUP_JOIN = 1117;
	public static final int REQUESTCODE_FOR_CROP_IMAGE = 1118;
	public static int REQUESTCODE_FOR_APPLY_JOIN_TEAM = 1119;
	public static int REQUESTCODE_FOR_SCHEDULELIST = 1109;
	public static int REQUESTCODE_FOR_SCHEDULELIST_POST = 1110;
	public static int REQUESTCODE_FOR_GROUP_JOIN_APPLY = 1120;
	public static int REQUESTCODE_FOR_WRITE_WEIBO_TIP = 1121;
	public static int REQUESTCODE_FOR_WEBVIEW_ACTIVITY = 1122;
	public static final int REQUESTCODE_FOR_MESSAGE_DIALOG = 1123;
	public static final int REQUESTCODE_FOR_SET_BBS_LINK = 1124;
	public static int REQUESTCODE_FOR_SET_TEAM = 1125;
	public static int REQUESTCODE_FOR_TIME_MEMORY = 1126;
	public static int REQUESTCODE_FOR_POST_ACTIVY = 1127;
	public static int REQUESTCODE_FOR_SET_TEAM_USUALLY_ACTIVY = 1128;
	public static int REQUESTCODE_FOR_CHOOSE_EXPERIENCE_TEAM_ACTIVY = 1129;
	public static int REQUESTCODE_FOR_TIME_EDIT_ACTIVY = 1130;
	public static int REQUESTCODE_FOR_SET_BBS_MERGE = 1131;
	public static int REQUESTCODE_FOR_REPLY_EDIT = 1132;
	public static int REQUESTCODE_FOR_CLIENT_TEAM_LIST = 1133;
	public static int REQUESTCODE_FOR_ADMIN_MEMBER_LIST = 1134;
	public static int REQUESTCODE_FOR_SELECT_TOPIC = 1135;
	public static int REQUESTCODE_FOR_SELECT_MEMBER = 1136;
	public static int REQUESTCODE_FOR_QUICK_REPLY = 1137;
	public static int REQUESTCODE_FOR_EDIT_QUICK_REPLY = 1138;
	public static int REQUESTCODE_FOR_KEHU_PRODUCT = 1139;
	public static int REQUESTCODE_FOR_CREAT_BUMEN = 1148;
	public static int REQUESTCODE_FOR_SELECT_TEAM = 1140;
	public static int REQUESTCODE_FOR_EDIT_VOTE = 1141;
	public static int REQUESTCODE_FOR_SET_BUMEN_ACTIVY = 1142;
	public static int REQUESTCODE_FOR_PERSONAL_INFORMATION_ACTIVY = 1143;
	public static int REQUESTCODE_FOR_ACCOUNT=1144;
	public static int REQUESTCODE_FOR_CHOOSEMEMBERSTATUS = 1145;
	public static int REQUESTCODE_FOR_CREATEBUMEN = 1146;
	public static int REQUESTCODE_FOR_EDITBUMEN = 1147;
	public static int REQUESTCODE_FOR_CHOOSE_BUMEN = 1149;
	public static int REQUESTCODE_FOR_SET_GROUP_ACTIVY = 1149;
	public static int REQUESTCODE_FOR_CHOOSE_MEMBER = 1148;
	public static int REQUESTCODE_FOR_CHOOSE_MEMBER_LOG = 1150;
	public static int REQUESTCODE_FOR_MEMBER_LOG_DETAIL  = 1151;
	public static final int REQUESTCODE_FOR_TRY_HIRE_EVALUATE = 1152;
	public static int REQUESTCODE_FOR_MAiL_IN  = 1153;
	public static int REQUESTCODE_FOR_ABOUT_MYSELF  = 1154;
	public static int REQUESTCODE_FOR_MAIL  = 1155;
	public static int REQUESTCODE_FOR_ME_TEAM  = 1156;
	public static int REQUESTCODE_FOR_EDIT_ZONE_ALBUM  = 1157;
	public static int REQUESTCODE_FOR_MESSAGE_CENTER = 1158;

	/**
	 * This run switches to the REQUEST_CODE_ spelling but continues the same number sequence from
	 * 1159, so it shares one value space with the block above.
	 */
	public static int REQUEST_CODE_MODIFY_MEMBER_APPRAISE=1159;
	public static int REQUEST_CODE_CHOOSE_DATE=1160;
	public static int REQUEST_CODE_FOR_BIND_GJP=1161;
	public static int REQUEST_CODE_FOR_EDIT_VISIT_FEELING=1162;
	public static int REQUEST_CODE_FOR_DETAIL_VISIT_FEELING=1163;
	public static int REQUEST_CODE_FOR_CREATEFMITODO=1164;
	public static int REQUEST_CODE_FOR_FMIWEEK=1165;
	public static int REQUEST_CODE_FOR_FMI_COMMENT=1166;
	public static int REQUEST_CODE_LIFEDETAIl=1167;
	public static int REQUEST_CODE_LIFEALL=1168;
	public static int REQUEST_CODE_LIFE=1169;
	public static int REQUEST_CODE_NewCheckTodo =1170;
	public static int REQUEST_CODE_LOOPDAYS =1171;
	public static int REQUEST_CODE_LOOPYEARS =1172;
	public static int REQUEST_CODE_PLANLIST=1173;
	public static int REQUEST_CODE_SEARCHJISHI=1174;
	public static int REQUEST_CODE_SEARCHSCHDULE=1175;
	public static int REQUEST_CODE_PARKING=1176;
	public static int REQUEST_CODE_SMS=1177;
	public static int REQUEST_CODE_EDIT_PARKINGSPACE=1178;
	public static int REQUEST_CODE_EDIT_SHAREPARKING=1179;
	/**
	 * Final like REQUEST_CODE_EDITMONTHNOTE below, so these two can label a switch case; the other
	 * codes in this run cannot.
	 */
	public static final int REQUEST_CODE_SHAREPARKING=1180;
	public static int REQUEST_CODE_SHAREORDERPARKING=1181;
	public static int REQUEST_CODE_SPECIALDETAIL=1182;
	public static int REQUEST_CODE_TOPICLIST=1183;
	public static final int REQUEST_CODE_EDITMONTHNOTE=1184;
	public static int REQUEST_CODE_READBOOK_DETAIL=1185;
	public static int REQUEST_CODE_SHOW_MOVEUPNOTIFY=1186;
	public static int REQUEST_CODE_BOOK_MEETINGROOM=1187;
	public static int REQUEST_CODE_MEETINGROOMLIST=1188;
	public static int REQUEST_CODE_MYMEETINGROOMLIST=1189;
	public static int REQUEST_CODE_ALLMEETINGROOMLIST=1190;
	public static int REQUEST_CODE_BOOKMEAL=1191;
	public static int REQUEST_CODE_MONTHNOTE=1192;
	public static int REQUEST_CODE_EDITWEEKTODO=1193;
	public static int REQUEST_CODE_WEEKTODOLIST=1194;
	public static int REQUEST_CODE_HARVEST=1195;
	public static int REQUEST_CODE_EDITICE=1196;
	public static int REQUEST_CODE_CHOOSEBOOKDATE=1197;
	public static int REQUEST_CODE_MYMEETING=1198;
	public static int REQUEST_CODE_ACCOUNT=1199;
	public static int REQUEST_CODE_EDIT_ACCOUNT=1200;
	public static int REQUEST_CODE_CHOOSEACCOUNTTYPE=1201;
	public static int REQUEST_CODE_MANAGER_ACCOUNTTYPE=1202;
	public static int REQUEST_CODE_ADD_ACCOUNT=1203;
	public static int REQUEST_CODE_ADD_TOPIC =1204;
	public static int REQUEST_CODE_LIFETANK=1205;
	public static int REQUEST_CODE_LIFETANKDETAIL=1206;
	public static int REQUEST_CODE_LIFETANK_EDITBBS=1207;
	public static int REQUEST_CODE_LIFETANK_EDITBBSREPLY=1208;
	public static int REQUEST_CODE_CHOOSETODO=1209;
	public static int REQUEST_CODE_CHOOSEHARVEST=1210;
	public static int REQUEST_CODE_WEIBODETAIL=1211;
	public static int REQUEST_CODE_BINDGJP=1212;
	public static int REQUEST_CODE_FARMDETAIL=1213;
	
	/**
	 * Codes from here return to the REQUESTCODE_FOR_ spelling and keep counting upward from 1214.
	 */
	public static int REQUESTCODE_FOR_FARMDETAIL_EDIT=1214;
	public static int REQUESTCODE_FOR_MYFARM=1215;
	public static int REQUESTCODE_FOR_TODOSHARE=1216;
	public static int REQUESTCODE_FOR_TODOSHARECOMMENT=1217;
	public static int REQUESTCODE_FOR_COMMENTACTIVITY=1219;
	public static int REQUESTCODE_FOR_MYLEARNTASK=1218;
	public static int REQUESTCODE_FOR_B52GROUPPOST=1220;
	public static int REQUESTCODE_FOR_B52GROUPDETAIL=1221;
	public static int REQUESTCODE_FOR_B52GROUPTASKPOOL=1222;
	public static int REQUESTCODE_FOR_TASKCOMMENT=1223;
	public static int REQUESTCODE_FOR_TODOCOMMENT=1224;
	public static int REQUESTCODE_FOR_TODOCOMMENT_EDIT=1225;
	public static int REQUESTCODE_FOR_B52RECOMMEND_EDIT=1226;
	public static int REQUESTCODE_FOR_B52GROUPLIST=1227;
	
	public static int REQUESTCODE_FOR_ORDER=1228;
	public static int REQUESTCODE_FOR_IMAGES=1229;
	public static final int REQUESTCODE_FOR_B52BOOK=1230;
	public static int REQUESTCODE_FOR_MYRECOMMEND=1231;
	public static int REQUESTCODE_FOR_BINDWXXCX=1232;
	public static int REQUESTCODE_FOR_READTJMANAGER=1233;
	public static int REQUESTCODE_FOR_B52CG=1234;
	public static int REQUESTCODE_FOR_B52QIPAN=1235;
	public static int REQUESTCODE_HIDETEAM=1236;
	
	public static int REQUESTCODE_APPTLYOPIC=1237;
	public static int REQUESTCODE_LIFEFLOOR=1238;
	public static int REQUESTCODE_EDITBOOK=1239;
	public static int REQUESTCODE_COACHBOOK=1240;
	public static int REQUESTCODE_MANAGERBOOK=1241;
	public static int REQUESTCODE_CHOOSESHAREREADBOOK=1242;
	public static int REQUESTCODE_B52BOOKDETAIL=1243;
	public static final int REQUESTCODE_B52TEAMTEMPLATE=1244;
	public static int REQUESTCODE_B52TEAMCOMMENT=1245;
	public static int REQUESTCODE_B52EDITTEAMTEMPLATE=1246;
	public static int REQUESTCODE_B52TEAMTEMPLATDETAILDE=1247;
	public static int REQUESTCODE_TEAMDETAIL=1248;
	public static int REQUESTCODE_FOR_WEIBODAILY_EDIT=1249;
	public static int REQUESTCODE_FOR_WEIBODAILY_MESSAGE=1250;
	public static int REQUESTCODE_FOR_WEIBODAILY_DETAIL=1251;
	/**
	 * Lies outside the request code sequence; it is not final, so an assignment anywhere changes
	 * it for every later reader.
	 */
	public static int recommendTid=2949;
	
	/**
	 * Status values for a join request; 2 is not assigned to any status, so code testing a status
	 * should compare against these names rather than assume a contiguous range.
	 */
	public static final int APPLY_JOIN_TEAM_AGREE=1;
	public static final int APPLY_JOIN_TEAM_UNAGREE=0;
	public static final int APPLY_JOIN_TEAM_IGNORE=3;
	public static final int APPLY_JOIN_TEAM_WAIT=-1;
	
	/**
	 * Hard-coded ids that are compared against ids in loaded data; if such an id changes
	 * elsewhere, the matching value here must change with it.
	 */
	public static final int MANAGER_PARKING_DID=441;
	public static final int SUPER_USER_8101=658;
	public static final int SPECIAL_TEAM_MEMBER_ID=54415;
	
	public static final int TEST_TEAM_ID=1;//测试组
	public static final int RWXGG_TEAM_ID=3987;
	
	public static final int TEAM_8101_ID=7103;//8101所在组
	public static final int SPECIAL_TEAM_USER_ID=1217422;//审核用户
	public static final String SPECIAL_TEAM_USER_NAME="观摩用户";//审核用户
	public static final String SPECIAL_TEAM_USER_PS="<PASSWORD>";//审核用户
	public static final int RWX_TEAM_ID=378;
	public static final int SUPER_USER_LQ=4124;
	
	public static final int RWX_FARM_TEAM_ID=9342;//农场所在组
	public static final int RWX_ADMIN_DID=441;//管理员
	public static final int TOPIC_LEARNTASK=434;//学习任务
	public static final int TOPIC_DATA_S=484;//资料库
	
	public static final int WGNT_TEAM_ID=4854;
	public static final int B52_TEAM_GRADE_1=9864;//b52定级组1级
	public static final int B52_TEAM_GRADE_2=9712;//b52定级组2级
	public static final int B52_TEAM_READY=9866;//b52准备组
	public static final int B52_TEAM_ID=9400;//b52组

	//验证类型==验证类型0是邮件，1是审批，2是项目任务，
	public static final int VERIFY_TYPE_MAIL=0;
	public static final int VERIFY_TYPE_APPROVAL=1;
	public static final int VERIFY_TYPE_TASK=2;

	/**
	 * Example: "oauth_token=abc&oauth_token_secret=xyz" gives group 1 "abc" and group 2 "xyz"; the
	 * anchors make the whole string match, so any extra parameter makes the match fail.
	 */
	public static String RetrieveRequestTokenPattern = "^oauth_token=(.+?)&oauth_token_secret=(.+?)$";
	/**
	 * Groups 4 and 6 are optional, since {0,1} means the same as ?;
	 * "oauth_token=a&oauth_token_secret=b&user_id=7&screen_name=x" gives groups 1, 2, 4 and 6 as
	 * "a", "b", "7" and "x". Without the user_id part, group 4 is null and group 6 is still "x".
	 */
	public static String RetrieveAccessTokenPattern = "^oauth_token=(.+?)&oauth_token_secret=(.+?)(&user_id=(.+?)){0,1}(&screen_name=(.+?)){0,1}$";
	/**
	 * Captures the text between the first opening and closing verifier tags; the lazy .+? stops at
	 * the first closing tag found.
	 */
	public static String RetrieveAuthorizationCodePattern="<oauth_verifier>(.+?)</oauth_verifier>";

	public static String XAJHAPPID = "com.elranex.minioa.xajh";
	public static String ZSKHAPPID = "com.elranex.minioa.zskf";
	public static final int ZSKH_TEAM_ID=3589;
	public static final int ZHAO_PIN_SHEN_QIN_TEAM_ID=4729;//应聘申请分组
	

	public static final int HOU_QIN_FU_WU_TEAM_ID=2711;//后勤服务组分组

	
	//特殊功能分组
	public static final List<Integer> SPECIAL_TEAM_ID=new ArrayList<Integer>();
	/**
	 * The lists are final references but ordinary ArrayLists, so code elsewhere can still add or
	 * remove entries, and every user of the class sees the change. Calling remove with an int id
	 * picks remove(int index) rather than remove(Object), so the id has to be boxed to remove it
	 * by value.
	 */
	public static final List<Integer> SUPER_USER_Id=new ArrayList<Integer>();
	public static final List<Integer> KF_TEAM_ID=new ArrayList<Integer>();
	
	public static final List<Integer> B52_SUPERADMIN= new ArrayList<Integer>();
	
	/**
	 * Start at -1 and, being non-final, hold whatever value was assigned last, shared across the
	 * whole process.
	 */
	public static int BirthdayCandlePopLocation_X=-1;
	public static int BirthdayCandlePopLocation_Y=-1;
    static{
    	// Runs once, at class initialization, after the fields declared above it. Afterwards
    	// SPECIAL_TEAM_ID holds [3589, 4051, 3704, 4945], SUPER_USER_Id holds [734, 658, 4124],
    	// B52_SUPERADMIN holds [658, 4124, 1029524], and KF_TEAM_ID holds seven entries ending in
    	// 4854 and 5129. List.contains with an int autoboxes it and compares by equals, so lookups
    	// by id value work.
    	SPECIAL_TEAM_ID.add(ZSKH_TEAM_ID);
    	SPECIAL_TEAM_ID.add(4051);
    	SPECIAL_TEAM_ID.add(3704);
    	SPECIAL_TEAM_ID.add(4945);
    	SUPER_USER_Id.add(734);
    	SUPER_USER_Id.add(SUPER_USER_8101);//8101
    	SUPER_USER_Id.add(SUPER_USER_LQ);
    	
    	B52_SUPERADMIN.add(SUPER_USER_8101);//8101
    	B52_SUPERADMIN.add(SUPER_USER_LQ);	
    	B52_SUPERADMIN.add(1029524);
    	
    	KF_TEAM_ID.add(4844);
    	KF_TEAM_ID.add(4845);
    	KF_TEAM_ID.add(4846);
    	KF_TEAM_ID.add(4847);
    	KF_TEAM_ID.add(4848);
    	KF_TEAM_ID.add(WGNT_TEAM_ID);
    	KF_TEAM_ID.add(5129);
    }
    
    
    
    /**
     * Broadcast action names; sender and receiver match on the exact string, including the
     * package-style prefix.
     */
    public static final String CLEARN_MESSAGE_ACTION = "com.elranex.minioa.CLEARN_MESSAGE_ACTION";
    
    public static final String RECEIVED_CHAT_MESSAGE = "com.elranex.minioa.RECEIVED_CHAT_MESSAGE";
    public static final String RECEIVED_CHAT_MESSAGE_TIP = "com.elranex.minioa.RECEIVED_CHAT_MESSAGE_TIP";
    public static final String SHOW_CANDLE_POP_ACTION = "com.elranex.minioa.SHOW_CANDLE_POP";
    
    public static final String RECEIVED_SCHDULE_UPDATE = "com.elranex.minioa.RECEIVED_SCHDULE_UPDATE";
    public static final String RECEIVED_ERROR_LOGININFO= "com.elranex.minioa.RECEIVED_ERROR_LOGININFO";
    
	/**
	 * Keys in the cn.jpush.android namespace; lookups compare them as plain strings, so they must
	 * match the push SDK's key names exactly.
	 */
	public static final String JPUSHMESSAGE="cn.jpush.android.MESSAGE";
	public static final String JPUSHTITLE="cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String JPUSHMSGID="cn.jpush.android.MSG_ID";
	public static final String JPUSHALERT="cn.jpush.android.ALERT";
	public static final String JPUSHEXTRA="cn.jpush.android.EXTRA";
	/**
	 * Unlike the cn.jpush keys above, this is an action in the app's own namespace.
	 */
	public static final String JPUSH_MESSAGE_RECEIVED_ACTION = "com.elranex.minioa.jpush.MESSAGE_RECEIVED_ACTION";
    
}
