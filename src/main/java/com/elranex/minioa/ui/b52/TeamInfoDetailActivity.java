/*
 * Shows the content of the team passed as the "team" extra and offers a join button that returns
 * that team to the caller with RESULT_OK and closes. Without the extra, only an empty title is set
 * and the join button keeps its layout visibility. The content goes through
 * UIHelper.addTextSpanImg with the screen width less dip2px(30) and a default drawable from
 * FuncUtil.getEmptyPic.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52PreTeamInfo;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;

public class TeamInfoDetailActivity extends BaseActivity2 {

    private B52PreTeamInfo mB52PreTeamInfo;
    private TextView mTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team_info_detail);
        iniView();
    }

    private void iniView() {
        mB52PreTeamInfo = (B52PreTeamInfo) getIntent().getSerializableExtra("team");
        mTip = (TextView) findView(R.id.content);
        if (mB52PreTeamInfo == null) {
            setTitleText("");
            return;
        }
        View join = findView(R.id.join);
        join.setVisibility(View.VISIBLE);
        // The caller receives the same team object under the same "team" key it sent.
        join.setOnClickListener(v->{
            Intent data = new Intent();
            data.putExtra("team", mB52PreTeamInfo);
            setResult(RESULT_OK, data);
            finish();
        });
        setTitleText(mB52PreTeamInfo.teamname);
        int width = FuncUtil.getScreentWidth(getContext()) - DensityUtil.dip2px(getContext(), 30);
        Drawable defaultDrawalbe = getResources().getDrawable(FuncUtil.getEmptyPic());
        String data = mB52PreTeamInfo.content;
        UIHelper.addTextSpanImg(mTip, getContext(), data, width, defaultDrawalbe);
    }
}
