/*
 * Empty subclass that takes all its behavior from WXEntryBaseActivity, placed in this package.
 */
package com.elranex.minioa.zskf.wxapi;

import com.elranex.minioa.wxapi.WXEntryBaseActivity;

public class WXEntryActivity extends WXEntryBaseActivity
{
}
