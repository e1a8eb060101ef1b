/*
 * Shows pictures three to a list row. The constructor and addItems pack a flat Picture list into
 * Item rows, and getView binds each row's one to three pictures and hides empty slots. Each image
 * carries its Picture under the R.id.img1 tag key, which OnClick reads to open the picture through
 * UIHelper.toPictureContent. The adapter keeps its own row list; addItems removes pictures from
 * the front of the caller's list.
 */
package com.velbenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbenix.app.R;
import com.velbenix.entity.Picture;
import com.zendavex.common.ImageLoader;
import com.zendavex.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class PicAdapter extends BaseAdapter {

	private Context context;
	private List<Item> mData;

	public PicAdapter(Context context, List<Picture> data) {
		this.context = context;
		mData = new ArrayList<>();
		// Row count is the picture count divided by three, rounded up. For example, 7 pictures
		// give 3 rows, [0,1,2], [3,4,5] and [6], and an empty list gives none.
		int size = 0;
		if (data.size() % 3 == 0) {
			size = data.size() / 3;
		} else {
			size = data.size() / 3 + 1;
		}
		for (int i = 0; i < size; i++) {
			Item item = new Item();
			item.pic1 = data.get(i * 3);
			// pic3 is only set after pic2, so a row is filled from pic1 onward, as getView
			// expects.
			if (i * 3 + 1 < data.size()) {
				item.pic2 = data.get(i * 3 + 1);
				if (i * 3 + 2 < data.size()) {
					item.pic3 = data.get(i * 3 + 2);
				}
			}
			mData.add(item);
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Item getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void clear() {
		mData.clear();
		this.notifyDataSetChanged();
	}

	public void addItems(List<Picture> data) {
		// At least one row must already exist. The last row is taken off so its gaps are filled
		// first. The caller's list is consumed from the front: one picture if that row has two,
		// two if it has one, or the one there is.
		Item lastItem = mData.remove(mData.size() - 1);
		if (lastItem.pic3 != null) {
			mData.add(lastItem);
		} else if (lastItem.pic2 != null) {
			// With a partly filled last row, data must not be empty here, since remove(0) on an
			// empty list throws.
			lastItem.pic3 = data.remove(0);
			mData.add(lastItem);
		} else if (lastItem.pic1 != null) {
			lastItem.pic2 = data.remove(0);
			lastItem.pic3 = data.isEmpty() ? null : data.remove(0);
			mData.add(lastItem);
		}

		// What remains after filling is packed as in the constructor. For example, a row with one
		// picture plus 5 new ones takes 2 to fill it, and the other 3 make one new row. The method
		// does not call notifyDataSetChanged.
		int size = 0;
		if (data.size() % 3 == 0) {
			size = data.size() / 3;
		} else {
			size = data.size() / 3 + 1;
		}
		for (int i = 0; i < size; i++) {
			Item item = new Item();
			item.pic1 = data.get(i * 3);
			if (i * 3 + 1 < data.size()) {
				item.pic2 = data.get(i * 3 + 1);
				if (i * 3 + 2 < data.size()) {
					item.pic3 = data.get(i * 3 + 2);
				}
			}
			mData.add(item);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_pic_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.img1 = convertView.findViewById(R.id.img1);
			holder.img2 = convertView.findViewById(R.id.img2);
			holder.img3 = convertView.findViewById(R.id.img3);
			holder.tv1 = convertView.findViewById(R.id.tv1);
			holder.tv2 = convertView.findViewById(R.id.tv2);
			holder.tv3 = convertView.findViewById(R.id.tv3);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Item item = mData.get(position);
		// OnClick holds no state and reads the Picture from the clicked view's tag.
		OnClick onclick = new OnClick();
		ImageLoader asyn = ImageLoader.getInstance();
		asyn.loadImageAsyn(holder.img1, item.pic1.getImg(),
				R.drawable.default_gallery_pic);
		
		holder.img1.setOnClickListener(onclick);
		holder.img1.setTag(R.id.img1, item.pic1);
		holder.tv1.setText(item.pic1.getTitle());
		
		// Every branch sets the visibility of slots 2 and 3, because a recycled view may come from
		// a row with a different picture count. pic1 is read without a null check.
		if (item.pic3 != null) {
			holder.img2.setVisibility(View.VISIBLE);
			holder.img3.setVisibility(View.VISIBLE);
			holder.tv2.setVisibility(View.VISIBLE);
			holder.tv3.setVisibility(View.VISIBLE);
			asyn.loadImageAsyn(holder.img2, item.pic2.getImg(),
					R.drawable.default_gallery_pic);
			asyn.loadImageAsyn(holder.img3, item.pic3.getImg(),
					R.drawable.default_gallery_pic);
			
			holder.img2.setOnClickListener(onclick);
			holder.img3.setOnClickListener(onclick);
			holder.img2.setTag(R.id.img1, mData.get(position).pic2);
			holder.img3.setTag(R.id.img1, mData.get(position).pic3);
			holder.tv2.setText(item.pic2.getTitle());
			holder.tv3.setText(item.pic3.getTitle());
		} else if (item.pic2 != null) {
			holder.img2.setVisibility(View.VISIBLE);
			holder.tv2.setVisibility(View.VISIBLE);
			holder.img3.setVisibility(View.GONE);
			holder.tv3.setVisibility(View.GONE);
			asyn.loadImageAsyn(holder.img2, item.pic2.getImg(),
					R.drawable.default_gallery_pic);
			holder.img2.setOnClickListener(onclick);
			holder.img2.setTag(R.id.img1, item.pic2);
			holder.tv2.setText(item.pic2.getTitle());

		} else {
			holder.img2.setVisibility(View.GONE);
			holder.img3.setVisibility(View.GONE);
			holder.tv2.setVisibility(View.GONE);
			holder.tv3.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * One list row, filled from pic1 onward, so any null fields are at the end.
	 */
	public class Item {
		public Picture pic1;
		public Picture pic2;
		public Picture pic3;

		@Override
		public String toString() {
			return "Item [pic1=" + pic1 + ", pic2=" + pic2 + ", pic3=" + pic3
					+ "]";
		}
	}

	public class ViewHolder {
		ImageView img1;
		ImageView img2;
		ImageView img3;
		TextView tv1;
		TextView tv2;
		TextView tv3;
	}

	/**
	 * Opens the picture stored under the R.id.img1 tag key of whichever image was clicked.
	 */
	public class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Picture pic = (Picture) v.getTag(R.id.img1);
			UIHelper.toPictureContent(v.getContext(), pic);
		}
	}
}
