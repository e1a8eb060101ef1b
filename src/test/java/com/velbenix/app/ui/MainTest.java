/*
 * Drives Main end to end under Robolectric against a local HTTP server that PortalStub serves from
 * a temporary folder; startPortal writes every reply file before a test starts the activity.
 * Fetches finish on other threads, so waitFor polls while idling the main looper, which runs the
 * results Main posts. Rows are read by building them from the adapter and dialogs through
 * Robolectric's shadows, covering paging, read greying, the carousel and its timer, picture rows,
 * the stored text size and a short focus list.
 */
package com.velbenix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velbenix.adapter.PicAdapter;
import com.velbenix.app.R;
import com.zendavex.widget.ScrollLayouts;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import portal.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	private HttpServer server;
	private Main main;
	private ListView list;

	@Before
	public void startPortal() throws Exception {
		server = PortalStub.start(data.getRoot(), 0);
		String news = "{'id':'#','title':'新闻#','senddate':'1699963200000','img':'http://img.portal.example/#.png'}";
		// Five focus slides, 201 to 205; the carousel tests check the first three, and the toast
		// test overwrites this file with a single slide.
		write("api.wap.portal.example/json/focus.json", list(news, 201, 202, 203, 204, 205));
		write("api.wap.portal.example/json/yaowen_page1.json", list(news, 101, 102));
		// Page 2 holds only news 103 and no page 3 is written, which is why the news tests wait
		// for four rows: the carousel, 101, 102 and 103.
		write("api.wap.portal.example/json/yaowen_page2.json", list(news, 103));
		write("api.wap.portal.example/json/content/info102.json", "{'title':'新闻102','content':'正文102'}");
		write("api.wap.portal.example/json/content/info203.json", "{'title':'新闻203','content':'正文203'}");
		String bbs = "{'fid':'2','id':'#','subject':'帖子#','author':'作者','replies':'12','views':'340',"
				+ "'dateline':'2000-01-02 03:04:05','message':'内容#'}";
		// The forum and answer files keep "?page=1" in their names, matching the query Main
		// appends to those addresses.
		write("bbs.forum.example/thread_json.php?page=1", list(bbs, 1));
		write("bbs.forum.example/myreply_json.php?page=1", list(bbs, 7));
		String pic = "{'title':'图#','img':'http://img.portal.example/p#.png'}";
		write("api.wap.portal.example/json/tuji_page1.json", list(pic, 1, 2, 3, 4));
		write("api.wap.portal.example/json/tuji_page2.json", list(pic, 5, 6, 7));
	}

	/** A list reply of the item, its # standing for each id. */
	private static String list(String item, int... ids) {
		StringBuilder json = new StringBuilder();
		for (int id : ids) {
			// Commas go only between items: list(item, 1, 2) gives {'list':[a,b]}, where a and b
			// are the template with # replaced by 1 and by 2.
			json.append(json.length() > 0 ? "," : "").append(item.replace("#", String.valueOf(id)));
		}
		return "{'list':[" + json + "]}";
	}

	@After
	public void stopPortal() {
		server.stop(0);
	}

	private void write(String path, String content) throws Exception {
		File file = new File(data.getRoot(), path);
		file.getParentFile().mkdirs();
		// Single quotes become double ones so the templates turn into JSON, written as UTF-8 to
		// keep the Chinese text intact.
		Files.write(file.toPath(), content.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
	}

	private void start() {
		main = Robolectric.buildActivity(Main.class).setup().get();
		// Main's content view is the ListView itself, so it is the only child of the content
		// frame.
		list = (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds 50 ms apart, about ten seconds; each round idles the main looper so
		// posts from fetch threads run, and the final assertTrue fails the test if the condition
		// never held.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	private TextView text(int position, int id) {
		// Builds a fresh row from the adapter each time, so it reflects current data and read
		// marks even for rows the list has not laid out.
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
	}

	private String dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getTitle() + "/" + shadowOf(dialog).getMessage();
	}

	@Test
	public void opensOnNewsWithCarouselAndLoadsTheNextPage() throws Exception {
		start();
		// carousel, two rows of page 1, then page 2 once the last row shows
		waitFor(() -> list.getCount() == 4);
		assertEquals("新闻201", text(0, R.id.news_pic_title).getText().toString());
		assertEquals("新闻101", text(1, R.id.news_title).getText().toString());
		assertEquals("更新时间：11月14日", text(1, R.id.news_content_eg).getText().toString());
		assertEquals("新闻103", text(3, R.id.news_title).getText().toString());
	}

	@Test
	public void tappingANewsRowShowsItsDetailAndGreysIt() throws Exception {
		start();
		waitFor(() -> list.getCount() == 4);
		assertEquals(0xff000000, text(2, R.id.news_title).getCurrentTextColor());
		// Position 2 is news 102, since the carousel takes position 0 and news 101 position 1.
		list.performItemClick(null, 2, 0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("新闻102/正文102", dialog());
		// The tapped row turns grey while row 1 stays black, so only news 102 was marked read.
		assertEquals(0xff939393, text(2, R.id.news_title).getCurrentTextColor());
		assertEquals(0xff000000, text(1, R.id.news_title).getCurrentTextColor());
	}

	@Test
	public void tappingASlideShowsItsNews() throws Exception {
		start();
		waitFor(() -> list.getCount() == 4);
		// The third slide is focus item 203, whose detail file startPortal wrote.
		list.getAdapter().getView(0, null, list).findViewById(R.id.news_pic_show3).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("新闻203/正文203", dialog());
	}

	@Test
	public void forumRowsShowRepliesAndATappedOneTurnsGrey() throws Exception {
		start();
		shadowOf(main).clickMenuItem(9);
		waitFor(() -> list.getCount() == 1 && list.getAdapter().getItem(0) instanceof com.velbenix.entity.BBS);
		assertEquals("回复/浏览:  12/340", text(0, R.id.bbs_reply).getText().toString());
		// A dateline this many years old is shown as its date alone.
		assertEquals("2000-01-02", text(0, R.id.bbs_time).getText().toString());
		// A forum tap builds the dialog from the row's own fields, so no wait is needed before
		// reading it.
		list.performItemClick(null, 0, 0);
		assertEquals("帖子1/内容1", dialog());
		assertEquals(0xff939393, text(0, R.id.bbs_title).getCurrentTextColor());
	}

	@Test
	public void myAnswersShowTheirMessage() throws Exception {
		start();
		shadowOf(main).clickMenuItem(10);
		waitFor(() -> list.getCount() == 1 && list.getAdapter().getItem(0) instanceof com.velbenix.entity.BBS);
		assertEquals("内容7", text(0, R.id.bbs_my_answer).getText().toString());
	}

	@Test
	public void picturesGoThreeToARowAndTheNextPageFillsTheLastRow() throws Exception {
		start();
		shadowOf(main).clickMenuItem(11);
		// 4 pictures: rows [1 2 3] [4]; page 2 fills [4 5 6] and adds [7]
		waitFor(() -> list.getAdapter() instanceof PicAdapter && list.getCount() == 3);
		// Page 2 filled row 1 to pictures 4, 5 and 6, so its third cell is picture 6.
		assertEquals("图6", text(1, R.id.tv3).getText().toString());
		// The added row holds only picture 7, so its second cell is hidden.
		assertEquals(View.GONE, text(2, R.id.tv2).getVisibility());
		// The second image of row 1 is picture 5, and tapping it opens its dialog at once.
		list.getAdapter().getView(1, null, list).findViewById(R.id.img2).performClick();
		assertEquals("图5", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void theCarouselMovesEveryFiveSecondsAndOnASwipe() throws Exception {
		start();
		waitFor(() -> list.getCount() == 4);
		View carousel = list.getAdapter().getView(0, null, list);
		TextView title = carousel.findViewById(R.id.news_pic_title);
		ScrollLayouts slides = carousel.findViewById(R.id.news_pic_show);
		assertEquals("新闻201", title.getText().toString());
		// The timer first marks slide 1's dot, then moves to slide 2; waitFor's ten seconds or so
		// cover one five-second tick.
		waitFor(() -> dot(carousel, R.id.news_pic_img1) == R.drawable.news_point_hot);
		waitFor(() -> title.getText().toString().equals("新闻202"));
		assertEquals(1, slides.getCurScreen());
		assertEquals(R.drawable.news_point_hot, dot(carousel, R.id.news_pic_img2));
		assertEquals(R.drawable.news_point_normal, dot(carousel, R.id.news_pic_img1));
		// a swipe to the left shows the next slide at once
		slides.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 50, 0));
		// The move of 50 px is past the touch slop, so ScrollLayouts takes the gesture; the 100 px
		// from down to up then makes snapToScreen go from screen 1 to 2.
		slides.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 50, 0));
		slides.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 50, 0));
		// The screen changes during the up event itself; the title and dot follow it, so they are
		// awaited.
		assertEquals(2, slides.getCurScreen());
		waitFor(() -> title.getText().toString().equals("新闻203"));
		assertEquals(R.drawable.news_point_hot, dot(carousel, R.id.news_pic_img3));
	}

	@Test
	public void aRefreshedListShowsTheNewSlidesAndStopsTheOldCarousel() throws Exception {
		start();
		waitFor(() -> list.getCount() == 4);
		TextView oldTitle = list.getAdapter().getView(0, null, list).findViewById(R.id.news_pic_title);
		// The refreshed focus list has the ids 301 to 305.
		write("api.wap.portal.example/json/focus.json", list("{'id':'#','title':'新闻#'}", 301, 302, 303, 304, 305));
		shadowOf(main).clickMenuItem(0);
		waitFor(() -> text(0, R.id.news_pic_title).getText().toString().equals("新闻301"));
		shadowOf(Looper.getMainLooper()).idle();
		String shown = oldTitle.getText().toString();
		Thread.sleep(5500); // longer than a tick
		shadowOf(Looper.getMainLooper()).idle();
		// The old carousel's title has not moved after more than a tick, so its timer no longer
		// runs.
		assertEquals(shown, oldTitle.getText().toString());
	}

	private static int dot(View carousel, int id) {
		// getCreatedFromResId names the drawable resource a dot's background came from, hot or
		// normal.
		return shadowOf(carousel.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void aStoredTextSizeGrowsTheRowsText() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("textSize", "4").commit();
		start();
		waitFor(() -> list.getCount() == 4);
		// at twice the density the layout's 16sp is 32px, and the setting is added to it
		assertEquals(32 + 4, text(1, R.id.news_title).getTextSize(), 0.01);
	}

	@Test
	public void aCarouselOfFewerThanFiveShowsTheToast() throws Exception {
		// A single slide, where the other tests give five.
		write("api.wap.portal.example/json/focus.json", "{'list':[{'id':'201'}]}");
		start();
		waitFor(() -> list.getCount() == 4);
		assertEquals("得到数据不完整，不能轮播图片", ShadowToast.getTextOfLatestToast());
	}
}
