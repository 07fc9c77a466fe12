/*
 * Loads, adds and deletes topic categories for the current team. refreshData runs on an OAHttpTask
 * and passes the listener a two-element list in param.obj. Index 0 holds topics with teamid 0 and
 * index 1 holds team topics. Topics with an empty name or one of a fixed set of names are skipped.
 * addTopic checks dataList for a duplicate name before any request, so setData should first be
 * given the current topics.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Topic;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.ui.SelectTopicActivity;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectTopicModel extends BaseModel {

	public List<Topic> dataList = new ArrayList<Topic>();
	
	public SelectTopicModel(Context context) {
		super(context);
	}
	
	public void setData(List<Topic> data){
		dataList = data;
	}
	
	public void refreshData(final int type,OnOAHttpTaskListener listener) {
		OAHttpTask task = new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				OAHttpTaskParam param = new OAHttpTaskParam();

				int tid = getUsersInfoUtil().getMember().tid;
				List<JSON> topics = MiniOAAPI.GetTopic(tid, ctx);

				List<List<Topic>> res = new ArrayList<List<Topic>>();

				List<Topic> noTopic = new ArrayList<Topic>();
				List<Topic> topicList = new ArrayList<Topic>();

				// Even with no server topics both lists are returned, empty, so the receiver can
				// always read indexes 0 and 1.
				if(topics ==null || topics.size()==0 )
				{
					res.add(noTopic);
					res.add(topicList);
					param.obj = res;
					return param;
				}
				
				// In choose mode a placeholder topic with id 0 heads both lists, but only when the
				// server returned topics.
				if (type == SelectTopicActivity.ACTION_TYPE_CHOOSE){
					noTopic.add(new Topic(0, "不推荐", 0));
					topicList.add(new Topic(0, "不推荐", 0));
				}

				for (int i = 0; i < topics.size(); i++) 
				{
					int tp_id = topics.get(i).getInt("_id");
					String tp_name = topics.get(i).getString("topicname");
					int tp_tid = topics.get(i).getInt("teamid");

					if (StringUtils.IsNullOrEmpty(tp_name) || tp_name.equals("微管发布") || tp_name.equals("神聊") || tp_name.equals("精华"))
						continue;

					if (tp_tid == 0)
						noTopic.add(new Topic(tp_id, tp_name, tp_tid));
					else
						topicList.add(new Topic(tp_id, tp_name, tp_tid));
				}

				res.add(noTopic);
				res.add(topicList);
				param.obj = res;
				return param;
			}
		};
		task.setOnOAHttpTaskListener(listener).exec();
	}

	/**
	 * An exact, case-sensitive name match against dataList.
	 */
	private boolean checkExist(String topicname){
		for(Topic topic : dataList){
			if(topic.name.equals(topicname))
				return true;
		}
		return false;
	}
	
	public void addTopic(final String topicname, final int type, OnOAHttpTaskListener listener) {
		if (checkExist(topicname)) {
			// For a duplicate name, only type 0 shows a toast; in every case the method returns
			// without a request and without calling the listener.
			if (type == 0)
				UIHelper.ToastMessage(ctx, "该分类已经存在");
			return;
		}

		OAHttpTask task = new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				// The team id comes from the team record and the user id from the member's mid.
				int tid = getUsersInfoUtil().getTeam().tid;
				int uid = getUsersInfoUtil().getMember().mid;
				JSON json = MiniOAAPI.AddTopic(tid, uid, topicname, type);
				return checkNetJSON(json);
			}
		};
		task.setOnOAHttpTaskListener(listener).exec();
	}

	public void delTopic(final int topicid, OnOAHttpTaskListener listener) {

		OAHttpTask task = new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				int uid = UIHelper.getUsersInfoUtil().getMember().mid;
				JSON json = MiniOAAPI.DelTopic(uid, topicid);
				return checkNetJSON(json);
			}
		};
		task.setOnOAHttpTaskListener(listener).exec();
	}
}
