/*
 * Holds one team template that fastjson fills from JSON, with each public field bound to the key
 * named in its annotation. Two values are derived from the raw fields. getCategoryID joins id and
 * category into one string key, and equals compares templates by that key. getCover picks an image
 * address, and an image found inside content wins over the stored cover.
 */
package com.elranex.minioa.entity.B52;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.ImageClickSpanInfo;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;

public class TeamTemplate extends NetDataBaseEntity {

    @JSONField(name = "_id")
    public int id;

    /**
     * 分类 0：默认分类
     */
    @JSONField(name = "category")
    public int category = 0;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "cover")
    public String cover;

    @JSONField(name = "creatorid")
    public int creatorid;

    @JSONField(name = "truename")
    public String truename;

    @JSONField(name = "bookdays")
    public int bookdays;

    @JSONField(name = "duration")
    public int duration;

    @JSONField(name = "workcheck")
    public int workcheck;

    @JSONField(name = "deleted")
    public int deleted;

    @JSONField(name = "adddate")
    public String adddate;

    @JSONField(name = "content")
    public String content;

    public String getCategoryID(){
        // Example: id 12 with category 0 gives "12_0". The underscore keeps id 1 with category 23
        // ("1_23") apart from id 12 with category 3 ("12_3").
        return String.valueOf(id) + "_" + String.valueOf(category);
    }
    
    public String getCover(){
    	ImageClickSpanInfo info = FuncUtil.getImageUrlInfo(content);
		// The cover field is used only when the URL list parsed from content has no entries;
		// otherwise the first parsed URL is returned.
		if(ListUtils.getSize(info.urls) > 0 )
			return info.urls.get(0);
		// A null cover is returned as is when content has no image URL.
		if(cover == null || cover.startsWith("http"))
			return cover;
    	// A relative cover such as "a.png" becomes getImageYunPath() + "a.png".
    	return FuncUtil.getImageYunPath() + cover;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        TeamTemplate teamTemplate = (TeamTemplate) o;
        // Both id and category go into the compared key, so two templates are equal only when both
        // values match.
        return this.getCategoryID().equals(teamTemplate.getCategoryID());
    }
}
