/*
 * Feeds a photo grid, turning each LoadedImage into a reused PhotoItem view and tracking which
 * photos are selected. Selection is kept in two parallel lists, paths and images, that
 * addCheckedPath and removeCheckedPath change together so the same index names the same photo.
 * getView uses a photo's position in the checked list as its selection number, and the update
 * methods patch one item's bitmap, date or rotation in place.
 */
package com.elranex.minioa.widget.choosephotos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();
	/**
	 * The selection number shown on a photo is its index here plus one, so order of checking
	 * matters.
	 */
	private ArrayList<String> checkedPathList = new ArrayList<String>();  //被选中的图片
	/**
	 * Always the same length and order as checkedPathList; remove and add only through the two
	 * methods below to keep them aligned.
	 */
	private ArrayList<LoadedImage> checkedList = new ArrayList<LoadedImage>();
	private Context mContext;

	public ImageAdapter(Context c) {
		mContext = c;
	}

	public void addPhoto(LoadedImage picture) {
		photos.add(picture);
	}

	public void setPhotos(ArrayList<LoadedImage> picList) {
		// Keeps the caller's list itself rather than a copy and does not refresh the grid, so call
		// notifyDataSetChanged afterwards.
		photos = picList;
	}

	public void addCheckedPath(String path,LoadedImage tag) {
		// A path already checked is ignored, so checking the same photo twice does not add a
		// second entry.
		if (!checkedPathList.contains(path)) {
			checkedPathList.add(path);
			checkedList.add(tag);
			
		}
	}

	public void removeCheckedPath(String path) {
		int index = checkedPathList.indexOf(path);
		// indexOf answers -1 for a path that was never checked, which makes the removal a no-op.
		if (index > -1) {
			checkedPathList.remove(index);
			checkedList.remove(index);
		}
	}

	public ArrayList<String> getCheckedPaths() {
		// Returns the live list, so changes made by the caller alter the adapter's selection.
		return checkedPathList;
	}
	
	public ArrayList<LoadedImage> getCheckedImg(){
		return checkedList;
	}
	
	public int getCheckedCount(){
		return checkedPathList.size();
	}

	public boolean getCheckedPath(String path) {
		return checkedPathList.contains(path);
	}

	public void clear() {
		// Only the photo list is cleared; the checked lists survive. If setPhotos was used, this
		// also empties the caller's list.
		photos.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		if (position >= 0 && position < photos.size()) {
			return photos.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoItem pi;
		if (convertView == null) {
			// A new view is built only when there is none to recycle; otherwise the old PhotoItem
			// is reset with this position's data below.
			pi = new PhotoItem(mContext);
		} else {
			pi = (PhotoItem) convertView;
		}
		String imgTag=photos.get(position).getTag();
		String path=photos.get(position).getPicPath();
		int index = checkedPathList.indexOf(path);
		boolean isChecked = index >= 0;//为true的时候是选中状态
		// For example, a path at index 2 of the checked list shows "3"; an unchecked path gives
		// index -1 and the text "0".
		String num = String.valueOf(index + 1);
		
		pi.setBackgroundColor(Color.TRANSPARENT);
		pi.setImgResId(position);
		pi.setTip(photos.get(position).getTip());
		pi.setTag(imgTag);
		pi.setPosition(position);
		pi.setHeight(photos.get(position).getHeight());
		pi.setBitmap(photos.get(position).getBitmap());
		pi.setChecked(isChecked, num);
		if(imgTag=="image"){
			pi.setTypeInfoVisible(View.GONE);
		}else if(imgTag=="video"){
			pi.setTypeInfoVisible(View.GONE);
		}else{
			pi.setTypeInfoVisible(View.VISIBLE);
		}
		
		return pi;
	}

	public void changeCheckState(int position) {
		// The position is not used; the whole grid is redrawn, and getView reads the selection
		// state again.
		this.notifyDataSetChanged();
	}

	/**
	 * @功能 更新单个项目的图片
	 * @入参 position：位置；bitmap：图片；isEmptyImage：是否为空图片
	 */
	public void updateBitmap(int position, Bitmap bitmap, boolean isEmptyImage) {
		// A null bitmap or a position past the end is ignored without refreshing.
		if (bitmap == null || position >= getCount())
			return;
		photos.get(position).setBitmap(bitmap);
		photos.get(position).setEmptyImage(isEmptyImage);
		this.notifyDataSetChanged();
	}

	/**
	 * @功能 更新单个项目的日期
	 * @入参 position：位置；date：日期
	 */
	public void updateDate(int position, String date) {
		if (position >= getCount())
			return;
		// Unlike updateBitmap this does not call notifyDataSetChanged, so the grid shows the new
		// date only on its next redraw.
		photos.get(position).setDate(date);
	}

	/**
	 * @功能 更新 照片旋转角度
	 * @param position
	 * @param rotate
	 * @return void
	 */
	public void updateRotate(int position, int rotate) {
		if (position >= getCount())
			return;
		photos.get(position).setRotate(rotate);
	}

}
