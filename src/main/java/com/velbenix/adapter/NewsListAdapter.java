/*
 * Feeds a news list view whose first row may be an image carousel and whose other rows show title,
 * update date and thumbnail. When row 0 has id "change_pic", getView builds the carousel view once
 * and loads the first five items of that row's result. It then starts a timer whose ChangePic task
 * cycles an index from 0 to 4. Each index is posted to a Handler that snaps the ScrollLayouts
 * page, sets the caption and highlights one of five points, and swipes feed the same index through
 * the layout's view-change listener. clear cancels the timer and drops the cached carousel, so the
 * next bind rebuilds it.
 */
package com.velbenix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbenix.app.R;
import com.velbenix.app.db.DBHelper;
import com.velbenix.app.ui.Main;
import com.velbenix.entity.News;
import com.velbenix.entity.Result;
import com.zendavex.common.ImageLoader;
import com.zendavex.common.StringUtils;
import com.zendavex.common.UIHelper;
import com.zendavex.widget.ScrollLayouts;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** 新闻列表Adapter */
public class NewsListAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private List<News> mData;
	/**
	 * Cached carousel row. It is null until row 0 is first bound as a carousel, and null again
	 * after clear.
	 */
	private View changeImgView;
	private List<View> mViewList = new ArrayList<>();
	private Timer timer;
	private static final String EG = "%s跟帖";
	private Context mContext;
	public NewsListAdapter(Context context, List<News> data) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public News getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void addItems(List<News> data) {
		for (News temp : data) {
			mData.add(temp);
		}
	}

	public void clear() {
		mData.clear();
		// a refilled list builds its carousel again, with a timer of its own
		if (timer != null) {
			timer.cancel();
		}
		changeImgView = null;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only position 0 is checked, and only by id, so a "change_pic" item at any other position
		// binds as a normal row.
		if(position == 0 && mData.get(position).getId().equals("change_pic")){
			// The carousel view is built once and then reused, so its timer and image loads start
			// at most once until the list is cleared.
			if (changeImgView != null) {
				return changeImgView;
			}
			
			imgHolder = new ChangeImg();
			changeImgView = mInflater.inflate(R.layout.layout_news_item1, null);
			imgHolder.layout = changeImgView.findViewById(R.id.news_pic_show);
			imgHolder.title = changeImgView.findViewById(R.id.news_pic_title);
			imgHolder.img1 = changeImgView.findViewById(R.id.news_pic_show1);
			imgHolder.img2 = changeImgView.findViewById(R.id.news_pic_show2);
			imgHolder.img3 = changeImgView.findViewById(R.id.news_pic_show3);
			imgHolder.img4 = changeImgView.findViewById(R.id.news_pic_show4);
			imgHolder.img5 = changeImgView.findViewById(R.id.news_pic_show5);
			imgHolder.point1 = changeImgView.findViewById(R.id.news_pic_img1);
			imgHolder.point2 = changeImgView.findViewById(R.id.news_pic_img2);
			imgHolder.point3 = changeImgView.findViewById(R.id.news_pic_img3);
			imgHolder.point4 = changeImgView.findViewById(R.id.news_pic_img4);
			imgHolder.point5 = changeImgView.findViewById(R.id.news_pic_img5);
			imgHolder.img1.setOnClickListener(onClick);
			imgHolder.img2.setOnClickListener(onClick);
			imgHolder.img3.setOnClickListener(onClick);
			imgHolder.img4.setOnClickListener(onClick);
			imgHolder.img5.setOnClickListener(onClick);
			newsPicChangeThread(imgHolder, mData.get(position).result);
			return changeImgView;
		}
		ViewHolder holder;

		// The carousel view never gets a tag, so requiring a tag keeps a recycled carousel view
		// from being reused as a plain news row.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_news_item, null);
			holder.title = convertView.findViewById(R.id.news_title);
			holder.content = convertView.findViewById(R.id.news_content_eg);
			holder.pic = convertView.findViewById(R.id.news_pic);
			convertView.setTag(holder);
		}
		holder.title.setText(mData.get(position).getTitle());
		// Read state is looked up on each bind with "0", "0" and the news id. Read titles get a
		// color other than the black used for unread ones.
		DBHelper db = new DBHelper(holder.title.getContext());
		if(db.hasRead("0", "0", mData.get(position).getId())){
			holder.title.setTextColor(0xff939393);
		}else {
			holder.title.setTextColor(Color.BLACK);
		}
		db.close();
		String senddate = mData.get(position).getSenddate();
		// senddate is parsed to a long, which Date takes as milliseconds since the epoch, and only
		// month and day are shown.
		holder.content.setText("更新时间："+new SimpleDateFormat("MM月dd日").format(new Date(StringUtils.toLong(senddate))));
		ImageLoader.getInstance().loadImageAsyn(holder.pic,
				mData.get(position).getImg(), R.drawable.default_gallery_pic);
		return convertView;
	}
	private ChangeImg imgHolder;
	/**
	 * Shared by all five carousel images. It requires mContext to be a Main and passes the tapped
	 * item's id, parsed to an int, as the position argument of Main's item-click listener. An
	 * image with no tag does nothing.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// each carousel image carries its News item as tag
			News n = (News) v.getTag();
			if(n != null){
				((Main)mContext).getListViewOnItemClickLister().onItemClick(null, null, 0, StringUtils.toInt(n.getId()));
			}
		}
	};
	/**
	 * Needs at least five items in result. With fewer, it shows a toast and returns before any
	 * image, tag or timer is set up, so the carousel stays still. Only the first five items are
	 * used.
	 */
	private void newsPicChangeThread(final ChangeImg imgHolder , final Result<News>result){

		if(result.getList().isEmpty()){
			UIHelper.ToastMessage(mInflater.getContext(), "得到数据为空，不能轮播图片");
			return ;
		}else if(result.getList().size()< 5){
			UIHelper.ToastMessage(mInflater.getContext(), "得到数据不完整，不能轮播图片");
			return ;
		}
		
		imgHolder.title.setText(result.getList().get(0).getTitle());
		ImageLoader asyn = ImageLoader.getInstance();
		asyn.loadImageAsyn(imgHolder.img1, result.getList().get(0).getImg(), R.drawable.default_foucs_pic);
		asyn.loadImageAsyn(imgHolder.img2, result.getList().get(1).getImg(), R.drawable.default_foucs_pic);
		asyn.loadImageAsyn(imgHolder.img3, result.getList().get(2).getImg(), R.drawable.default_foucs_pic);
		asyn.loadImageAsyn(imgHolder.img4, result.getList().get(3).getImg(), R.drawable.default_foucs_pic);
		asyn.loadImageAsyn(imgHolder.img5, result.getList().get(4).getImg(), R.drawable.default_foucs_pic);
		imgHolder.img1.setTag(result.getList().get(0));
		imgHolder.img2.setTag(result.getList().get(1));
		imgHolder.img3.setTag(result.getList().get(2));
		imgHolder.img4.setTag(result.getList().get(3));
		imgHolder.img5.setTag(result.getList().get(4));
		imgHolder.img1.setOnClickListener(onClick);
		imgHolder.img2.setOnClickListener(onClick);
		imgHolder.img3.setOnClickListener(onClick);
		imgHolder.img4.setOnClickListener(onClick);
		imgHolder.img5.setOnClickListener(onClick);
		// Bound to the looper of the thread calling getView, so index messages sent from the timer
		// thread are handled there, where the views are changed.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// All points are reset first, so only the point for msg.what stays highlighted
				// after the switch below.
				imgHolder.point1.setBackgroundResource(R.drawable.news_point_normal);
				imgHolder.point2.setBackgroundResource(R.drawable.news_point_normal);
				imgHolder.point3.setBackgroundResource(R.drawable.news_point_normal);
				imgHolder.point4.setBackgroundResource(R.drawable.news_point_normal);
				imgHolder.point5.setBackgroundResource(R.drawable.news_point_normal);
				if(msg.what >= 0 && msg.what <= 4){
					// Snaps only when the layout shows another page, so a message that matches the
					// current page leaves it in place.
					if(imgHolder.layout.getCurScreen() != msg.what){
						imgHolder.layout.snapToScreen(msg.what);
					}
					imgHolder.title.setText(result.getList().get(msg.what).getTitle());
					switch (msg.what) {
					case 0:
						imgHolder.point1.setBackgroundResource(R.drawable.news_point_hot);
						break;
					case 1:
						imgHolder.point2.setBackgroundResource(R.drawable.news_point_hot);
						break;
					case 2:
						imgHolder.point3.setBackgroundResource(R.drawable.news_point_hot);
						break;
					case 3:
						imgHolder.point4.setBackgroundResource(R.drawable.news_point_hot);
						
						break;
					case 4:
						imgHolder.point5.setBackgroundResource(R.drawable.news_point_hot);
						
						break;

					default:
						break;
					}
				}
			}
		};
		ChangePic change = new ChangePic(handler);
		imgHolder.layout.setOnViewChangeListener(change.onViewChangeListener);
		// Daemon timer: the first tick runs at once and then one runs every 5000 ms, each
		// advancing the index by one.
		timer = new Timer(true);
		timer.schedule(change, 0, 5000);
	
	}
	/**
	 * Image N and point N, for N from 1 to 5, belong to the same carousel page; layout is the
	 * paging container.
	 */
	public class ChangeImg{
		 public ImageView img1;
		 public ImageView img2;
		 public ImageView img3;
		 public ImageView img4;
		 public ImageView img5;
		 public ScrollLayouts layout;
		 public ImageView point1;
		 public ImageView point2;
		 public ImageView point3;
		 public ImageView point4;
		 public ImageView point5;
		 public TextView title;
	}
	/**
	 * Runs on the timer thread, and from swipes through the listener. pos is only changed while
	 * holding this task's monitor, through the synchronized change method and block.
	 */
	class ChangePic extends TimerTask{
		Handler handler;
		/**
		 * Starts at -1 so that the first tick sends 0. change wraps 5 back to 0, giving
		 * 0,1,2,3,4,0 and so on.
		 */
		int pos = -1;
		ChangePic(Handler handler){
			this.handler = handler;
		}
		ScrollLayouts.OnViewChangeListener onViewChangeListener = new ScrollLayouts.OnViewChangeListener() {
			@Override
			public void OnViewChange(int view) {
				synchronized (ChangePic.this) {
					// Setting pos one below the page lets change() increment it back: a swipe to
					// page 3 sets pos 2 and sends 3, and the next tick sends 4.
					pos = view-1;
					change();
				}
			}
		}; 
		@Override
		public void run() {
			change();
		}
		
		synchronized void change(){
			Message msg = handler.obtainMessage();
			pos++;
			if(pos == 5)pos=0;
			msg.what = pos;
			msg.sendToTarget();
		}
		
	}
	public class ViewHolder {
		public TextView title;
		public TextView content;
		public ImageView pic;
	}
}
