/*
 * Exercises ImageLoader's three sources under Robolectric: an asset and a local file through
 * callbacks, and an HTTP address into an ImageView, served by PortalStub from a temporary folder.
 * Loads finish later, so each step waits with MainTest.waitFor. The checks then walk the memory
 * cache, a view given two addresses in a row and, with the server stopped, the disk cache.
 */
package com.zendavex.common;

import static com.velbenix.app.ui.MainTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.velbenix.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import portal.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	/**
	 * A one-slot array lets the callbacks store the bitmap, since a lambda can only capture
	 * effectively final locals.
	 */
	private final Bitmap[] shown = new Bitmap[1];

	@Test
	public void loadsFromAnAssetAndFromAFile() throws Exception {
		ImageLoader.getInstance().loadImageFromAssetAsyn("dot.png", bm -> shown[0] = bm,
				RuntimeEnvironment.getApplication().getAssets());
		waitFor(() -> shown[0] != null);
		// dot.png is 12 by 7 pixels, so these sizes show the asset itself was decoded.
		assertEquals(12, shown[0].getWidth());
		assertEquals(7, shown[0].getHeight());

		shown[0] = null;
		ImageLoader.getInstance().loadImageFromLocalAsyn("src/test/assets/dot.png", bm -> shown[0] = bm);
		waitFor(() -> shown[0] != null);
		assertEquals(12, shown[0].getWidth());
	}

	@Test
	public void loadsFromTheInternetIntoAViewAndKeepsItOnDisk() throws Exception {
		File image = new File(data.getRoot(), "img.portal.example/dot.png");
		image.getParentFile().mkdirs();
		Files.copy(Paths.get("src/test/assets/dot.png"), image.toPath());
		Files.copy(Paths.get("stubs/data/img.portal.example/red.png"), new File(image.getParentFile(), "red.png").toPath());
		HttpServer server = PortalStub.start(data.getRoot(), 0);
		ImageLoader.getInstance().gc(); // a loader whose disk cache is under this test's external storage
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		ImageLoader.getInstance().loadImageAsyn(view, "http://img.portal.example/dot.png", R.drawable.default_gallery_pic);
		// the placeholder until the image arrives
		assertEquals(R.drawable.default_gallery_pic, shadowOf(view.getDrawable()).getCreatedFromResId());
		waitFor(() -> shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.default_gallery_pic);
		assertEquals(12, view.getDrawable().getIntrinsicWidth());
		// from memory, then, with the server gone and the memory cache dropped, from disk
		ImageLoader.getInstance().loadImageFromInternetAsyn("http://img.portal.example/dot.png", bm -> shown[0] = bm);
		// Checked without waiting, so a memory hit must call back before loadImageFromInternetAsyn
		// returns.
		assertNotNull(shown[0]);
		// a view given another image while its first one loads keeps the one it was given last
		ImageLoader.getInstance().loadImageAsyn(view, "http://img.portal.example/red.png", R.drawable.default_gallery_pic);
		ImageLoader.getInstance().loadImageAsyn(view, "http://img.portal.example/dot.png", R.drawable.default_gallery_pic);
		shown[0] = null;
		waitFor(() -> { // the first one has come
			// Asking for red.png again on each poll ends the wait once that address can be
			// delivered.
			ImageLoader.getInstance().loadImageFromInternetAsyn("http://img.portal.example/red.png", bm -> shown[0] = bm);
			return shown[0] != null;
		});
		// A width of 12 px is dot.png, the address the view was given last, even though red.png
		// has been delivered too.
		assertEquals(12, view.getDrawable().getIntrinsicWidth());
		server.stop(0);
		ImageLoader.getInstance().gc();
		// With the server stopped and the loader renewed by gc(), a non-null bitmap here has to
		// come from the copy on disk.
		assertNotNull(ImageLoader.getInstance().loadImage("http://img.portal.example/dot.png", false));
	}
}
