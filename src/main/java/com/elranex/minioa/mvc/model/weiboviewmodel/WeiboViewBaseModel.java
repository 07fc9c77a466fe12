/*
 * Base for the status-item models; each subclass shown casts setData's argument to its own entity
 * type.
 */
package com.elranex.minioa.mvc.model.weiboviewmodel;

import android.content.Context;

import com.elranex.minioa.mvc.model.BaseModel;

/**
 * 微博ViewModel基类
 */
public abstract class WeiboViewBaseModel extends BaseModel {
    public WeiboViewBaseModel(Context context){
        super(context);
    }

    /**
     * 设置Model的对应的数据
     * @param data 各实体
     */
    public abstract void setData(Object data);

}
