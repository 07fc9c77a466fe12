/*
 * Supplies this package's entry activity by inheriting everything from WXEntryBaseActivity.
 */
package com.elranex.minioa.b52.wxapi;

import com.elranex.minioa.wxapi.WXEntryBaseActivity;

public class WXEntryActivity extends WXEntryBaseActivity {
}
