/*
 * Gathers what one status item's content area needs: the main status, lists of merged and linked
 * statuses, and a view style chosen by the caller. getBodyData combines the main status with the
 * merged list to form the body.
 */
package com.elranex.minioa.mvc.model.weiboviewmodel;

import android.content.Context;

import com.elranex.minioa.entity.Statuses;

import java.util.ArrayList;
import java.util.List;

/**
 * 微博内容Model
 */
public class WeiboContentModel extends WeiboViewBaseModel  {


    /**
     * WeiboTitleModel compares Statuses.style against these values to choose the title alignment.
     */
    public static int VIEW_STYLE_NORMAL=0;
    public static int VIEW_STYLE_RED_FILE=1;
    public static int VIEW_STYLE_SPECIAL=2;

    //当个微博数据
    public Statuses mData;
    //合并微博数据
    public List<Statuses> mMergeList=new ArrayList<>();
    //关联微博数据
    public List<Statuses> mLinkList=new ArrayList<>();
    /**
     * Stays -1 until setViewStyle is called, and -1 matches none of the style constants.
     */
    private int mCurrentStyle=-1;

    public WeiboContentModel(Context context) {
        super(context);

    }

    /**
     * 设置数据
     * @param data 实体
     */
    @Override
    public void setData(Object data){
        mData=(Statuses)data;
    }

    /**
     * 设置合并微博数据集合
     * @param list 集合
     */
    public void setMergeData(List<Statuses> list){
        // The list is stored by reference, so later addMergeData calls append into the caller's
        // list.
        mMergeList=list;
    }

    /**
     * 添加微博数据集合
     * @param list
     */
    public void addMergeData(List<Statuses> list){
        mMergeList.addAll(list);
    }

    /**
     * 设置关联微博数据集合
     * @param list 集合
     */
    public void setLinkData(List<Statuses> list){
        mLinkList=list;
    }

    /**
     * 添加微博数据集合
     * @param list
     */
    public void addLinkData(List<Statuses> list){
        mLinkList.addAll(list);
    }

    /**
     * 取得主体数据，调用上面方法设置了合并微博数据后，会自动生成主体数据
     */
    public List<Statuses> getBodyData(){
        List<Statuses> list=new ArrayList<>();
        // The main status always comes first, even when null, followed by the merged statuses in
        // their stored order.
        list.add(mData);
        list.addAll(mMergeList);
        return list;
    }


    /**
     * 设置视图类型
     *  normal = 0 默认视图；
     *  redFile = 1 红头文件
     *  特殊 2
     */
    public void setViewStyle(int style){
        mCurrentStyle=style;
    }

    /**
     * 检测视图类型
     */
    public int getViewStyle(){
        return mCurrentStyle;
    }
}
