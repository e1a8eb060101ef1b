/*
 * Checks two adapters under Robolectric on rows that Gson builds from JSON arrays: BBSAdapter
 * hiding its reply line, and PicAdapter packing pictures three to a row as a later page fills the
 * last row's gaps.
 */
package com.velbenix.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velbenix.app.R;
import com.velbenix.entity.BBS;
import com.velbenix.entity.Picture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	private static <T> List<T> list(String json, Class<T> type) {
		return new Gson().fromJson(json, TypeToken.getParameterized(List.class, type).getType());
	}

	@Test
	public void setShowReplyFalseHidesTheReplyLine() {
		BBSAdapter adapter = new BBSAdapter(RuntimeEnvironment.getApplication(),
				list("[{\"fid\":\"1\",\"id\":\"2\",\"replies\":\"3\",\"views\":\"4\"}]", BBS.class));
		adapter.setShowReply(false);
		// INVISIBLE rather than GONE is expected, so the hidden reply line still keeps its space
		// in the row.
		assertEquals(View.INVISIBLE, adapter.getView(0, null, null).findViewById(R.id.bbs_reply).getVisibility());
	}

	@Test
	public void aNextPageFillsTheLastRowsGapsWithWhatItHas() {
		PicAdapter adapter = new PicAdapter(RuntimeEnvironment.getApplication(),
				list("[{\"title\":\"1\"},{\"title\":\"2\"}]", Picture.class));
		// Pictures 1 and 2 make one row with a gap; picture 3 fills that gap and 4 starts a second
		// row, which leaves two rows with the second one's other slots empty.
		adapter.addItems(list("[{\"title\":\"3\"},{\"title\":\"4\"}]", Picture.class));
		assertEquals(2, adapter.getCount());
		assertEquals("3", adapter.getItem(0).pic3.getTitle());
		assertEquals("4", adapter.getItem(1).pic1.getTitle());
		assertNull(adapter.getItem(1).pic2);
		// a row of one given a page of one picture keeps its third gap
		adapter = new PicAdapter(RuntimeEnvironment.getApplication(), list("[{\"title\":\"1\"}]", Picture.class));
		adapter.addItems(list("[{\"title\":\"2\"}]", Picture.class));
		assertEquals(1, adapter.getCount());
		assertEquals("2", adapter.getItem(0).pic2.getTitle());
		assertNull(adapter.getItem(0).pic3);
	}
}
