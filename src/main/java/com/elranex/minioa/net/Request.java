/*
 * Plain holder for an action path, string parameter map and ResponseCallBack.
 */
package com.elranex.minioa.net;

import java.util.Map;

public class Request {
    public String apiAction;
    public Map<String, String> paramMap;
    public ResponseCallBack callback;
}
