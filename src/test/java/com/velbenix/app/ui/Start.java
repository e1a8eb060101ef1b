/*
 * Waits until the list has laid out more than one row, then keeps advancing the main looper so
 * delayed image loads can land before each on-screen row's text is printed and the whole window is
 * drawn into a bitmap. The NATIVE graphics mode is what lets that drawing produce real pixels
 * under Robolectric.
 */
package com.velbenix.app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import portal.PortalStub;

/**
 * The start command (see README), not a test: serves stubs/data through the portal stand-in, starts
 * Main under Robolectric against it, prints the rows that its list shows and saves the screen as
 * target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		HttpServer server = PortalStub.start(new File("stubs/data"), 0);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView list = (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		// More than one child means rows past the first are on screen.
		MainTest.waitFor(() -> list.getChildCount() > 1);
		for (int i = 0; i < 40; i++) { // the rows' images, which ImageLoader retries every 5 s
			// idleFor moves the looper's clock 200 ms and runs what falls due, so 40 rounds cover
			// 8 s of delayed posts, while the real sleep gives loader threads time to finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(50);
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println(texts(list.getChildAt(i)));
		}
		View screen = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		server.stop(0);
	}

	/**
	 * A TextView gives its text, any other group joins its children's texts depth first with " |
	 * ", and other views give "". Empty texts add no separator, so children "A", "" and "B" give
	 * "A | B".
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = texts(((ViewGroup) view).getChildAt(i));
			texts.append(texts.length() > 0 && !text.isEmpty() ? " | " : "").append(text);
		}
		return texts.toString();
	}
}
