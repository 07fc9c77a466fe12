/*
 * Opens ImageActivity on a list of images, passing the selected entry and the whole list joined
 * with commas.
 */
package com.elranex.minioa.util;

import android.content.Context;
import android.content.Intent;

import com.elranex.minioa.ui.ImageActivity;

import java.util.List;

public class StartActUtils {

	/**
	 * 跳转至大图显示
	 * @param position 从第几位开始
	 * @param picListData imgurl列表
	 * @param context 上下文
	 */
	public static void toShowImage(int position,List<String> picListData,Context context) {
		// position must be a valid index. For example, [a, b, c] with position 1 gives select "b"
		// and pic "a,b,c".
		String select = picListData.get(position);
		String pics = "";
		for (int i = 0; i < picListData.size(); i++) {
			if(i != picListData.size() - 1)
				pics += picListData.get(i)+",";
			else
				pics += picListData.get(i);
		}
		Intent intent = new Intent(context,
				ImageActivity.class);
		intent.putExtra("select", select);
		intent.putExtra("pic", pics);
		context.startActivity(intent);
	}
	
}
