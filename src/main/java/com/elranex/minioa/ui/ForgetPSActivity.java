/*
 * Lets a user request a password reset by account name. The button calls getMyPS, which rejects an
 * empty name with a toast and otherwise runs an OAHttpTask. The task's onPreExecute shows a
 * progress toast, and run posts the URL-encoded username to the forgotten-password endpoint and
 * turns the reply into an OAHttpTaskParam. onPostExecute then either shows the error as a long
 * toast or confirms that the new password was emailed and closes the screen.
 */
package com.elranex.minioa.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.APIUrl;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.RFC3986Encoder;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.dao.httprequests.HttpPost;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.util.StringUtils;

public class ForgetPSActivity extends BaseActivity2 {

    private EditText userNameET;
    private Button getPSBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_ps);
        iniView();
    }

    private void iniView() {
        setTitleText("找回密码");
        userNameET = (EditText) findView(R.id.user_name);
        getPSBtn = (Button) findView(R.id.regButton);
        getPSBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyPS();
            }
        });
    }

    private void getMyPS(){
        // Captured as final so the anonymous task's run method can read it.
        final String name = userNameET.getText().toString();
        if(StringUtils.IsNullOrEmpty(name)){
            UIHelper.ToastMessage(this,"帐户名不能为空");
            return;
        }
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                // The endpoint gets a ".json" suffix, e.g. a base URL "X" becomes "X.json".
                HttpPost post = new HttpPost(String.format("%s.json", APIUrl.forgetPWD()));
                post.AddParams("username", RFC3986Encoder.UrlEncode(name));
                String text = post.Request();
                // A null parse result is reported as a network error instead of failing on
                // getString below.
                JSON json = Serializer.DeserializeObject(text);
                if (json == null){
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
                // A non-empty "error" field in the reply is shown to the user as it stands; an
                // absent or empty one counts as success.
                String error = json.getString("error");
                if (!StringUtils.IsNullOrEmpty(error)){
                    return OAHttpTaskParam.CreateErrorParam(error);
                }
                return OAHttpTaskParam.get();
            }

            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(ForgetPSActivity.this,"正在找回密码...");
            }

            @Override
            protected void onPostExecute(Object result) {
                // On every path shown, run returns an OAHttpTaskParam, so the cast holds; its code
                // chooses between the long error toast and the success path.
                OAHttpTaskParam param = (OAHttpTaskParam)result;
                if (param.code == OnOAHttpTaskListener.STATE_ERROR){
                    UIHelper.ToastMessage(ForgetPSActivity.this,param.error,Toast.LENGTH_LONG);
                }else {
                    UIHelper.ToastMessage(ForgetPSActivity.this,"新密码已发送到您的邮箱!");
                    // The screen closes only on success, so after an error the user can correct
                    // the name and try again.
                    finish();
                }
            }
        }.exec();
    }
}
