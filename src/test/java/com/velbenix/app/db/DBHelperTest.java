/*
 * Checks that read marks key on all three columns: marking thread 5 of forum 2 leaves news 5 and
 * thread 5 of forum 3 unread, and each mark reads back once it is set.
 */
package com.velbenix.app.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	@Test
	public void aThreadAndANewsItemWithTheSameIdAreReadApart() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.setRead("2", "5", "0");
		assertTrue(db.hasRead("2", "5", "0"));
		assertFalse(db.hasRead("0", "0", "5"));
		assertFalse(db.hasRead("3", "5", "0"));
		db.setRead("0", "0", "5");
		assertTrue(db.hasRead("0", "0", "5"));
		db.close();
	}
}
