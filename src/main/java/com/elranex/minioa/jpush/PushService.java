package com.elranex.minioa.jpush;

import cn.jpush.android.service.JCommonService;

/**
 * JPush 推送服务
 * 核心服务
 */
public class PushService extends JCommonService {
}
