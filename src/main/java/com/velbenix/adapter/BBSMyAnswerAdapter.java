/*
 * Feeds a list view with forum posts for a reply-history screen. Each row shows subject, author,
 * reply and view counts, a time from StringUtils.friendly_time, and the post's message text. Row
 * views are inflated only when no recycled view is given, and their five text views are kept in a
 * ViewHolder tag. The constructor's list is held and changed in place by addItems and clear.
 */
package com.velbenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velbenix.app.R;
import com.velbenix.entity.BBS;
import com.zendavex.common.StringUtils;

import java.util.List;

public class BBSMyAnswerAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private List<BBS> mData;
	private String replyFormat = "回复/浏览:  %s/%s";

	public BBSMyAnswerAdapter(Context context, List<BBS> data) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public BBS getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Appends in place but does not notify the adapter, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void addItems(List<BBS> data) {
		for (BBS temp : data) {
			mData.add(temp);
		}
	}

	public void clear() {
		mData.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_bbs_item_my_answer, null);
			holder.name = convertView.findViewById(R.id.bbs_title);
			holder.author = convertView.findViewById(R.id.bbs_author);
			holder.reply = convertView.findViewById(R.id.bbs_reply);
			holder.time = convertView.findViewById(R.id.bbs_time);
			holder.content = convertView.findViewById(R.id.bbs_my_answer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mData.get(position).getSubject());
		holder.author.setText(mData.get(position).getAuthor());
		// The reply line is always filled here; with 3 replies and 120 views it ends in 3/120.
		holder.reply.setText(String.format(replyFormat, mData.get(position)
				.getReplies(), mData.get(position).getViews()));
		holder.time.setText(StringUtils.friendly_time(mData.get(position)
				.getDateline()));
		holder.content.setText(mData.get(position).getMessage());
		return convertView;
	}

	public class ViewHolder {
		public TextView name;
		public TextView author;
		public TextView reply;
		public TextView time;
		public TextView content;
	}
}
