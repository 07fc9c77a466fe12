/*
 * Binds the current account to a username typed into the wxid field. Tapping bind runs getInfo,
 * which looks the name up with users/find. On success a UserInoPop shows the found photo and name,
 * and confirming it runs onBind. onBind posts the name to users/bindingwxinweiguan and closes with
 * RESULT_OK. Both steps run on OAHttpTaskPool, show mProgressbar during the request and toast the
 * server's error on failure.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Pop.UserInoPop;

public class BindWXXCXActivity extends BaseActivity2 {

    private EditText mWxidET;
    private View mProgressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before iniView, since findView looks views up in the inflated
        // layout.
        setContentView(R.layout.activity_bind_wxxcx);
        iniView();
    }

    private void iniView()
    {
        setTitleText("绑定[幸好有你B52]");
       mWxidET = (EditText) findView(R.id.wxid);
       mProgressbar = findView(R.id.progressbar);

       findView(R.id.bind).setOnClickListener(v -> getInfo());

        ImageView image = (ImageView) findView(R.id.img);
        // Keeps the picture at a 500:603 width-to-height ratio over the screen width minus 40dp.
        // Example: a 1080px screen at density 3 gives 960*603/500 = 1157px.
        int height = (FuncUtil.getScreentWidth(this)-DensityUtil.dip2px(this,40))*603/500;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)image.getLayoutParams();

        params.height = height;
        image.setLayoutParams(params);
    }
    private void onBind()
    {
        String str = mWxidET.getText().toString();
        // Empty input is ignored silently, with no toast and no request.
        if(StringUtils.IsNullOrEmpty(str))
        {
            return;
        }
        FuncUtil.hideSoftInput(mWxidET);
        new OAHttpTaskPool() {
            @Override
            public OAHttpTaskParam run() {

                RequestParams params = new RequestParams();
                params.add("wxusername", str);
                JSON user = MiniOAAPI.startRequest("users/bindingwxinweiguan",params);

                // OAHttpTaskParam.get wraps the reply into the result that onPostExecute reads for
                // isSuc and error.
                return OAHttpTaskParam.get(user);
            }

            @Override
            protected void onPreExecute() {
                mProgressbar.setVisibility(View.VISIBLE);
                UIHelper.ToastMessage(getContext(),"正在绑定...");
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam param =(OAHttpTaskParam) result;
                mProgressbar.setVisibility(View.GONE);
                if(param.isSuc())
                {
                    Intent intent = new Intent();
                    setResult(RESULT_OK,intent);
                    finish();
                }
                else
                {
                    UIHelper.ToastMessage(getContext(),param.error);
                }
            }
        }.execPool();

    }

    private void getInfo()
    {
        String str = mWxidET.getText().toString();
        if(StringUtils.IsNullOrEmpty(str))
        {
            return;
        }
        FuncUtil.hideSoftInput(mWxidET);
        new OAHttpTaskPool() {
            // Keeps the lookup reply on the task object so onPostExecute can read the user's
            // fields after run() returns.
            JSON user;
            @Override
            public OAHttpTaskParam run() {

                RequestParams params = new RequestParams();
                params.add("username", str);
                user = MiniOAAPI.startRequest("users/find",params);

                return OAHttpTaskParam.get(user);
            }

            @Override
            protected void onPreExecute() {
                mProgressbar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam param =(OAHttpTaskParam) result;
                if(param.isSuc())
                {
                    String head = user.getString("userphoto");
                    String name = user.getString("username");
                    String trueName = user.getString("truename");

                    UserInoPop pop = new UserInoPop(getContext());
                    // Shows the real name when present, otherwise the username.
                    pop.setTipText(!StringUtils.IsNullOrEmpty(trueName)?trueName:name);
                    pop.setIconUrl(head);
                    // onBind reads the text field again at confirm time rather than reusing the
                    // name from this lookup.
                    pop.setOnConfirmListener(v -> onBind());
                    pop.show();
                }
                else
                {
                    UIHelper.ToastMessage(getContext(),param.error);
                }
                // The progress bar is hidden only after the popup or toast is shown, on both
                // branches.
                mProgressbar.setVisibility(View.GONE);
            }
        }.execPool();
    }

}
