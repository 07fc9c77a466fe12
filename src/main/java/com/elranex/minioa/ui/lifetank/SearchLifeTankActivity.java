/*
 * Shows a tag search screen. A SearchLifeTankView sits at the top and a SearchLifeTankLayout below
 * it fills the rest. The tag picker opens by itself shortly after setup. When tags are saved,
 * their names are joined into the search field and the result list is cleared and reloaded,
 * filtered by the joined tag ids.
 */
package com.elranex.minioa.ui.lifetank;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.lifetank.LifeTankTag;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.widget.Pop.LifeTankTagsPop;
import com.elranex.minioa.widget.SearchLifeTankView;
import com.elranex.minioa.widget.lifetank.SearchLifeTankLayout;

import java.util.List;

public class SearchLifeTankActivity extends BaseActivity2 {

    private SearchLifeTankLayout mLifeTankLayout;

    private SearchLifeTankView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before iniView so findView can locate activity_search_life_tank.
        setContentView(R.layout.activity_search_life_tank);

        iniView();
    }

    private void iniView() {
        setTitleText("搜索");

        mSearchView = new SearchLifeTankView(this);
        LinearLayout layout = findView(R.id.activity_search_life_tank);
        layout.addView(mSearchView.getView(), 0);
        iniSearchView();

        mLifeTankLayout = new SearchLifeTankLayout(this);
        layout.addView(mLifeTankLayout, 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Opening the picker is posted 100 ms later on the layout rather than run during setup.
        mLifeTankLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSearchView.showSearchPop();
            }
        }, 100);
    }

    private void iniSearchView() {
        mSearchView.setHint("点击选择搜索标签");
        mSearchView.setOnSearch(new LifeTankTagsPop.OnSaveListener() {
            @Override
            public void save(List<LifeTankTag> list) {
                // An empty selection is ignored, leaving the previous search text and results in
                // place.
                if (list.size() == 0)return;
                String tagsText = "";
                String tagIds = "";
                // Builds the display text and the id filter side by side. Tags "A" with id 4 and
                // "B" with id 9 give "A · B" and "4,9".
                for(int i = 0; i < list.size(); i++) {
                    LifeTankTag tag = list.get(i);
                    tagsText += tag.tag;
                    tagIds += tag.id;
                    if (i != list.size() - 1) {
                        tagsText += " · ";
                        tagIds += ",";
                    }
                }
                mSearchView.setSearchViewText(tagsText);
                mLifeTankLayout.clearContent();
                mLifeTankLayout.setLifeTankTags(tagIds);
                mLifeTankLayout.loadData();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the result list so it can handle screens opened from its
        // rows.
        mLifeTankLayout.onActivityResult(requestCode, resultCode, data);
    }
}
