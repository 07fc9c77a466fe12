/*
 * Mutable holder for one chat message: sender, receiver, group and team ids, text, an image path
 * and a picture list.
 */
package com.elranex.minioa.widget.Chat;

import java.util.List;

class ChatMessage {
	public int sendid = -1 ;
	public int sendState = -1 ;
	public int msgid = 0; 
	public int mid = 0;
	public int teamid = 0;
    public int fromuid = 0;
    public int touid = 0;
    public int togroupid = 0;
    
    public String message = "";
    public String image = ""; //图片路径 

    public List<String> picList;
}
