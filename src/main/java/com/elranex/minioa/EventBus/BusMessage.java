/*
 * Message object passed on an event bus: action names what happened, and data carries an optional
 * payload, both set through the two constructors. The string constants are the action names that
 * senders and receivers share.
 */
package com.elranex.minioa.EventBus;

/**
 * @descript EventBus消息
 */
public class BusMessage {
    /**
     * Holds one of the constants below; the string value, not the field name, identifies the
     * action.
     */
    public String action;
    public Object data;
    
    public static final String ACTIOIN_ReSetPS = "ACTIOIN_ReSetPS";
    public static final String ACTIOIN_LOGIN_SUC = "ACTIOIN_LOGIN_SUC";
    public static final String ACTIOIN_DownLoadFile = "ACTIOIN_DownLoadFile";
    public static final String ACTIOIN_WEIBOPAGE_WEIBO = "ACTIOIN_WEIBOPAGE_WEIBO";
    public static final String ACTIOIN_WEIBOPAGE_READ = "ACTIOIN_WEIBOPAGE_READ";
    public static final String ACTIOIN_SHOW_USER = "ACTIOIN_SHOW_USER";
    public static final String ACTIOIN_GOTEAM = "ACTIOIN_GOTEAM";
    public static final String ACTIOIN_CHANGE_AVA = "ACTIOIN_CHANGE_AVA";
    public static final String ACTIOIN_CHANGE_NAME = "ACTIOIN_CHANGE_NAME";
    
    public static final String ACTIOIN_READ_WARING = "ACTIOIN_READ_WARING";
    public static final String ACTIOIN_READBOOK_RECOMMEND_CHANGED = "ACTIOIN_READBOOK_RECOMMEND_CHANGED";
    public static final String ACTIOIN_REFRESH_MEMBERLIST = "ACTIOIN_REFRESH_MEMBERLIST";
    //团队相关
    public static final String ACTIOIN_CHANGE_TEAM_PICWALL = "ACTIOIN_CHANGE_TEAM_PICWALL";
    public static final String ACTIOIN_CHANGE_TEAM_LOGO = "ACTIOIN_CHANGE_TEAM_LOGO";
    public static final String ACTIOIN_CHANGE_TEAM_NAME = "ACTIOIN_CHANGE_TEAM_NAME";
    public static final String ACTIOIN_CHANGE_TEAM_VIPTYPE = "ACTIOIN_CHANGE_TEAM_VIPTYPE";
    /**
     * Unlike most constants here, its value does not repeat its field name, so search by value
     * when tracing senders and receivers.
     */
    public static final String ACTIOIN_EXIT_TEAM = "attention_exit_team";
    //收货地址相关
    public static final String ACTIOIN_EDIT_ADDRESS = "ACTIOIN_EDIT_ADDRESS";
    
    public static final String ACTIOIN_ChooseProduct = "ACTIOIN_ChooseProduct";
    
    /**
     * These values also differ from their field names; matching depends on the value alone.
     */
    public static final String ACTIOIN_WEIBO_LOAD = "WeiboLinerlayout_loadweibo";
    public static final String ACTIOIN_WEIBODETAIL_GET = "WeiboDetail_get";
    public static final String ACTIOIN_WEIBO_SEARCH_LOAD = "WeiboLinerlayout_Search_loadweibo";
    public static final String ACTIOIN_B52GROUPLIST_CHANGE = "B52GroupListLayout_change";
    public static final String ACTIOIN_B52GROUPLIST_DEL = "B52GroupListLayout_del";
    public static final String ACTIOIN_B52GROUPATTENTION_CHANGE = "B52GroupListLayout_attention_change";
    
    public static final String ACTIOIN_SHARESCHEDULE = "ACTIOIN_SHARESCHEDULE";
    public static final String ACTIOIN_UNSHARESCHEDULE = "ACTIOIN_UNSHARESCHEDULE";
    
    public static final String ACTIOIN_SHAREREADBOOK = "ACTIOIN_SHAREREADBOOK";
    public static final String ACTIOIN_UNSHAREREADBOOK = "ACTIOIN_UNSHAREREADBOOK";
    
    /**
     * data stays null with this constructor, for actions that carry no payload.
     */
    public BusMessage(String _action) {
        action = _action;
    }
    
    public BusMessage(String _action, Object _data) {
        action = _action;
        data = _data;
    }
}
