/*
 * Shows one scrolling list whose contents the options menu picks from twelve lists, loading them
 * page by page. Each page is fetched and parsed by Gson on a new thread, then posted to the main
 * thread, where loaded() installs a new adapter for page 1 or appends to the current one. The
 * fields type, page, loading and ended hold the paging state shared by the scroll listener, load
 * and loaded. A tapped row is marked read in DBHelper, its thread text or fetched news detail
 * opens in a dialog, and the list is redrawn.
 */
package com.velbenix.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velbenix.adapter.BBSAdapter;
import com.velbenix.adapter.BBSMyAnswerAdapter;
import com.velbenix.adapter.NewsListAdapter;
import com.velbenix.adapter.PicAdapter;
import com.velbenix.app.db.DBHelper;
import com.velbenix.entity.BBS;
import com.velbenix.entity.News;
import com.velbenix.entity.Picture;
import com.velbenix.entity.Result;
import com.zendavex.api.URLs;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The launcher: one list, filled page by page from the portal with what the options menu chooses.
 */
public class Main extends Activity {

	/** The nine news categories of URLs.parseNewsURL, then the forum, my answers and the albums. */
	private static final String[] LISTS = { "要闻", "军事热点", "时政看台", "社会新闻", "历史沉思",
			"金融动态", "每周评论", "时事专递", "24小时排行", "论坛", "我的回复", "图集" };
	/**
	 * Menu item ids are the indexes of LISTS, so these three pick the forum, my answers and the
	 * albums; ids 0 to 8 all go to the news fetch.
	 */
	private static final int FORUM = 9, MY_ANSWER = 10, PICTURES = 11;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Gson gson = new Gson();
	private ListView listView;
	private NewsListAdapter newsAdapter;
	private int type, page;
	/**
	 * loading blocks a second fetch while one is running; ended is set by an empty page and stops
	 * paging until show() clears it.
	 */
	private boolean loading, ended;

	private final AdapterView.OnItemClickListener itemClick = (parent, view, position, id) -> {
		// A carousel slide passes no parent and its news id as the id.
		Object item = parent == null ? null : parent.getItemAtPosition(position);
		DBHelper db = new DBHelper(this);
		if (item instanceof BBS) {
			BBS bbs = (BBS) item;
			db.setRead(bbs.getFid(), bbs.getId(), "0");
			showDialog(bbs.getSubject(), bbs.getMessage());
		} else if (item == null || item instanceof News) {
			// A slide carries its news id in the row id, so a tapped slide for news 203 arrives
			// with id 203 and is stored as ("0", "0", "203").
			String newsId = item == null ? String.valueOf(id) : ((News) item).getId();
			db.setRead("0", "0", newsId);
			showNews(newsId);
		}
		// The redraw comes after the insert, so rows are drawn with the new read state.
		db.close();
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		setContentView(listView);
		listView.setOnItemClickListener(itemClick);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// the last row shows: the next page
				if (total > 0 && first + visible >= total && !loading && !ended) {
					// Asks for the page after the last one applied: with page 1 shown, reaching
					// the last row loads page 2. total > 0 keeps an empty list from paging.
					load(page + 1);
				}
			}
		});
		show(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (newsAdapter != null) {
			newsAdapter.clear(); // stops the carousel's timer
		}
	}

	public AdapterView.OnItemClickListener getListViewOnItemClickLister() {
		return itemClick;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < LISTS.length; i++) {
			menu.add(Menu.NONE, i, i, LISTS[i]);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		show(item.getItemId());
		return true;
	}

	private void show(int type) {
		this.type = type;
		ended = false;
		load(1);
	}

	/** Loads a page of the chosen list on a thread of its own and hands it to loaded(). */
	private void load(int page) {
		// The type is copied before the thread starts and compared again on the main thread, so a
		// page fetched for a list the user has since left is dropped. A forum page that arrives
		// after the albums were chosen never reaches loaded().
		int type = this.type;
		loading = true;
		new Thread(() -> {
			List<?> list = fetch(type, page);
			handler.post(() -> {
				if (type == this.type) {
					loaded(page, list);
				}
			});
		}).start();
	}

	private List<?> fetch(int type, int page) {
		try {
			if (type == FORUM) {
				return list(URLs.BBS + "?page=" + page, BBS.class).getList();
			} else if (type == MY_ANSWER) {
				return list(URLs.MY_ANSWER + "?page=" + page, BBS.class).getList();
			} else if (type == PICTURES) {
				return list(URLs.parsePicURL(page), Picture.class).getList();
			}
			List<News> news = list(URLs.parseNewsURL(type, page), News.class).getList();
			// Page 1 of a news list gets an extra first item with the id "change_pic" whose result
			// holds the focus list, so two news items become three rows with the carousel at
			// position 0.
			if (page == 1) {
				News carousel = new News();
				carousel.setId("change_pic");
				carousel.result = list(URLs.NEWS_PIC, News.class);
				news.add(0, carousel);
			}
			return news;
		} catch (Exception e) {
			// no such page, or no answer: an empty page ends the list
			return new ArrayList<>();
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void loaded(int page, List list) {
		loading = false;
		this.page = page;
		// An empty page after the first stops paging and leaves the list as it is; an empty first
		// page still installs an empty adapter.
		ended = list.isEmpty();
		if (ended && page > 1) {
			return;
		}
		// From page 2 on, this is the adapter that page 1 of the same type installed, because
		// pages of other types are dropped in load(); the casts below rely on that.
		BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
		if (type == FORUM) {
			if (page == 1) adapter = new BBSAdapter(this, list); else ((BBSAdapter) adapter).addItems(list);
		} else if (type == MY_ANSWER) {
			if (page == 1) adapter = new BBSMyAnswerAdapter(this, list); else ((BBSMyAnswerAdapter) adapter).addItems(list);
		} else if (type == PICTURES) {
			if (page == 1) adapter = new PicAdapter(this, list); else ((PicAdapter) adapter).addItems(list);
		} else {
			if (page == 1) {
				// One news adapter serves all nine categories for the activity's life; clear()
				// empties it before a new first page is added.
				if (newsAdapter == null) {
					newsAdapter = new NewsListAdapter(this, new ArrayList<News>());
				} else {
					newsAdapter.clear();
				}
				adapter = newsAdapter;
			}
			newsAdapter.addItems(list);
		}
		if (page == 1) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/** Shows a news item's detail, {"title":...,"content":...}. */
	private void showNews(String newsId) {
		new Thread(() -> {
			try {
				// The detail is read as a plain map; String.valueOf turns a missing title or
				// content into the text "null".
				Map<?, ?> detail = gson.fromJson(get(URLs.parseNewsDetailURL(newsId)), Map.class);
				handler.post(() -> showDialog(String.valueOf(detail.get("title")), String.valueOf(detail.get("content"))));
			} catch (Exception e) {
				// no detail to show
			}
		}).start();
	}

	private void showDialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).show();
	}

	private <T> Result<T> list(String url, Class<T> type) throws Exception {
		return gson.fromJson(get(url), TypeToken.getParameterized(Result.class, type).getType());
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// With the start-of-input delimiter next() returns the whole body as one token. An
			// empty body makes next() throw, which fetch turns into an empty page and showNews
			// into no dialog.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}
}
