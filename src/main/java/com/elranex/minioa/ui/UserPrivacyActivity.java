/*
 * Opens a server-hosted privacy policy or user agreement page in a WebView. The page name depends
 * on the "type" extra and on the app variant reported by FuncUtil.
 */
package com.elranex.minioa.ui;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.FuncUtil;

/**
 * @des 用户协议，隐私政策(来自服务器)
 */
public class UserPrivacyActivity extends BaseActivity2 {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_privacy);
        iniView();
    }

    private void iniView() {
        setTitleText("");
        mWebView = (WebView) findView(R.id.web);
        // With caching off, the page is fetched from the server each time, so the latest text is
        // always shown.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Type 0 selects the privacy page and type 1 the agreement, and a missing extra counts as
        // 0. Any other type, and type 0 for neither variant, keeps the default page name set
        // below.
        int type = getIntent().getIntExtra("type", 0);
        String htm = "%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96.html";
        if(type==0){//隐私政策
            if(FuncUtil.isWgAPP()){
                htm = "privacywg.html";
            }
            else if(FuncUtil.isZSKHAPP()){
                htm = "privacywfsf.html";
            }
        }
        else if(type==1){//用户协议
            if(FuncUtil.isWgAPP()){
                htm = "userwg.html";
            }
            else if(FuncUtil.isZSKHAPP()){
                htm = "userwfsf.html";
            }
            else {
                htm = "用户协议.html";
            }
        }

        String url = "http://api.office-portal.example/" + htm;
        mWebView.loadUrl(url);

    }

    /**
     * Returning false switches off the base class's mobclickEnable behaviour for this screen.
     */
    @Override
    protected boolean mobclickEnable() {
        return false;
    }

}
