package com.elranex.minioa.dao;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.RFC3986Encoder;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.httprequests.OAuthHttpPost;
import com.elranex.minioa.dao.httprequests.OAuthMultiPartHttpPost;

import java.io.File;
import java.util.Date;

/**
 * Static wrappers for the server API. Each method builds the endpoint URL by appending ".json" to
 * the path from APIUrl, adds form fields and sends one OAuth-signed POST. Unless noted, the
 * response body goes through Serializer.DeserializeObject and the JSON is returned unchanged.
 */
public class MiniOAAPI
{
    /**
     * Invites by mobile number. Mobile and message are URL-encoded before being added, so callers
     * must pass raw text, not text that is already encoded.
     */
    public static JSON CreateInvite(int teamId, String mobile, String inviteMessage)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getTeam_CreateMobileInvite())
        );
        request.AddParams("tid", Integer.toString(teamId));
        request.AddParams("mobile",  RFC3986Encoder.UrlEncode(mobile));
        request.AddParams("invitemessage", RFC3986Encoder.UrlEncode(inviteMessage));
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    /**
     * Invites an existing user by id. The username field is always sent as an empty string, so
     * only the id identifies the invitee.
     */
    public static JSON CreateInvite(int teamId, int inviteeUserId,String inviteMessage)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getTeam_CreateInvite())
        );
        request.AddParams("tid", Integer.toString(teamId));
        request.AddParams("inviteeuserid",  Integer.toString(inviteeUserId));
        // The field is sent even though it is empty, so the request always carries the same set of
        // keys as before.
        request.AddParams("inviteeusername",  "");
        request.AddParams("invitemessage", RFC3986Encoder.UrlEncode(inviteMessage));
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }


    public static JSON Team_HandleApply(int applyId,int state)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getTeam_HandleApply())
        );
        request.AddParams("id", Integer.toString(applyId));
        request.AddParams("state",  Integer.toString(state));
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    /**
     * Sends state and type as decimal strings with no range check. Any int the caller passes
     * reaches the server as is.
     */
    public static JSON Team_HandleInvite(int inviteId, int state,int type)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getTeam_HandleInvite())
        );
        request.AddParams("iid", Integer.toString(inviteId));
        request.AddParams("state",  Integer.toString(state));
        request.AddParams("type",  Integer.toString(type));
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }


    /**
     * Sends no parameters, so the request has no team or paging filter.
     */
    public static JSON ShowInvites()
    {

        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getTeam_ShowInvite())
        );
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    /**
     * Unlike most methods here, any exception from building the request, sending it or parsing the
     * reply is swallowed. Callers must treat null as a failed lookup.
     */
    public static JSON Remind_GetUnreadCount(int memberId,int teamId)
    {
        try {
            OAuthHttpPost request = new OAuthHttpPost(
                    String.format("%s.json", APIUrl.getRemind_UnreadCount())
            );
            request.AddParams("mid", Integer.toString(memberId));
            request.AddParams("tid", Integer.toString(teamId));
            String result = request.Request();
            JSON oJson = Serializer.DeserializeObject(result);
            return oJson;
        }
        catch (Exception ex)
        {
            // Null is returned for every failure, so a network error and a parse error look the
            // same to the caller.
            return  null;
        }
    }

    /**
     * Fire-and-forget: the response is read but never parsed or returned, so callers cannot tell
     * whether the reset worked. The key is sent without URL encoding, unlike free-text fields
     * elsewhere.
     */
    public static void Remind_ResetUnreadCount(int memberId, String key, int subcategory)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getRemind_ResetUnreadCount())
        );
        request.AddParams("mid", Integer.toString(memberId));
        request.AddParams("key", key);
    	request.AddParams("subcategory", Integer.toString(subcategory));
        request.Request();
    }


    /**
     * Topic-scoped variant of Remind_ResetUnreadCount on the same endpoint. The key is always
     * "statuses" and the subcategory is always 0, so only the member and topic vary.
     */
    public static void ResetTopicUnreadCount(int memberId, int topicId) {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getRemind_ResetUnreadCount())
        );
        request.AddParams("mid", Integer.toString(memberId));
        request.AddParams("key", "statuses");
        request.AddParams("topicid", topicId);
        request.AddParams("subcategory", 0);
        request.Request();
    }

    /**
     * Same catch-all behaviour as Remind_GetUnreadCount: any failure yields null instead of an
     * exception.
     */
    public static JSON Remind_AtMeList(int teamId,int pageIndex, int pageSize )
    {
        try {
            OAuthHttpPost request = new OAuthHttpPost(
                    String.format("%s.json", APIUrl.getRemind_AtMeList())
            );
            request.AddParams("teamid", Integer.toString(teamId));
            request.AddParams("pageindex", Integer.toString(pageIndex));
            request.AddParams("pagesize",  Integer.toString(pageSize));
            String result = request.Request();
            JSON oJson = Serializer.DeserializeObject(result);
            return oJson;
        }
        catch (Exception ex)
        {
            return  null;
        }
    }

    /**
     * Returns null on any exception, matching Remind_AtMeList. Callers share one null check for
     * both lists.
     */
    public static JSON Remind_ReplyMeList(int teamId,int pageIndex, int pageSize )
    {
        try {

            OAuthHttpPost request = new OAuthHttpPost(
                    String.format("%s.json", APIUrl.getRemind_ReplyMeList())
            );
            request.AddParams("teamid", Integer.toString(teamId));
            request.AddParams("pageindex", Integer.toString(pageIndex));
            request.AddParams("pagesize",  Integer.toString(pageSize));
            String result = request.Request();
            JSON oJson = Serializer.DeserializeObject(result);
            return oJson;
        }
        catch (Exception ex)
        {
            return  null;
        }
    }


    /**
     * Title, content and item list are URL-encoded; the dates are reduced to calendar days.
     */
    public static JSON  Vote_Create(String title,String content,int teamId,Date startTime,
                                   Date endTime, int maxVoteNumber,int viewResultType,
                                   String itemList, int isPublish)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVote_Create())
        );
        request.AddParams("tid", Integer.toString(teamId));
        request.AddParams("title",  RFC3986Encoder.UrlEncode(title));
        request.AddParams("content",  RFC3986Encoder.UrlEncode(content));
        // %tF formats the date as yyyy-MM-dd
        request.AddParams("starttime", String.format("%tF",startTime));
        request.AddParams("endtime", String.format("%tF",endTime));
        request.AddParams("maxvotenumber", maxVoteNumber);
        request.AddParams("viewresulttype",viewResultType);
        // The item list travels as one encoded string. Whatever separator the caller uses between
        // items is encoded along with the text.
        request.AddParams("itemlist",  RFC3986Encoder.UrlEncode(itemList));
        request.AddParams("ispublish",isPublish);
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    /**
     * Mirrors Vote_Create, with the vote id in place of the team id. The dates are again truncated
     * to yyyy-MM-dd.
     */
    public static JSON Vote_Update(int id,String title,String content,
                                    Date startTime, Date endTime,
                                    int maxVoteNumber, int viewResultType,
                                    String itemList, int isPublish)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVote_Update())
        );
        request.AddParams("id", id);
        request.AddParams("title",  RFC3986Encoder.UrlEncode(title));
        request.AddParams("content",  RFC3986Encoder.UrlEncode(content));
        request.AddParams("starttime", String.format("%tF",startTime));
        request.AddParams("endtime", String.format("%tF",endTime));
        request.AddParams("maxvotenumber", maxVoteNumber);
        request.AddParams("viewresulttype",viewResultType);
        request.AddParams("itemlist",  RFC3986Encoder.UrlEncode(itemList));
        request.AddParams("ispublish",isPublish);
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }


    public static JSON Vote_Del(int id)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVote_Del())
        );
        request.AddParams("id", id);

        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    /**
     * The chosen item ids are passed as one string and URL-encoded, so any separator characters
     * are encoded too.
     */
    public static JSON Vote_Vote(int id,String itemIdList)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVote_Vote())
        );
        request.AddParams("id", id);
        request.AddParams("itemidlist",  RFC3986Encoder.UrlEncode(itemIdList));
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    public static JSON Vote_Show(int id,int teamId)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVote_Show())
        );
        request.AddParams("id", id);
        request.AddParams("tid", Integer.toString(teamId));
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    public static JSON Vote_ItemList(int id,int teamId)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVote_ItemList())
        );
        request.AddParams("id", id);
        request.AddParams("tid", Integer.toString(teamId));
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    /**
     * Multipart upload, unlike the form posts above. Errors from reading the file or sending the
     * request propagate to the caller through the declared Exception.
     */
    public static JSON Vote_AddAttachment(int voteId,int itemId,String percent,File file) throws Exception
    {
        OAuthMultiPartHttpPost httpRequest = new OAuthMultiPartHttpPost(
                String.format("%s.json", APIUrl.getVote_AddAttachment()));
        // The file part is named "pic" for the upload, the same name Verify_AddAttachment uses.
        httpRequest.addPart("pic", file);
        httpRequest.addPart("voteid", voteId);
        httpRequest.addPart("itemid", itemId);
        String httpResult = httpRequest.Request();
        JSON result = Serializer.DeserializeObject(httpResult);
        return result;
    }

    public static JSON Vote_DelAttachment(int id,int idx)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVote_DelAttachment())
        );
        request.AddParams("id", Integer.toString(id));
        request.AddParams("voteid", idx);
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    /**
     * The search words are URL-encoded, so spaces and non-ASCII text reach the server intact.
     */
    public static JSON Gallery_Search(String words)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getGallery_Search())
        );
        request.AddParams("words",  RFC3986Encoder.UrlEncode(words));
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    public static JSON Gallery_Random(int showNumber)
    {

        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getGallery_Random())
        );
        request.AddParams("shownumber", showNumber);
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    /**
     * Only the content is encoded; the ids are numeric and need no encoding.
     */
    public static JSON Memo_Update(int memoId,int teamId,String content )
    {

        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getMemo_Update())
        );
        request.AddParams("id", memoId);
        request.AddParams("teamid", Integer.toString(teamId));
        request.AddParams("content", RFC3986Encoder.UrlEncode(content));
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }


    public static JSON Memo_Show(int teamId)
    {

        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getMemo_Show())
        );
        request.AddParams("teamid", Integer.toString(teamId));

        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    /**
     * Approver and copyTo are added without URL encoding, while title and content are encoded.
     */
    public static JSON Verify_Create(String title,String content,int teamId,String approver,String copyTo )
    {

        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_Create())
        );
        request.AddParams("tid", Integer.toString(teamId));
        request.AddParams("title", RFC3986Encoder.UrlEncode(title));
        request.AddParams("content", RFC3986Encoder.UrlEncode(content));
        request.AddParams("approver", approver);
        request.AddParams("copyto", copyTo);

        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    /**
     * 邮件
     */
    public static JSON Verify_SendMail(int teamId,String title,String content,String approver,String images,int itemStatus,int verifyType)
    {
        // Posts to the same Verify_Create endpoint as Verify_Create. The images, itemStatus and
        // verifytype fields are what set this request apart.
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_Create())
        );
        request.AddParams("tid", Integer.toString(teamId));
        request.AddParams("title", RFC3986Encoder.UrlEncode(title));
        request.AddParams("content", RFC3986Encoder.UrlEncode(content));
        request.AddParams("approver", approver);
        request.AddParams("images", images);
        // The key is camel-cased "itemStatus", unlike the other all-lowercase keys. Keep the
        // spelling as is when changing this line.
        request.AddParams("itemStatus", itemStatus);
        request.AddParams("verifytype", verifyType);

        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    public static JSON Verify_CopyAddNew(int id )
    {

        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_CopyAddNew())
        );
        request.AddParams("id", id);
        String result = request.Request();

        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    public static JSON Verify_Update(int id,String title,String content )
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_Update())
        );
        request.AddParams("id", id);
        request.AddParams("title", RFC3986Encoder.UrlEncode(title));
        request.AddParams("content", RFC3986Encoder.UrlEncode(content));

        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    /**
     * Counterpart of Verify_SendMail on the update endpoint. Here approver and images are
     * URL-encoded as well as title and content.
     */
    public static JSON Verify_UpdateMail(int id,String title,String content,String approver,String images,int itemStatus,int verifyType )
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_Update())
        );
        request.AddParams("id", id);
        request.AddParams("title", RFC3986Encoder.UrlEncode(title));
        request.AddParams("content", RFC3986Encoder.UrlEncode(content));
        request.AddParams("approver", RFC3986Encoder.UrlEncode(approver));
        request.AddParams("images", RFC3986Encoder.UrlEncode(images));
        // Uses the same camel-cased key as in Verify_SendMail.
        request.AddParams("itemStatus", itemStatus);
        request.AddParams("verifytype", verifyType);

        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }


    public static JSON Verify_Del(int id )
    {

        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_Del())
        );
        request.AddParams("id", id);
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    /**
     * The approver string is sent unencoded, while type is sent as an int.
     */
    public static JSON Verify_AddApprover(int id,int teamId,String approver,int type )
    {

        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_AddApprover())
        );
        request.AddParams("id", id);
        request.AddParams("tid", Integer.toString(teamId));
        request.AddParams("approver", approver);
        request.AddParams("type", type);
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    public static JSON Verify_DelApprover(int id,int approverId )
    {

        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_DelApprover())
        );
        request.AddParams("id", id);
        request.AddParams("approver", approverId);
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    /**
     * Multipart upload tied to an item id. Any exception propagates to the caller.
     */
    public static JSON Verify_AddAttachment(int itemId,File file) throws Exception
    {
        OAuthMultiPartHttpPost httpRequest = new OAuthMultiPartHttpPost(
                String.format("%s.json", APIUrl.getVerify_AddAttachment()));
        httpRequest.addPart("pic", file);
        httpRequest.addPart("itemid", itemId);
        String httpResult = httpRequest.Request();
        JSON result = Serializer.DeserializeObject(httpResult);
        return result;
    }

    public static JSON Verify_DelAttachment(int id,int idx)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_DelAttachment())
        );
        request.AddParams("id", Integer.toString(id));
        request.AddParams("itemid", idx);
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    /**
     * Signing for an item always sends status "1". Any other status must go through Verify_Settle.
     */
    public static JSON Verify_Signfor(int id )
    {

        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_Signfor())
        );
        request.AddParams("id", id);
        request.AddParams("status", "1");
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    /**
     * The opinion is free text, so it is URL-encoded. The status is passed through unchanged.
     */
    public static JSON Verify_Settle(int id, int status,String opinion )
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_Settle())
        );
        request.AddParams("id", id);
        request.AddParams("status", status);
        request.AddParams("opinion", RFC3986Encoder.UrlEncode(opinion));
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    public static JSON Verify_Submit(int id, int direct)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_Submit())
        );
        request.AddParams("id", id);
        request.AddParams("direct", direct);
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    public static JSON Verify_Show(int id, int teamId)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_Show())
        );
        request.AddParams("id", id);
        request.AddParams("tid", Integer.toString(teamId));
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    public static JSON Verify_Statistics(int teamId)
    {

        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_Statistics())
        );
        request.AddParams("tid", Integer.toString(teamId));

        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    /**
     * The approval-status filter is optional. When it is null, the key is left out entirely rather
     * than sent empty.
     */
    public static JSON Verify_ApplyList(int teamId,int pageIndex,int pageSize,Integer approveStatus)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_ApplyList())
        );
        request.AddParams("tid", Integer.toString(teamId));
        request.AddParams("pageindex", Integer.toString(pageIndex));
        request.AddParams("pagesize", Integer.toString(pageSize));
        if (approveStatus != null) {
            // Sent as an int here, while Verify_MyApproveList sends the same key as a string.
            request.AddParams("approvestatus", approveStatus.intValue());
        }
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    /**
     * Every flag and paging value is always sent. The status strings and q are added without URL
     * encoding, so callers must encode them if needed.
     */
    public static JSON Verify_Query(int teamId,int show_myapply,int show_myapprove,int show_copytome,
                                    String myapply_status,
                                    String myapprove_status,
                                    String copytome_status,
                                    int show_alluser,String alluser_status,String q,int pageIndex,int pageSize
    )
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_Query())
        );
        request.AddParams("tid", Integer.toString(teamId));

        request.AddParams("show_myapply", Integer.toString(show_myapply));
        request.AddParams("show_myapprove", Integer.toString(show_myapprove));
        request.AddParams("show_copytome", Integer.toString(show_copytome));
        request.AddParams("myapply_status", myapply_status);
        request.AddParams("myapprove_status", myapprove_status);
        request.AddParams("copytome_status", copytome_status);
        request.AddParams("show_alluser", Integer.toString(show_alluser));
        request.AddParams("alluser_status", alluser_status);
        request.AddParams("q", q);
        request.AddParams("pageindex", Integer.toString(pageIndex));
        request.AddParams("pagesize", Integer.toString(pageSize));

        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;

    }

    /**
     * Same optional filter as Verify_ApplyList. A null approveStatus omits the key.
     */
    public static JSON Verify_MyApproveList(int teamId,int pageIndex,int pageSize,Integer approveStatus)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_MyApproveList())
        );
        request.AddParams("tid", Integer.toString(teamId));
        request.AddParams("pageindex", Integer.toString(pageIndex));
        request.AddParams("pagesize", Integer.toString(pageSize));
        if (approveStatus != null) {
            request.AddParams("approvestatus", approveStatus.toString());
        }
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    public static JSON Verify_CopyToMeList(int teamId,int pageIndex,int pageSize)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getVerify_CopyToMeList())
        );
        request.AddParams("tid", Integer.toString(teamId));
        request.AddParams("pageindex", Integer.toString(pageIndex));
        request.AddParams("pagesize", Integer.toString(pageSize));
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    /**
     * 发表计划
     */
    public static JSON Schedule_Post(int tid, String content, String date,int duration, int type) {
        // Convenience overload that passes 0 for isPublic.
        return Schedule_Post(tid,content,date,duration, 0,type);
    }
    /**
     * 发表计划
     */
    public static JSON Schedule_Post(int tid, String content, String date,int duration,int isPublic,int type) {
        // The date string is sent as given, with no formatting or encoding; only the content is
        // encoded.
        OAuthHttpPost oHttpPost = new OAuthHttpPost(String.format("%s.json", APIUrl.getSchedule_Post()));
        oHttpPost.AddParams("teamid", Integer.toString(tid));
        oHttpPost.AddParams("content", RFC3986Encoder.UrlEncode(content));
        oHttpPost.AddParams("date", date);
        oHttpPost.AddParams("duration", duration);
        // The isPublic argument is sent under the key "private".
        oHttpPost.AddParams("private", isPublic);
        oHttpPost.AddParams("type", type);

        String str = oHttpPost.Request();
        return Serializer.DeserializeObject(str);
    }

    public static JSON Schedule_Update(int id,String content,String date,int duration,int type)
    {
        // Convenience overload that passes 0 for isPublic, matching Schedule_Post.
        return Schedule_Update(id,content,date,duration,0,type);
    }

    public static JSON Schedule_Update(int id,String content,String date,int duration,int isPublic,int type)
    {
        OAuthHttpPost request = new OAuthHttpPost(
                String.format("%s.json", APIUrl.getSchedule_Update()));

        request.AddParams("id", Integer.toString(id));
        request.AddParams("content", RFC3986Encoder.UrlEncode(content));
        request.AddParams("date",date);
        request.AddParams("duration",duration);
        request.AddParams("private",isPublic);
        request.AddParams("type",type);

        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    /**
     * Uses the endpoint from APIUrl.deleteschedule() and the key "sid". Plan_Delete uses a
     * different endpoint and the key "id".
     */
    public static JSON Schedule_Delete(int scheduleId) {
        OAuthHttpPost request = new OAuthHttpPost(String.format("%s.json", APIUrl.deleteschedule()));
        request.AddParams("sid", Integer.toString(scheduleId));
        String result = request.Request();
        JSON oJson = Serializer.DeserializeObject(result);
        return oJson;
    }

    /**
     * Deletes through getSchedule_Del with an "id" field. It is a separate endpoint from
     * Schedule_Delete.
     */
    public static JSON Plan_Delete(int id) {
        OAuthHttpPost oHttpPost = new OAuthHttpPost(String.format(
                "%s.json", APIUrl.getSchedule_Del()));
        oHttpPost.AddParams("id", Integer.toString(id));
        String str = oHttpPost.Request();

        return Serializer.DeserializeObject(str);
    }
}
