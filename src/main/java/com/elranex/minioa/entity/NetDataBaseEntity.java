/*
 * Base for server response entities, holding an error code and message plus a comma-separated
 * images string. isSuc treats a null or empty error as success. getOrgImages and getMidImages
 * lazily expand the images string into full URLs, prefixing relative names with the image host
 * path from FuncUtil, and cache the lists. setImages clears both caches so they are rebuilt from
 * the new string. getImageNames strips the host path again to recover the relative names.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NetDataBaseEntity implements Serializable
{
	protected static final long serialVersionUID = 1L;
	@JSONField(name = "errorcode")
	public int code;
	@JSONField(name = "error")
	public String error;
	
	/**
	 * Private and changed only through setImages, so the cached lists below never outlive the
	 * string they were built from.
	 */
	@JSONField(name = "images")
	private String images;
	public String getImages(){
		return images;
	}
	public void setImages(String _images){
		this.images=_images;
		midImages=null;
		orgImages=null;
	}
	public boolean isSuc()
	{
		return StringUtils.IsNullOrEmpty(error);
	}

	//复制基类字段，子类复制自己的字段
	public NetDataBaseEntity Clone()
	{
		NetDataBaseEntity item = new NetDataBaseEntity();
		item.code = code;
		item.error = error;
		// Going through setImages means the copy starts with empty caches and rebuilds them on
		// first use.
		item.setImages(images);
		return item;
	}
	
	
	/**
	 * Cache for getMidImages; null means not built yet.
	 */
	protected List<String> midImages=null;
	
	public List<String> getMidImages()
	{
		if(midImages==null)
		{
			 // Example: images "a.jpg,b.jpg" gives [yunPic + "a.jpg!300", yunPic + "b.jpg!300"].
			 List<String> orgImages1 = StringUtils.parseStringBySignToList(images, ",");
			 String yunPic=FuncUtil.getImageYunPath();
			 midImages = new ArrayList<String>();
			 for (int i=0;i<orgImages1.size();i++)
			 {
				 String s = orgImages1.get(i);
				 // Entries starting with http are taken as full URLs and only get the suffix; all
				 // others get the host path prepended first.
				 if(s.startsWith("http"))
					 midImages.add(s+"!300");
				 else
					 midImages.add(yunPic + s + "!300");
			}
		}
		
		 return midImages;		 
	}

	//返回提交到服务器的地址
	public String getImageNames()
	{
        // Works on a copy so rewriting entries leaves the orgImages cache intact.
        List<String> orgImages = new ArrayList<String>(getOrgImages());
        for (int i = 0; i < orgImages.size(); i++) {
            String imgurl=orgImages.get(i);
            // Removes the host path, so entries built from relative names return to those names,
            // while URLs from other hosts stay unchanged.
            orgImages.set(i, imgurl.replace(FuncUtil.getImageYunPath(), ""));
        }
		// Example: cached [yunPic + "a.jpg", yunPic + "b.jpg"] gives "a.jpg,b.jpg".
		return StringUtils .join(",", orgImages);
	}
	
	/**
	 * Cache for getOrgImages; null means not built yet.
	 */
	protected List<String> orgImages=null;

    //返回原图（本地或全路径）
    public List<String> getOrgImages()
    {
        // Built once and reused until setImages resets it to null.
        if(orgImages==null)
        {
            List<String> orgImages1 = StringUtils.parseStringBySignToList(images, ",");
            String yunPic=FuncUtil.getImageYunPath();
            orgImages = new ArrayList<String>();
            for (int i=0;i<orgImages1.size();i++)
            {
                String s = orgImages1.get(i);
                // Full http URLs are kept as they are, while relative names get the image host
                // path prepended.
                if(s.startsWith("http"))
                    orgImages.add(s);
                else
                    orgImages.add(yunPic + s);
            }
        }

        return orgImages;
    }
}
