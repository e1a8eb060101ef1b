/*
 * Feeds a list view with forum posts, one row each showing subject, author, a reply/view count
 * line and a time from StringUtils.friendly_time. getView inflates a row only when no recycled
 * view is given and keeps its four text views in a ViewHolder tag. On every bind it opens a
 * DBHelper to pick the subject color by read state. The list passed to the constructor is held as
 * is and changed in place by addItems and clear.
 */
package com.velbenix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velbenix.app.R;
import com.velbenix.app.db.DBHelper;
import com.velbenix.entity.BBS;
import com.zendavex.common.StringUtils;

import java.util.List;

public class BBSAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private List<BBS> mData;
	private String replyFormat = "回复/浏览:  %s/%s";
	/**
	 * True from construction; when false, getView hides the reply line instead of filling it.
	 */
	private boolean isShowReply;

	public BBSAdapter(Context context, List<BBS> data) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
		isShowReply = true;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	public void setShowReply(boolean showReply) {
		isShowReply = showReply;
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
	 * Appends to the shared list without calling notifyDataSetChanged, so the caller must do that
	 * to redraw.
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
			convertView = mInflater.inflate(R.layout.layout_bbs_item1, null);
			holder.name = convertView.findViewById(R.id.bbs_title);
			holder.author = convertView
					.findViewById(R.id.bbs_author);
			holder.reply = convertView.findViewById(R.id.bbs_reply);
			holder.time = convertView.findViewById(R.id.bbs_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A DBHelper is created and closed for each bound row. The read check passes the post's
		// fid and id with "0" as the third argument, and read subjects get a color other than the
		// black used for unread ones.
		DBHelper db = new DBHelper(holder.name.getContext());
		if(db.hasRead(mData.get(position).getFid(), mData.get(position).getId(), "0")){
			holder.name.setTextColor(0xff939393);
		}else {
			holder.name.setTextColor(Color.BLACK);
		}
		db.close();
		holder.name.setText(mData.get(position).getSubject());
		holder.author.setText(mData.get(position).getAuthor());
		if (isShowReply) {
			// Replies fill the first placeholder and views the second, so 3 replies and 120 views
			// end the text with 3/120.
			holder.reply.setText(String.format(replyFormat, mData.get(position)
					.getReplies(), mData.get(position).getViews()));
		} else {
			holder.reply.setVisibility(View.INVISIBLE);
		}
		holder.time.setText(StringUtils.friendly_time(mData.get(position)
				.getDateline()));
		return convertView;
	}

	public class ViewHolder {
		public TextView name;
		public TextView author;
		public TextView reply;
		public TextView time;
	}
}
