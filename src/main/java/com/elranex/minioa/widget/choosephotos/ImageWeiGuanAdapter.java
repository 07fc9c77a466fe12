/*
 * Backs a list or grid of WeiGuanImage items with WeiGuanItem views and keeps at most one item
 * checked. Items are appended with addItem. getView binds each item's checked state, bitmap and
 * text to a new or recycled WeiGuanItem and attaches a CheckedChange listener. When a view reports
 * a check, updateChangeChecked moves the single selection held in mChooseIndex and refreshes the
 * views. updateBitmap accepts a late-loaded bitmap for a slot only if the slot's code still
 * matches.
 */
package com.elranex.minioa.widget.choosephotos;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * ImageWeiGuanAdapter.java
 *
 * 图片墙的适配器，处理了图片墙的所有操作
 */
public class ImageWeiGuanAdapter extends BaseAdapter {
    // 上下文
    private Context    mContext;
    // 图片列表
    private ArrayList<WeiGuanImage> photos;
    // 选择的图片的索引
    private int mChooseIndex = -1;

    /**
     * 构造函数，初始化图片列表
     */
    public ImageWeiGuanAdapter(Context mContext) {
        this.mContext = mContext;
        this.photos = new ArrayList<WeiGuanImage>();
    }

    @Override
    public int getCount() {return photos.size();}

    public void addItem(WeiGuanImage weiGuanImage){
        this.photos.add(weiGuanImage);
    }

    public void clear(){
        this.photos.clear();
        // The index is reset along with the list, so a stale index is never used to uncheck an
        // item in a newer list.
        this.mChooseIndex = -1;
    }
    public ArrayList<WeiGuanImage> getList(){
        // Returns the live list, so changes made through it do not trigger notifyDataSetChanged.
        return this.photos;
    }

    public int getChooseIndex(){
        return this.mChooseIndex;
    }
    @Override
    public Object getItem(int position) {return photos.get(position);}

    @Override
    public long getItemId(int position) {return position;}

    /**
     * 得到每张图片视图的容器，将图片载入到容器中
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeiGuanItem container;
        // Reuses convertView when the list hands one back; the cast holds because every view made
        // here is a WeiGuanItem.
        if (convertView == null) {
            container = new WeiGuanItem(mContext);
        } else
            container = (WeiGuanItem) convertView;
        container.setPosition(position);
        container.setChecked(photos.get(position).getChecked());
        container.setBitmap(photos.get(position).getBitmap());
        // The text is padded with one newline above and one below, e.g. hi becomes a newline, hi,
        // then a newline.
        container.setMemo("\n" + photos.get(position).getWords() + "\n");
        // A fresh listener is set on each bind; it acts on the position delivered with the event
        // rather than one captured here.
        container.setOnCheckedChangeListener(new CheckedChange());
        return container;
    }

    /**
     * WeiGuanItem超类中将View的Click事件改为图片以外的OnCheckedChange事件，
     * 此为WeiGuanItem的接口实现
     */
    public class CheckedChange implements WeiGuanItem.CheckedChangeListener {
        @Override
        public void onCheckedChange(int pos, boolean bool) {
            // Unchecking from the view is ignored, so the selection only moves when another item
            // is checked.
            if (bool) updateChangeChecked(pos);
        }
    }


    /**
     * 选中变化的Item，让相应的复选框选中，并将之前选中的复选框取消
     * @param pos 选中的位置
     */
    public void updateChangeChecked (int pos) {
        // E.g. with item 2 checked and pos 5, item 2 is unchecked, item 5 is checked and
        // mChooseIndex becomes 5; pos must be a valid index into photos.
        if(mChooseIndex!=-1){
            photos.get(mChooseIndex).setChecked(false);
        }
        photos.get(pos).setChecked(true);
        mChooseIndex = pos;
        notifyDataSetChanged();
    }

    /**
     * 修改某个位置的图片，并刷新界面
     * @param pos 图片位置
     * @param bitmap 图片
     * @param code 图片的标识，与该位置图片的标识不同时不修改
     */
    public void updateBitmap(int pos, Bitmap bitmap,String code) {
        // TextUtils.equals treats two nulls as equal; on a mismatched code the slot now holds
        // another image, so the bitmap is dropped.
        if(!TextUtils.equals(photos.get(pos).getCode(), code))
            return;
        photos.get(pos).setBitmap(bitmap);
        notifyDataSetChanged();
    }

}
