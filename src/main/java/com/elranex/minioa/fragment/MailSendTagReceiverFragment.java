/*
 * Shows each mail receiver's truename as a tag. Tapping a tag opens a dialog that can open that
 * member's zone or ask the host to delete the receiver. onCreateView reads the member list from
 * the arguments, builds a parallel list of names and gives it to the TagGroup. The tag click
 * listener maps the tapped name back to an index that is valid in both lists. The fragment does
 * not delete anything itself; the host gets the member index through
 * OnClickDeleteReceiverListener.
 */
package com.elranex.minioa.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.ui.ZoneActivity;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.TagGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MailSendTagReceiverFragment extends Fragment {

	private TagGroup mTagGroup;
	
	private List<Member> mMemberList;

	/**
	 * Parallel to mMemberList, where entry i is member i's truename; it stays null when the list
	 * is null or empty.
	 */
	private List<String> mMemberNames;

	private OnClickDeleteReceiverListener mClickDeleteReceiverListener;


	public static MailSendTagReceiverFragment newInstance(Context context, List<Member> list) {
		MailSendTagReceiverFragment fragment = new MailSendTagReceiverFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("Members", (Serializable) list);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_tag_receiver, container, false);

		mTagGroup = (TagGroup) root.findViewById(R.id.tag_group);
		mMemberList = (List) getArguments().getSerializable("Members");
		updateMemberNames(mMemberList);
		return root;
	}

	private void updateMemberNames(List<Member> list) {
		// With a null or empty list, no tags are set and no tag click listener is attached.
		if (null != list && list.size() > 0) {
			mMemberNames = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				mMemberNames.add(list.get(i).truename);
			}
			mTagGroup.setTags(mMemberNames);
			mTagGroup.setOnTagClickListener(mTagClickListener);
		}
	}

	private TagGroup.OnTagClickListener mTagClickListener = new TagGroup.OnTagClickListener() {
		@Override
		public void onTagClick(String tag) {
			// indexOf returns the first match, so two members with the same truename both resolve
			// to the first one's index.
			final int i = mMemberNames.indexOf(tag);

			PopStyleDialog d = new PopStyleDialog(getActivity());
			d.setTipTitle(mMemberList.get(i).truename);

			d.addItemView("进入空间", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToZone(i);
				}
			});

			d.addHighlightItemView("删除收件人", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The fragment does not change its own lists here; the host gets the index and
					// decides what to remove.
					if (mClickDeleteReceiverListener != null) {
						mClickDeleteReceiverListener.onClickDeleteReceiver(i);
					}
				}
			});
			
			d.show();
		}
	};

	private void goToZone(int i) {
		Intent intent = new Intent(getActivity(), ZoneActivity.class);
		// The member's mid goes to ZoneActivity as the "mid" extra.
		intent.putExtra("mid", mMemberList.get(i).mid);
		getActivity().startActivity(intent);
	}

	public void setOnClickDeleteReceiverListener(OnClickDeleteReceiverListener l) {
		this.mClickDeleteReceiverListener = l;
	}

	public interface OnClickDeleteReceiverListener {
		void onClickDeleteReceiver(int position);
	}
}
