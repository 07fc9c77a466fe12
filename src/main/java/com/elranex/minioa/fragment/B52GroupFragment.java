/*
 * Shows a list of group posts and lets the user open an editor to write a new one. iniView wires
 * the add button to open B52GroupPostActivity, builds the list layout and places it in the
 * container, then loads its data. The list layout starts its own screens through this fragment, so
 * their results arrive at onActivityResult, which passes every result back to the list layout. The
 * list layout's destroy step runs in onDestroy.
 */
package com.elranex.minioa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.ui.b52.B52GroupPostActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.b52group.B52GroupListLayout;

public class B52GroupFragment extends BaseFragment {
    private B52GroupListLayout mB52GroupListLayout;
    private View mAddBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getViewRes() {
        return R.layout.activity_b52_group;
    }

    @Override
    protected void iniView() {
        super.iniView();
        mAddBtn = findView(R.id.add_new_style);
        // Visible by default; updateView may hide it again afterwards in the B52 app when there is
        // no valid team.
        mAddBtn.setVisibility(View.VISIBLE);
        mAddBtn.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), B52GroupPostActivity.class);
            // The model carries the title, hint text and draft key to the post screen under the
            // "PostTransmitModel" extra.
            PostTransmitModel model = new PostTransmitModel();
            model.titleTypeName = "一书一改变";
            model.contentHintText = "分享读书给您带来的改变...";
            model.saveDraftKey = "b52groupsave";
            intent.putExtra("PostTransmitModel", model);
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_B52GROUPPOST);
        });
        mB52GroupListLayout = new B52GroupListLayout(getContext());
        // Launching through the fragment makes results come back to this fragment's
        // onActivityResult instead of only to the host activity.
        mB52GroupListLayout.setOnStartActivityForResultInterface((intent, requestCode) -> {
            startActivityForResult(intent, requestCode);
        });
        mB52GroupListLayout.setOnListViewSlidingDirectionListener(new MyOnListViewSlidingDirectionListener(mAddBtn));
        LinearLayout container = (LinearLayout) findView(R.id.framContainer);
        // Inserted at child index 2, so the container layout must already hold at least two
        // children, or addView throws.
        container.addView(mB52GroupListLayout, 2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mB52GroupListLayout.loadData();
        updateView();
    }

    /**
     * Does nothing outside the B52 app or before the view is set up, since mAddBtn exists only
     * after iniView.
     */
    public void updateView() {
        if (!FuncUtil.isB52APP()) {
            return;
        }

        if (!isInit) {
            return;
        }
        mAddBtn.setVisibility(FuncUtil.isVaildTeam() ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mB52GroupListLayout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        mB52GroupListLayout.onDestroy();
        super.onDestroy();
    }
}
