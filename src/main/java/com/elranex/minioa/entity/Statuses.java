/*
 * Represents one feed entry and builds it from one of four sources: a server JSON record, an
 * Android parcel, a RibaoEntity, or farm JSON passed to fromFarmData. Each source fills a
 * different subset of fields, so which getters return useful values depends on how the object was
 * built. Picture URLs are held in three parallel lists (thumbnail, middle, original), and each
 * list gets one item per image at the same index. writeToParcel and the parcel constructor must
 * move fields in exactly the same order. The schedule, plan and check-in lists, commentStr and
 * comments never pass through the parcel, and equality and hashing depend on sid alone.
 */
package com.elranex.minioa.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.model.SimpleTeam;
import com.elranex.minioa.model.VoteDataModel;
import com.elranex.minioa.model.response.ShareFrom;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Statuses implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;
	public Statuses() {}

	/**
	 * Reads values in exactly the order writeToParcel writes them. Adding, removing or moving a
	 * field on only one side shifts every later read onto the wrong value.
	 */
	public Statuses(Parcel in) {
		sid = in.readInt(); // sid
		pid = in.readInt(); // pid
		commentid = in.readInt(); // commentid
		content = in.readString(); // content
		category = in.readInt(); // category
		replycount = in.readInt(); // replycount
		adddate = DateUtil.parse(in.readString()); // adddate
		modifydate = DateUtil.parse(in.readString()); // modifydate
		eventdate = DateUtil.parse(in.readString()); // eventdate
		istop = in.readInt(); // istop
		ispublic = in.readInt(); // ispublic
		isprivate = in.readInt();

		images = in.readString(); // images

		address = in.readString(); // address 地址

		orginalTopicId = in.readInt();
		commentcategory = in.readInt();
		orginalAuthor = in.readString(); // 原创作人
		orginalContent = in.readString(); // orginalContent

		// commentcategory is read a second time because writeToParcel writes it twice. Both reads
		// are needed to keep the following values aligned, and the second one overwrites the first
		// with the same number.
		commentcategory = in.readInt();
		    
		
		// readStringList fills an existing list rather than creating one, so these lists must be
		// allocated before the reads below.
		thumbnail_pics = new ArrayList<String>();
		original_pics = new ArrayList<String>();
		bmiddle_pics = new ArrayList<String>();

		in.readStringList(thumbnail_pics);
		in.readStringList(original_pics);
		in.readStringList(bmiddle_pics);

		member = in.readParcelable(SimpleMember.class
				.getClassLoader());

		title = in.readString();
		isbest = in.readInt();
		type = in.readInt();
		duration = in.readInt();
		
		topicid = in.readInt();
		topicname = in.readString();
		
		fromTeamName = in.readString();
		fromTrueName = in.readString();
		fromCategory = in.readInt();
		
		// linkList is already a non-null empty list here, because its field initializer runs
		// before the constructor body.
		in.readStringList(linkList);
		level = in.readInt();
		style = in.readInt();
		
		haveMerge = in.readInt();
		mergeStatus = in.readInt();
		fusionFromTeamName = in.readString();
		fusionFromTrueName = in.readString();
		
		s_truename = in.readString();
		s_uid = in.readInt();
		lifecontent = in.readString();
		lifeduration = in.readFloat();
		lifedurationsd = in
				.readString();
		lifeoffset = in.readFloat();
		lifeid = in.readInt();
		lifewheel_type = in.readInt();
		price = in.readFloat();
		qty = in.readFloat();
		saled = in.readFloat();
		over = in.readInt();
		studystatus = in.readString();
		unstudyusers = in.readString();
		workorder = in.readString();
		fntype=in.readInt();
		orgcategory=in.readInt();
		videos=in.readString();
		bbstype = in.readInt();
		fusionFromLogo = in.readString();
		// The last three values travel as Java-serialized objects, so Comment, SimpleTeam and
		// VoteDataModel must remain Serializable and must be read back in this order.
		comment = (Comment) in.readSerializable();
		mTeam = (SimpleTeam) in.readSerializable();
		voteData = (VoteDataModel) in.readSerializable();
	}

	public Statuses(JSON jsonData) {
		// 带 parentid 的数据按评论解析
		if (jsonData.getString("parentid") != null) {
			// A record that carries parentid is treated as a comment. Only comment is set and
			// every other field keeps its Java default, so sid is 0, member is null and the
			// picture lists are null.
			comment = new Comment(jsonData);
			return;
		}
		sid = jsonData.getInt("sid");
		pid = jsonData.getInt("pid");
		commentid = jsonData.getInt("commentid");
		content = jsonData.getString("content");
		category = jsonData.getInt("category");
		orgcategory=jsonData.getInt("orgcategory");
		replycount = jsonData.getInt("replycount");
		istop = jsonData.getInt("istop");
		ispublic = jsonData.getInt("ispublic");
		isprivate = jsonData.getInt("isprivate");

		isbest = jsonData.getInt("isbest");
		images = jsonData.getString("images");
		address = jsonData.getString("address");
		topicid = jsonData.getInt("topicid");
		topicname = jsonData.getString("topicname");

		
		orginalTopicId = jsonData.getInt("orginalTopicId");
		commentcategory = jsonData.getInt("commentcategory");
		orginalAuthor = jsonData.getString("orginalAuthor");
		orginalContent = jsonData.getString("orginalContent");

		bbstype = jsonData.getInt("bbstype");
		title = jsonData.getString("title");

		// Several fields read keys with different names: level reads newlevel, haveMerge reads
		// havemerge, mergeStatus reads relationstatus and fntype reads fn_type.
		level = jsonData.getInt("newlevel");
		style = jsonData.getInt("style");
		
        haveMerge = jsonData.getInt("havemerge");
        mergeStatus = jsonData.getInt("relationstatus");
        
        s_uid = jsonData.getInt("s_uid");
        type = jsonData.getInt("type");
        s_truename = jsonData.getString("s_truename");
        
        fntype = jsonData.getInt("fn_type");
        mergeStatus = jsonData.getInt("relationstatus");
        
        videos=jsonData.getString("videos");
        

		thumbnail_pics = new ArrayList<String>();
		original_pics = new ArrayList<String>();
		bmiddle_pics = new ArrayList<String>();

		// All three lists come from the same images string and replace the empty lists created
		// just above.
		thumbnail_pics = FuncUtil.getThumImages(images);
		original_pics = FuncUtil.getOrgImages(images);
		bmiddle_pics = FuncUtil.getMidImages(images);

		adddate = DateUtil.formatUtcDate(jsonData.getString("adddate"));
		modifydate = DateUtil.formatUtcDate(jsonData.getString("modifydate"));
		eventdate = DateUtil.formatUtcDate(jsonData.getString("eventdate"));

		// 微薄来自字段
		JSON sharefromJson = jsonData.getJSON("sharefrom");

		if (sharefromJson != null) {
			this.fromTeamName = sharefromJson.getString("teamname");
			this.fromTrueName = sharefromJson.getString("truename");
			this.fromCategory = sharefromJson.getInt("category");
		} else {
			this.fromTeamName = "";
			this.fromTrueName = "";
			// Without a sharefrom object, the source names become empty strings and fromCategory
			// defaults to 4.
			this.fromCategory = 4;
		}

	    // 微薄融合来自字段
		JSON fusionfromJson = jsonData.getJSON("fusionfrom");

		if (fusionfromJson != null) {
			this.fusionFromTeamName = fusionfromJson.getString("teamname");
			this.fusionFromTrueName = fusionfromJson.getString("truename");
			this.fusionFromLogo =  fusionfromJson.getString("logo");
		} else {
			// Without fusionfrom, the record's own top-level teamname and truename are used
			// instead, each defaulting to an empty string, and the logo is left empty.
			this.fusionFromTeamName = jsonData.getString("teamname","");
			this.fusionFromTrueName = jsonData.getString("truename","");
			this.fusionFromLogo = "";
		}
        
		// If the UTC parse above left eventdate null, the raw value is tried again as a
		// year-month-day date, which gives local midnight of that day. Any parse failure,
		// including a null string, leaves eventdate null.
		if (eventdate == null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
					Locale.ENGLISH);

			try {
				eventdate = format.parse(jsonData.getString("eventdate")); 
			} catch (Exception e) {
				eventdate=null;
			}
		}

		// Member data comes from a nested member object when one is present, otherwise from the
		// same keys at the record's top level. Either way, member is non-null after this block.
		JSON memberJson = jsonData.getJSON("member");
		if (memberJson != null) {
			member = new SimpleMember();
			member.mid = memberJson.getInt("mid");
			member.tid = memberJson.getInt("tid");
			member.uid = memberJson.getInt("uid");
			member.username = memberJson.getString("username");
			member.truename = memberJson.getString("truename");
			member.avatar = memberJson.getString("avatar");
			member.remark = memberJson.getString("remark");
			member.departmentrole = memberJson.getInt("departmentrole");
			member.did = memberJson.getInt("did");
			member.isdismiss = memberJson.getInt("isdismiss");
			member.status = memberJson.getInt("status");
			member.role = memberJson.getInt("role");
			member.recruitdate = memberJson.getString("recruitdate");
			member.mobile = memberJson.getString("mobile"); // < 手机号码
			member.gjpusertype = memberJson.getInt("gjpusertype"); // < 注册来源
			member.departmentlevel = memberJson.getInt("departmentlevel"); // 部门级别
			member.vip = memberJson.getInt("vip"); // 会员等级
			
		} else {
		    member = new SimpleMember();
			member.mid = jsonData.getInt("mid");
			member.tid = jsonData.getInt("tid");
			member.uid = jsonData.getInt("uid");
			member.username = jsonData.getString("username");
			member.truename = jsonData.getString("truename");
			member.avatar = jsonData.getString("avatar");
			member.remark = jsonData.getString("remark");
			member.departmentrole = jsonData.getInt("departmentrole");
			member.did = jsonData.getInt("did");
			member.isdismiss = jsonData.getInt("isdismiss");
			member.status = jsonData.getInt("status");
			member.role = jsonData.getInt("role");
			member.recruitdate = jsonData.getString("recruitdate");
			member.mobile = jsonData.getString("mobile"); // < 手机号码
			member.gjpusertype = jsonData.getInt("gjpusertype"); // < 注册来源
			member.departmentlevel = jsonData.getInt("departmentlevel"); // 部门级别
			member.vip = jsonData.getInt("vip"); // 会员等级
		}

		// commentStr is built here only from the server list; the Ribao constructor builds it
		// through buildCommentStr instead.
		commentStr = jsonData.getList("commentStr");
		linkList=new ArrayList<String>();
		String str=jsonData.getString("linklist");
		if(str!=null){
		   // Splits on the separator and drops empty pieces, so "a━━b" gives the two links a and
		   // b. A missing linklist leaves an empty list.
		   String[]strs=str.split("━");
		   for(int i=0;i<strs.length;i++){
			   if(!strs[i].equals("")){
				   linkList.add(strs[i]);
			   }
		   }
		}
		
		// After this constructor, voteData and mTeam are never null. If vote or team is absent
		// they stay as empty default instances.
		voteData = new VoteDataModel();
		JSON vote = jsonData.getJSON("vote");
	    
		if(vote != null){
            // The nested vote object is turned back into text and re-parsed by fastjson into a
            // VoteDataModel, replacing the default instance.
            voteData = com.alibaba.fastjson.JSON.parseObject((vote.getJsonObject()).toString(),VoteDataModel.class);
	    }
		JSON teamJson = jsonData.getJSON("team");
		mTeam = new SimpleTeam();
		if(teamJson != null){
			mTeam.tid = teamJson.getInt("tid");
			mTeam.teamname = teamJson.getString("teamname");
			mTeam.logo = teamJson.getString("logo");
			mTeam.logourl = teamJson.getString("logourl");
		}
		
		lifecontent = jsonData
				.getString("lifecontent"); // < 微生活处于某一阶段的文本
		lifeduration = jsonData
				.getFloat("lifeduration");
		lifedurationsd = jsonData
				.getString("lifedurationsd");
		lifeoffset = jsonData
				.getFloat("lifeoffset");
		lifeid = jsonData.getInt("lifeid");
		lifewheel_type = jsonData
				.getInt("lifewheel_type");
		studystatus = jsonData.getString("studystatus");

		unstudyusers = jsonData.getString("unstudyusers"); // < 未读人列表

		workorder = jsonData.getString("workorder");
	}
	
	/**
	 * Adapts a daily report. Integer.parseInt throws NumberFormatException when id, uid, mid or
	 * tid is null or not numeric. The picture and schedule lists are shared with the model rather
	 * than copied.
	 */
	public Statuses(RibaoEntity model){
        sid = Integer.parseInt(model.id);
        category = Category.Ribao;
        type = model.type;
        content = model.content;
        adddate = model.adddate;
        eventdate = model.eventdate;
        modifydate = model.modifydate;
        duration = model.duration;
        replycount = model.replycount;
        thumbnail_pics = model.thumbnail_pics;
    	original_pics = model.original_pics;
		bmiddle_pics = model.bmiddle_pics;
		member = new SimpleMember();
        member.truename = model.name;
        member.avatar = model.avatar;
        member.uid = Integer.parseInt(model.uid);
        member.mid = Integer.parseInt(model.mid);
        member.tid = Integer.parseInt(model.tid);
        // buildCommentStr clears this list and refills it, so it must be non-null before that
        // call.
        commentStr = new ArrayList<JSON>();
        checkList = model.checkList;
        planList = model.planList;
        scheduleList = model.scheduleList;
        
        buildCommentStr();
	}

	/**
	 * Fills an existing instance from a farm record, touching only the fields listed here. Images
	 * arrive as a comma-separated list of bare file names.
	 */
	public void fromFarmData(JSON json) {
		sid = json.getInt("_id");
		content = json.getString("content");
		category = Category.Weibo;
		adddate = DateUtil.parse("yyyy/MM/dd HH:mm:ss", json.getString("adddate"));
		List<String> imagesList = StringUtils.parseStringBySignToList(json.getString("images"),",");
		thumbnail_pics = new ArrayList<String>();
		original_pics = new ArrayList<String>();
		bmiddle_pics = new ArrayList<String>();
		// Each name gets the image host prefix, plus a size suffix for the smaller lists. For
		// example, a.jpg gives prefix+a.jpg!140 as the thumbnail, prefix+a.jpg!300 as the middle
		// image and prefix+a.jpg as the original.
		for(String picName:imagesList){
		    String realPath = FuncUtil.getImageYunPath()+picName;
			thumbnail_pics.add(realPath+"!140");
		    bmiddle_pics.add(realPath+"!300");
		    original_pics.add(realPath);
		}
		member = new SimpleMember();
		// Farm entries always carry the fixed farm team id instead of a team id from the record.
		member.tid = Constants.RWX_FARM_TEAM_ID;
		member.uid = json.getInt("creatorid");
		member.truename = json.getString("truename");
		member.avatar = json.getString("avatar");
		
		price = json.getFloat("price");
		qty = json.getFloat("qty");
		saled = json.getFloat("saled");
		over = json.getInt("over");
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getCommentid() {
		return commentid;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		// Returns an empty string instead of null or empty, so callers can use the result directly
		// in text.
		if (StringUtils.IsNullOrEmpty(title)) {
			return "";
		}
		return title;
	}

	public String getTopicname() {
		if (StringUtils.IsNullOrEmpty(topicname)) {
			return "";
		}
		return topicname;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIsbest() {
		return isbest;
	}

	public void setIsbest(int isbest) {
		this.isbest = isbest;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getReplycount() {
		return replycount;
	}

	public void setReplycount(int replycount) {
		this.replycount = replycount;
	}

	public Date getAdddate() {
		return adddate;
	}

	public void setAdddate(Date adddate) {
		this.adddate = adddate;
	}

	public Date getModifydate() {
		return modifydate;
	}

	public void setModifydate(Date modifydate) {
		this.modifydate = modifydate;
	}

	public Date getEventdate() {
		return eventdate;
	}

	public void setEventdate(Date eventdate) {
		this.eventdate = eventdate;
	}

	public int getIstop() {
		return istop;
	}

	public void setIstop(int istop) {
		this.istop = istop;
	}

	public int getIspublic() {
		return ispublic;
	}

	public void setIspublic(int ispublic) {
		this.ispublic = ispublic;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public List<String> getThumbnail_pics() {
		return thumbnail_pics;
	}

	public void setThumbnail_pics(List<String> thumbnail_pics) {
		this.thumbnail_pics = thumbnail_pics;
	}

	public List<String> getOriginal_pics() {
		return original_pics;
	}

	public void setOriginal_pics(List<String> original_pics) {
		this.original_pics = original_pics;
	}

	public List<String> getBmiddle_pics() {
		return bmiddle_pics;
	}

	public void setBmiddle_pics(List<String> bmiddle_pics) {
		this.bmiddle_pics = bmiddle_pics;
	}

	public SimpleMember getMember() {
		return member;
	}

	public void setMember(SimpleMember member) {
		this.member = member;
	}

	public int getOrginalTopicId() {
		return orginalTopicId;
	}

	public void setOrginalTopicId(int orginalTopicId) {
		this.orginalTopicId = orginalTopicId;
	}

	public int getCommentcategory() {
		return commentcategory;
	}

	public void setCommentcategory(int commentcategory) {
		this.commentcategory = commentcategory;
	}

	public String getOrginalAuthor() {
		return orginalAuthor;
	}

	public void setOrginalAuthor(String orginalAuthor) {
		this.orginalAuthor = orginalAuthor;
	}

	public String getOrginalContent() {
		return orginalContent;
	}

	public void setOrginalContent(String orginalContent) {
		this.orginalContent = orginalContent;
	}

	public int getBbstype() {
		return bbstype;
	}

	public void setBbstype(int bbstype) {
		this.bbstype = bbstype;
	}

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	/**
	 * Not filled by any constructor here and not written to the parcel.
	 */
	public List<Statuses> comments;

	@JSONField(name = "fusionfrom")
	public FusionFrom fusionFrom;

	@JSONField(name = "sharefrom")
	public ShareFrom sharefrom;

	@JSONField(name = "sid")
	public int sid;

	@JSONField(name = "pid")
	public int pid;
	@JSONField(name = "commentid")
	public int commentid;
	@JSONField(name = "content")
	public String content;
	@JSONField(name = "title")
	public String title;
	
	@JSONField(name = "topicname")
	public String topicname; //帖子类型名
	@JSONField(name = "topicid")
	public int topicid;
	@JSONField(name = "isbest")
	public int isbest; // 是否是精华帖子
	@JSONField(name = "category")
	public int category; // 分类
	@JSONField(name = "orgcategory")
	public int orgcategory;    // 原始信箱类型
	@JSONField(name = "replycount")
	public int replycount;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss", name = "adddate")
	public Date adddate;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss", name = "modifydate")
	public Date modifydate;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss", name = "eventdate")
	public Date eventdate; // 发生时间
	@JSONField(name = "istop")
	public int istop;
	@JSONField(name = "ispublic")
	public int ispublic;
	@JSONField(name = "isprivate")
	public int isprivate;
	@JSONField(name = "images")
	public String images;
	@JSONField(name = "address")
	public String address;

	/**
	 * Parallel lists: index i in each list refers to the same image at a different size. They are
	 * not annotated, so they come from the constructors or setPicList.
	 */
	public List<String> thumbnail_pics;
	public List<String> original_pics;
	public List<String> bmiddle_pics;

	@JSONField(name = "member")
	public SimpleMember member; // 发送人信息
	
	@JSONField(name = "sourceid")
	public int sourceid;

	// 微博字段
	@JSONField(name = "orginalTopicId")
	public int orginalTopicId;
	@JSONField(name = "commentcategory")
	public int commentcategory;
	@JSONField(name = "orginalAuthor")
	public String orginalAuthor;
	@JSONField(name = "orginalContent")
	public String orginalContent;
	@JSONField(name = "bbstype")
	public int bbstype;
	
	@JSONField(name = "fn_type")
	public int fntype;

	/**
	 * Initialized eagerly because the parcel constructor reads into this list instead of assigning
	 * it.
	 */
	public List<String> linkList = new ArrayList<String>(); // 链接列表

	@JSONField(name = "newlevel")
	public int level;
	@JSONField(name = "style")
	public int style;
	
	@JSONField(name = "comment")
	public Comment comment;
	
	@JSONField(name = "type")
	public int type;
	@JSONField(name = "duration")
	public int duration;
	
	// 微微博团队来自字段
	public String fromTeamName;
	/**
	 * The fromXxx and fusionFromXxx fields have no JSON key of their own. Only the JSON
	 * constructor and the parcel fill them.
	 */
	public String fromTrueName;
	public int fromCategory;
	
	@JSONField(name = "havemerge")
	public int haveMerge;    // 是否被合并
	@JSONField(name = "relationstatus")
	public int mergeStatus;  // 合并状态
	
	public String fusionFromTeamName; //< 微微博融合团队来自字段
	public String fusionFromTrueName;
	public String fusionFromLogo;
	
	@JSONField(name = "commentStr")
	public List<JSON> commentStr; // 微微博评论装载列表
	/**
	 * These three lists are set only by the Ribao constructor and are lost when the object passes
	 * through a parcel.
	 */
	public List<SignIn> checkList; // 签到列表
	public List<Schedule> planList; // 计划列表
	public List<Schedule> scheduleList; // 日程列表
	@JSONField(name = "vote")
	public VoteDataModel voteData;
	
	
	/*
	 *TeamData字段
	 */
	@JSONField(name = "s_truename")
	public String s_truename;   //<由谁提交的
	@JSONField(name = "s_uid")
	public int s_uid; //<由谁提交的

	 
	@JSONField(name = "lifecontent")
	public String lifecontent; // < 微生活处于某一阶段的文本
	@JSONField(name = "lifeduration")
	public float lifeduration;
	@JSONField(name = "lifedurationsd")
	public String lifedurationsd;
	@JSONField(name = "lifeoffset")
	public float lifeoffset;
	@JSONField(name = "lifeid")
	public int lifeid; // < 微生活所属阶段的id
	@JSONField(name = "lifewheel_type")
	public int lifewheel_type;

	
	@JSONField(name = "studystatus")
	public String studystatus;
	@JSONField(name = "unstudyusers")
	public String unstudyusers; // < 未读人列表
	@JSONField(name = "workorder")
	public String workorder;   
	   
	@JSONField(name = "price")
	public float price;// < 价格
	@JSONField(name = "qty")
	public float qty;// < 数量
	@JSONField(name = "saled")
	public float saled;// < 已卖数量
	@JSONField(name = "over")
	public int over;// < 是否售罄
	
	@JSONField(name = "videos")
	public String videos;//<视频列表
	
	@JSONField(name = "team")
	public SimpleTeam mTeam;

	@Override
	public boolean equals(Object o) {
		// Two entries are equal whenever their sid matches, regardless of category or content.
		// Every comment-only entry built from a parentid record therefore equals every other one,
		// since they all have sid 0.
		if(!(o instanceof Statuses)) return false;
		return ((Statuses)o).sid == this.sid;
	}

	@Override
	public int hashCode() {
		// Uses the same single field as equals, which keeps hash-based collections consistent.
		return sid;
	}
	
	/**
	 * Required by Parcelable. It rebuilds entries through the parcel constructor.
	 */
	public static final Parcelable.Creator<Statuses> CREATOR = new Parcelable.Creator<Statuses>() {

		@Override
		public Statuses[] newArray(int size) {
			return new Statuses[size];
		}

		@Override
		public Statuses createFromParcel(Parcel source) {
			return new Statuses(source);
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written to the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order here is the read order in the parcel constructor; keep the two in lockstep.
		dest.writeInt(sid);
		dest.writeInt(pid);
		dest.writeInt(commentid);
		dest.writeString(content);
		dest.writeInt(category);
		dest.writeInt(replycount);
		// Dates travel as formatted strings and are read back with DateUtil.parse, so any
		// precision finer than that format is lost.
		dest.writeString(DateUtil.formatDate(adddate));
		dest.writeString(DateUtil.formatDate(modifydate));
		dest.writeString(DateUtil.formatDate(eventdate));
		dest.writeInt(istop);
		dest.writeInt(ispublic);
		dest.writeInt(isprivate);

		// images字段
		dest.writeString(images);

		// address字段
		dest.writeString(address);

		// 微博字段
		dest.writeInt(orginalTopicId);
		dest.writeInt(commentcategory);
		dest.writeString(orginalAuthor);
		dest.writeString(orginalContent);

		// Written a second time to match the second read in the parcel constructor.
		dest.writeInt(commentcategory);
		dest.writeStringList(getThumbnail_pics());
		dest.writeStringList(getOriginal_pics());
		dest.writeStringList(getBmiddle_pics());
		
		// Written with the same flags; the reader loads it with SimpleMember's class loader.
		dest.writeParcelable(member, flags);
		dest.writeString(title);
		dest.writeInt(isbest);	
		dest.writeInt(type);
		dest.writeInt(duration);
		dest.writeInt(topicid);
		dest.writeString(topicname);
		
		dest.writeString(fromTeamName); //< 微微博来自字段 team
		dest.writeString(fromTrueName); //< 微微博来自字段 truename
		dest.writeInt(fromCategory);    //< 微微博来自字段 category
		
		dest.writeStringList(linkList);
		
		dest.writeInt(level);
		dest.writeInt(style);
		
		dest.writeInt(haveMerge);
        dest.writeInt(mergeStatus);
		
	    dest.writeString(fusionFromTeamName);
		dest.writeString(fusionFromTrueName);
		
		dest.writeString(s_truename);
		dest.writeInt(s_uid);
		dest.writeString(lifecontent);
		dest.writeFloat(lifeduration);
		dest.writeString(lifedurationsd);
		dest.writeFloat(lifeoffset);
		dest.writeInt(lifeid);
		dest.writeInt(lifewheel_type);
		dest.writeFloat(price);
		dest.writeFloat(qty);
		dest.writeFloat(saled);
		dest.writeInt(over);
		dest.writeString(studystatus);
		dest.writeString(unstudyusers);
		dest.writeString(workorder);
		dest.writeInt(fntype);
		dest.writeInt(orgcategory);
		dest.writeString(videos);
		// bbstype and fusionFromLogo come near the end of the sequence, and the reader expects
		// them in exactly this position.
		dest.writeInt(bbstype);
		dest.writeString(fusionFromLogo);
		dest.writeSerializable(comment);
		dest.writeSerializable(mTeam);
		dest.writeSerializable(voteData);
		
	}

	/**
	 * Builds one numbered line per schedule item, then per plan item, with the same counter
	 * continuing across both. After those come check-in lines, which are not numbered. It needs
	 * eventdate and all three lists to be non-null.
	 */
	public void buildCommentStr() {
		try {
			commentStr.clear();
			int index = 0;
			
			for (int i = 0; i < scheduleList.size(); i++) {
				// Day number within the item: whole days from its start to eventdate, plus one.
				// For example, a start three days before eventdate gives 3+1=4, and with duration
				// 10 the line ends in (4/10).
				long k =  (this.eventdate.getTime() - scheduleList.get(i).sdate
						.getTime()) / (24 * 60 * 60 * 1000) + 1;
				String content = k + "/" + scheduleList.get(i).duration;
				index++;
				// A zero duration means no day count is shown, only the marker, number and text.
				if (scheduleList.get(i).duration == 0) {
					JSON json  =new JSON();	
					json.addString("content","□"+index+"."+scheduleList.get(i).content );
					commentStr.add(json);
				} else {	
					JSON json  =new JSON();	
					
					json.addString("content","□"+index+"."+scheduleList.get(i).content+" ("+content+")");
					commentStr.add(json);
				}
			}
			
			// Plan lines carry only the day count. With two schedule items before them, the first
			// plan line is numbered 3.
			for (int i = 0; i < planList.size(); i++) { 
				long k =  (this.eventdate.getTime() - planList.get(i).sdate
						.getTime()) / (24 * 60 * 60 * 1000) + 1;
				index++;
				JSON json  =new JSON();
				json.addString("content", "△"+index+"."+planList.get(i).content + " ("+k+"天)");
				commentStr.add(json);
			}
			
			for (int i = 0; i < checkList.size(); i++) {
				JSON json  =new JSON();
				// Keeps the first five characters of the check time; for example, 08:30:00 becomes
				// 08:30.
				json.addString("content","○"+checkList.get(i).check_time.substring(0,5)+" "+checkList.get(i).address);
				commentStr.add(json);
			}
			
		} catch(Exception ex) {
			// Any failure, such as a null list or date, is only logged. Lines already added stay
			// in commentStr, so the result can be partial.
			Log.i("buildCommentStr", Log.getStackTraceString(ex));
		}
	}

	/**
	 * Splits a comma-separated string and fills the three picture lists through the list overload.
	 */
	public void setPicList(String imageStr) {
		setPicList(StringUtils.parseStringBySignToList(imageStr, ","));
	}
	public ArrayList<String> getVideos() {
		// Parses the stored videos string on every call; the field itself is not changed.
		return StringUtils.getVideos(videos);
	}
	/**
	 * Rebuilds all three picture lists from scratch, one entry per name, in input order.
	 */
	public void setPicList(List<String> imageStrList) {
		thumbnail_pics = new ArrayList<String>();
		bmiddle_pics = new ArrayList<String>();
		original_pics = new ArrayList<String>();

		for (int j = 0; j < ListUtils.getSize(imageStrList); j++) {
			String picName = imageStrList.get(j);
			// Relative names get the image host prefix, and the caller's list is updated in place
			// with the full URL.
			if(!picName.contains("http://") && !picName.contains("https://")){
			    picName =   FuncUtil.getImageYunPath() + picName;
				imageStrList.set(j, picName);
			}
			String sourceid, originalid, bmiddleid;

			// A name that already has a size suffix keeps it for the thumbnail and middle image,
			// and the original drops everything from the first "!". For example, x.jpg!300 gives
			// x.jpg!300 for both smaller sizes and x.jpg as the original.
			if (picName.contains("!")) { 
				originalid = picName.substring(0, picName.indexOf("!"));
				bmiddleid =  picName;
				sourceid =  picName;
			} else {
				originalid =  picName;
				bmiddleid =  picName + "!300";
				sourceid =  picName + "!140";
			}

			thumbnail_pics.add(sourceid);
			bmiddle_pics.add(bmiddleid);
			original_pics.add(originalid);
		}
	}
}
