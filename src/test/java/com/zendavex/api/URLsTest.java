/*
 * Checks the addresses URLs builds: each of the nine news types maps to its own category page, an
 * unknown type falls back to the first category, and the detail, picture-page and forum addresses
 * follow their patterns.
 */
package com.zendavex.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class URLsTest {

	@Test
	public void buildsTheNewsPictureAndDetailAddresses() {
		String[] categories = { "yaowen", "junshi", "shizheng", "shehui", "lishi", "jinrong", "pinglun",
				"shishi", "24paihang" };
		for (int type = 0; type < categories.length; type++) {
			assertEquals("http://api.wap.portal.example/json/" + categories[type] + "_page2.json",
					URLs.parseNewsURL(type, 2));
		}
		assertEquals("http://api.wap.portal.example/json/yaowen_page1.json", URLs.parseNewsURL(99, 1));
		assertEquals("http://api.wap.portal.example/json/content/info7.json", URLs.parseNewsDetailURL("7"));
		assertEquals("http://api.wap.portal.example/json/tuji_page3.json", URLs.parsePicURL(3));
		assertEquals("http://bbs.forum.example/thread_json.php", URLs.BBS);
	}
}
