/*
 * Maps topic ids 0 to 11 to fixed display names held per instance; any other id gets the same name
 * as id 0.
 */
package com.elranex.minioa.util;

import java.util.HashMap;
import java.util.Map;

public class TopicManager {
	private Map<Integer,String> topicMap=new HashMap<Integer, String>();
	
	public TopicManager(){
		topicMap.put(0,"不推荐");
		topicMap.put(1,"通知");
		topicMap.put(2,"新人报到");
		topicMap.put(3,"总结讨论建议");
		topicMap.put(4,"微管发布");
		topicMap.put(5,"资料");
		topicMap.put(6,"后勤服务");
		topicMap.put(7,"神聊");
		topicMap.put(8,"祝贺嘉许感谢");
		topicMap.put(9,"精华");
		topicMap.put(10,"启发");
		topicMap.put(11,"其他");
	}
	
	public String getNameById(int id){
		if(topicMap.get(id)!=null){
			return topicMap.get(id);
		}
		return "不推荐";
	}
}
