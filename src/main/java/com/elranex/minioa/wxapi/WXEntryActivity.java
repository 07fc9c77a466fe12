/*
 * Entry point for WeChat SDK callbacks, using all of WXEntryBaseActivity's behaviour.
 */
package com.elranex.minioa.wxapi;

public class WXEntryActivity extends WXEntryBaseActivity { }
