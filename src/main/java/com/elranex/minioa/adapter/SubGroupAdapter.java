/*
 * Shows a list of Team entries in a RecyclerView, one row each, with the team's name and its logo
 * loaded through the shared ImageLoader using team-logo display options. The constructor keeps the
 * caller's list by reference, so item count and binding always read that live list. The context
 * passed in must be a MainActivity.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Team;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;

import java.util.List;

public class SubGroupAdapter extends RecyclerView.Adapter<SubGroupAdapter.ViewHolder> {

    private List<Team> mList;
    private MainActivity mMainActivity;
    private Context mContext;
    protected ImageLoader mImageLoader;
    protected DisplayImageOptions mOptions;


    public SubGroupAdapter(Context context, List<Team> list){

        mList = list;
        mContext = context;
        // The cast throws ClassCastException if the context is not a MainActivity, so this adapter
        // can only be built from that activity.
        mMainActivity = (MainActivity) context;
        mOptions = UIHelper.getTeamLogoOption();
        mImageLoader = UIHelper.getImageLoader(mContext);
    }
    @Override
    public int getItemCount() {
        // The list must be non-null; edits the caller makes to it are seen here because only the
        // reference was stored.
        return mList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Team team = mList.get(position);

        holder.mNameTv.setText(team.teamname);
        // Universal Image Loader fetches the logo asynchronously and sets it on the view,
        // replacing whatever a recycled holder showed before.
        mImageLoader.displayImage(team.logo,holder.mTeamHeadIv,mOptions);

        holder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params, while
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sub_group, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        public TextView mNameTv;
        public RelativeLayout mLayout;
        public CircleImageView mTeamHeadIv;

        /**
         * Views are looked up once per inflated row, so binding does no repeated findViewById
         * calls.
         */
        public ViewHolder(View v) {
            super(v);
            mNameTv = (TextView) v.findViewById(R.id.tv_name);
            mLayout = (RelativeLayout) v.findViewById(R.id.rl_view);
            mTeamHeadIv = (CircleImageView) v.findViewById(R.id.civ_team_head);
        }
    }
}
