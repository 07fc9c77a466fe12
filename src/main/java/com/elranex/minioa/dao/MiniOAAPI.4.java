package com.elranex.minioa.dao;

import android.app.Activity;
import android.content.Context;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.RFC3986Encoder;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.httprequests.OAuthHttpPost;
import com.elranex.minioa.dao.httprequests.OAuthMultiPartHttpPost;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.StatusList.CheckTodoShareStatusLayout;
import com.elranex.minioa.widget.StatusList.MoveUpStatusLayout;
import com.elranex.minioa.widget.StatusList.RWXHighClassLayout;
import com.elranex.minioa.widget.StatusList.ReadBookStatusLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MiniOAAPI {


    public static JSON getReportextbyids(){
        JSON json = null;
        try {
            OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                    "%s.json", APIUrl.getReportextbyids()));
            post.addPart("sids", "");
            post.addPart("mids", "");
            post.addPart("schids", "");
            post.addPart("planids", "");
            post.addPart("checkids", "");
            json = Serializer.DeserializeObject(post.Request());
        }catch (Exception e){
            e.printStackTrace();
        }
        return json;

    }


    public static JSON GetStatuses_FavoriteDataList(int mid,
                                                    int pageindex,String key) {

        String url = String.format("%s.json", APIUrl.getStatuses_FavoriteDataList());
        OAuthHttpPost post = new OAuthHttpPost(url);
        post.AddParams("mid", Integer.toString(mid));
        post.AddParams("pageindex", Integer.toString(pageindex));
        post.AddParams("key", key);
        return Serializer.DeserializeObject(post.Request());

    }

    public static JSON PostOfflineData(int mid,JSON[] jsons,String ip)  throws Exception {

        if (jsons == null || jsons.length == 0) {

            JSON json = new JSON();
            json.setValue("msg", "没有需要处理的数据");
            return json;
        }


        OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                "%s.json", APIUrl.getStatuses_PostOfflineData()));
        post.addPart("mid", Integer.toString(mid));
        post.addPart("ip", ip);
        post.addPart("offlinedata", RFC3986Encoder.UrlEncode(Serializer.Serialize(jsons)));
        return Serializer.DeserializeObject(post.Request());

    }


    public static JSON RwxOaPost( JSON[] jsons,String ip)  throws Exception {

        if (jsons == null || jsons.length == 0) {

            JSON json = new JSON();
            json.setValue("msg", "没有需要处理的数据");
            return json;
        }

        {

            OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                    "%s.json", APIUrl.getRwxOa_Post()));
            post.addPart("ip", ip);
            post.addPart("posts", RFC3986Encoder.UrlEncode(Serializer.Serialize(jsons)));
            return Serializer.DeserializeObject(post.Request());
        }
    }



    public static JSON RwxOaUpdate( JSON[] jsons,String ip)  throws Exception {

        if (jsons == null || jsons.length == 0) {

            JSON json = new JSON();
            json.setValue("msg", "没有需要处理的数据");
            return json;
        }

        {
            OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                    "%s.json", APIUrl.getRwxOa_Update()));
            post.addPart("ip", ip);
            post.addPart("posts", RFC3986Encoder.UrlEncode(Serializer.Serialize(jsons)));
            return Serializer.DeserializeObject(post.Request());
        }
    }



    public static JSON RwxOaDel( int postid,String ip)  throws Exception {

        if (postid == 0) {

            JSON json = new JSON();
            json.setValue("msg", "PostID无效");
            return json;
        }

        OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                "%s.json", APIUrl.getRwxOa_Del()));
        post.addPart("ip", ip);
        post.addPart("postid", (Object) postid);
        return Serializer.DeserializeObject(post.Request());

    }


    public static JSON RwxOa_User_Update( JSON[] jsons,String ip)  throws Exception {

        if (jsons == null || jsons.length == 0) {

            JSON json = new JSON();
            json.setValue("msg", "没有需要处理的数据");
            return json;
        }

        {
            OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                    "%s.json", APIUrl.getRwxOa_User_Update()));
            post.addPart("ip", ip);
            post.addPart("users", RFC3986Encoder.UrlEncode(Serializer.Serialize(jsons)));
            return Serializer.DeserializeObject(post.Request());
        }
    }


    public static JSON RwxOa_User_Delete( JSON[] jsons,String ip)  throws Exception {

        if (jsons == null || jsons.length == 0) {

            JSON json = new JSON();
            json.setValue("msg", "没有需要处理的数据");
            return json;
        }
        {
            OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                    "%s.json", APIUrl.getRwxOa_User_Del()));
            post.addPart("ip", ip);
            post.addPart("users", RFC3986Encoder.UrlEncode(Serializer.Serialize(jsons)));
            return Serializer.DeserializeObject(post.Request());
        }
    }

    public static JSON Team_UpdateName(int tid,String teamname)  throws Exception {

        OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                "%s.json", APIUrl.getTeam_UpdateName()));
        post.addPart("teamid", Integer.toString(tid));
        post.addPart("teamname", RFC3986Encoder.UrlEncode(teamname));
        return Serializer.DeserializeObject(post.Request());
    }
    public static JSON Team_UpdateJoinCode(int tid,String joincode)  throws Exception {

        OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                "%s.json", APIUrl.getTeam_UpdateJoinCode()));
        post.addPart("teamid", Integer.toString(tid));
        post.addPart("joincode", RFC3986Encoder.Encode(joincode));
        return Serializer.DeserializeObject(post.Request());
    }



    public static JSON Team_JoinCode(int tid)  throws Exception {

        OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                "%s.json", APIUrl.getTeam_JoinCode()));
        post.addPart("teamid", Integer.toString(tid));
        return Serializer.DeserializeObject(post.Request());
    }


    public static void Team_Book_Latest_LoginTime(int mid,int devicetype)   {

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getTeam_Book_Latest_LoginTime()));
        post.AddParams("mid", Integer.toString(mid));
        post.AddParams("device_type", Integer.toString(devicetype));
        post.Request();
    }

    public static JSON Team_LoginTime_List(int tid)   {

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getTeam_LoginTime_List()));
        post.AddParams("teamid", Integer.toString(tid));
        return Serializer.DeserializeObject(post.Request());
    }


    public static void Team_Auto_YouAndMe(int mid)   {

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getTeam_Auto_YouAndMe()));
        post.AddParams("mid", Integer.toString(mid));
        post.Request();


    }


    public static JSON Team_Create_Department(int tid, String dept_name, String dept_shortname) {

        OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                "%s.json", APIUrl.getTeam_Create_Department()));
        post.AddParams("tid", Integer.toString(tid));
        post.AddParams("name", RFC3986Encoder.UrlEncode(dept_name));
        post.AddParams("sname", RFC3986Encoder.UrlEncode(dept_shortname));
        return Serializer.DeserializeObject(post.Request());

    }

    public static JSON Team_Update_Department(int tid,  int dept_id, String dept_name) {

        OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                "%s.json", APIUrl.getTeam_Update_Department()));
        post.AddParams("tid", Integer.toString(tid));
        post.AddParams("dep_id",  dept_id);
        post.AddParams("name", RFC3986Encoder.UrlEncode(dept_name));
        return Serializer.DeserializeObject(post.Request());

    }

    public static JSON Team_Update_Department_Config(int tid,  int dept_id,int config_value) {

        OAuthMultiPartHttpPost post = new OAuthMultiPartHttpPost(String.format(
                "%s.json", APIUrl.getTeam_Update_Department_Config()));
        post.AddParams("tid", Integer.toString(tid));
        post.AddParams("dep_id",  dept_id);
        post.AddParams("cfg_value",  config_value);
        return Serializer.DeserializeObject(post.Request());

    }

    public static JSON Team_Update_Department_Special_Config(int tid, int dept_id,int cfgitem, int config_value) {

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getTeam_Update_Department_Special_Config()));
        post.AddParams("tid", Integer.toString(tid));
        post.AddParams("special_cfg_item",  cfgitem);

        post.AddParams("dep_id",  dept_id);
        post.AddParams("cfg_value",  config_value);
        return Serializer.DeserializeObject(post.Request());

    }

    public static JSON Team_Delete_Department( int dept_id, int tid){

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getTeam_Delete_Department()));
        post.AddParams("dep_id",  dept_id);
        post.AddParams("tid", Integer.toString(tid));
        return Serializer.DeserializeObject(post.Request());

    }

    public static JSON Team_List_Department(int mid, int tid){
        return Team_List_Department(mid,tid,true,true);
    }

    public static JSON Team_List_Department(int mid, int tid,boolean includemember,boolean ignoreNULLDepartment) {

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getTeam_List_Department()));
        post.AddParams("mid", Integer.toString(mid));
        post.AddParams("tid", Integer.toString(tid));
        post.AddParams("include_member", includemember?"1":"0");
        post.AddParams("nulldepartment", ignoreNULLDepartment?"1":"0");
        return Serializer.DeserializeObject(post.Request());

    }


    public static JSON Department_Relation(int tid, int mid,int did){

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getdepartmentrelation()));

        post.AddParams("tid", Integer.toString(tid));

        if (mid > 0)
        post.AddParams("mid", Integer.toString(mid));

        if (did > 0)
            post.AddParams("did", Integer.toString(did));

        return Serializer.DeserializeObject(post.Request());

    }





    public static JSON Team_Department_Add_Member(int tid, int dept_id, String member_id_list){

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getTeam_Department_Add_Member()));
        post.AddParams("tid", Integer.toString(tid));
        post.AddParams("dep_id", dept_id);
        post.AddParams("member_id_list", member_id_list);
        return Serializer.DeserializeObject(post.Request());

    }




    public static JSON Team_Department_Del_Member(int tid, int dept_id, String member_id_list){

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getTeam_Department_Del_Member()));
        post.AddParams("tid", Integer.toString(tid));
        post.AddParams("dep_id", dept_id);
        post.AddParams("member_id_list", member_id_list);
        return Serializer.DeserializeObject(post.Request());

    }



    public static JSON GetIndexData(int mid,int viewmemberid) {
        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getIndexData()));
        post.AddParams("mid", Integer.toString(mid));
        post.AddParams("viewmemberid",viewmemberid);
        return Serializer.DeserializeObject(post.Request());
    }


    public static JSON GetDownloadReport(int teamid, Date beginDate,Date endDate)  {

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getStatuses_DownloadReport()));
        post.AddParams("teamId", Integer.toString(teamid));
        post.AddParams("beginDate",beginDate.toString());
        post.AddParams("endDate",endDate.toString());
        return Serializer.DeserializeObject(post.Request());
    }

    public static JSON GetDownloadVerify(int teamid, Date beginDate,Date endDate)  {

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getVerify_Download()));
        post.AddParams("teamId", Integer.toString(teamid));
        post.AddParams("beginDate",beginDate.toString());
        post.AddParams("endDate",endDate.toString());
        return Serializer.DeserializeObject(post.Request());
    }

    public static JSON UpdateStatus(int mid,int sid,JSON image) throws Exception {
           return UpdateStatus(mid,sid,image,0);
    }

    public static JSON UpdateStatus(int mid,int sid,JSON image,int imagechange) throws Exception {
        return UpdateStatus(mid,sid,image,imagechange,null);
    }


    public static JSON UpdateStatus(int mid,int sid, JSON image,int imagechange,File videoFile) throws Exception {

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getStatuses_Update()));

        SetStatusParams(post, image);
        post.AddParams("imagechange", imagechange);
        post.AddParams("mid", Integer.toString(mid));
        post.AddParams("sid", Integer.toString(sid));
        return Serializer.DeserializeObject(post.Request());
    }


    public static JSON GetStatus(int sid)  {

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getStatuses_Get()));
        post.AddParams("sid", Integer.toString(sid));
        return Serializer.DeserializeObject(post.Request());
    }


    public static JSON GetRwxOaPost(int pid){
        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getStatuses_ShowRwxOaPost()));
        post.AddParams("sid", Integer.toString(pid));
        return Serializer.DeserializeObject(post.Request());
    }

    public static JSON GetRwxOaPostComments(int pid,int pageindex,int pagesize){
        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getStatuses_RwxOaPostComments()));
        post.AddParams("pid", Integer.toString(pid));
        post.AddParams("pageindex", Integer.toString(pageindex));
        post.AddParams("pagesize", Integer.toString(pagesize));
        return Serializer.DeserializeObject(post.Request());
    }


    public static JSON Status_Delete(Activity activity ,int mid,int sid) {

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getStatuses_Delete()));
        post.AddParams("mid", Integer.toString(mid));
        post.AddParams("sid", Integer.toString(sid));

        JSON json_result = Serializer.DeserializeObject(post.Request());

        DbHelper.deleteStatuses(activity, sid);
        return json_result;
    }

    public static JSON Statuses_SetTop(int mid,int sid,int flag) {

        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getStatuses_SetTop()));
        post.AddParams("mid", Integer.toString(mid));
        post.AddParams("sid", Integer.toString(sid));
        post.AddParams("flag", Integer.toString(flag));
        JSON json_result = Serializer.DeserializeObject(post
                .Request());
        return json_result;
    }

    public static JSON Statuses_SetBest(int mid,int sid,int flag) {
        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getStatuses_SetBest()));
        post.AddParams("mid", Integer.toString(mid));
        post.AddParams("sid", Integer.toString(sid));
        post.AddParams("flag", Integer.toString(flag));
        JSON json_result = Serializer.DeserializeObject(post
                .Request());
        return json_result;
    }

    public static JSON Statuses_SidList(int category,String q,int pageindex, int pagesize,int authorid,int startsid, Context context, boolean checkdate) {
        try{
            int mid = getUsersInfoUtil().getMember().mid;

            OAuthHttpPost post = new OAuthHttpPost(String.format(
                    "%s.json",   APIUrl.getStatuses_BlogList()));
            post.AddParams("mid", Integer.toString(mid));
            post.AddParams("category",Integer.toString(category));
            post.AddParams("q", RFC3986Encoder.Encode(q));
            post.AddParams("pageindex",Integer.toString(pageindex));
            post.AddParams("pagesize",Integer.toString(pagesize));
            post.AddParams("authorid", Integer.toString(authorid));
            post.AddParams("onlyid", "1");
            return Serializer.DeserializeObject(post.Request());
        }catch (Exception e){
            return null;
        }

    }


    public  static JSON Statuses_BlogList(int category,String q,int pageindex,
                           int pagesize,int authorid,Context context,boolean checkdate) {
       return Statuses_BlogList(category,q,pageindex,pagesize,authorid,context,checkdate,0,0,0);
    }

    public static JSON Statuses_BlogList(int pageindex,Context context, boolean checkdate,int requestFlag){//筛选出首页显示的帖子
        List<Integer> tagIds = new ArrayList<>();
        tagIds.add(ReadBookStatusLayout.READ_BOOK_TOPIC);
        tagIds.add(MoveUpStatusLayout.MOVEUP_SHARE_TOPIC);
        tagIds.add(CheckTodoShareStatusLayout.CHECK_TODO_SHARE_TOPIC);
        tagIds.add(RWXHighClassLayout.HIGHCLASS_TOPIC);
        return  Statuses_BlogList(4, "", pageindex, 20, 0, context, checkdate, 0,0,0, "","", Category.TopStatus.all,
                Category.LevelStatus.all, 0,  tagIds,requestFlag);

    }

    public static JSON getStatusByIds(List<Integer> sids , int category){
        OAuthHttpPost post = new OAuthHttpPost(String.format(
                "%s.json",   APIUrl.getBBSLists()));
        String sidsstring = "";
        for (int i = 0 ; i < sids.size() ; i++){
            if (i!=sids.size() -1 ){
                sidsstring += String.valueOf(sids.get(i)) + ",";
            }else {
                sidsstring += String.valueOf(sids.get(i));
            }
        }
        int tid = getUsersInfoUtil().getTeam().tid;
        String tids = DbHelper.getTeamFusion(tid, false);
        post.AddParams("sids", sidsstring);
        post.AddParams("category", Integer.toString(category));
        if (StringUtils.IsNullOrEmpty(tids)) {
            post.AddParams("tid", tid);
        }

        return Serializer.DeserializeObject(post.Request());

    }


    private static void addLinkSid(Context context, List<JSON> statuses,List<Integer> sids){
        if (statuses!=null&&statuses.size()!=0){
            List<Integer> hostSidList = new ArrayList<>();
            for (JSON json:statuses){
                int hostSid = json.getInt("hostsid");
                int relationSid = json.getInt("relationsid");
                if (!hostSidList.contains(hostSid)&&
                        !sids.contains(hostSid)&&
                        !(DbHelper.existLocalStatusByID(context, hostSid))){
                    hostSidList.add(hostSid);
                    sids.add(hostSid);
                }
                if (!hostSidList.contains(relationSid)&&
                        !sids.contains(relationSid)&&
                        !(DbHelper.existLocalStatusByID(context, relationSid))){
                    hostSidList.add(relationSid);
                    sids.add(relationSid);
                }
            }
        }
    }

    public static JSON Statuses_BlogList(int category,String q,int pageindex,
                                         int pagesize,int authorid,Context context,boolean checkdate,int selectTid,int justReadSch,int city) {
        return Statuses_BlogList(category, q, pageindex, pagesize, authorid, context, checkdate, 0, 0, 0, "", "", Category.TopStatus.all,
                Category.LevelStatus.all, 0);
    }
}
