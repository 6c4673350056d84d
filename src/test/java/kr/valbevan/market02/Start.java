/*
 * Not a check but a runnable launch that uses NATIVE graphics mode so that drawing produces real
 * pixels. It starts MainActivity on the tab named by the tabpage system property and waits until
 * the whole window has loaded. It then prints the visible texts and saves a PNG of the decor view.
 */
package kr.valbevan.market02;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (see README): runs MainActivity against the server stand-in, waits for the
 * first screen to load, prints its texts and writes target/screenshot.png. -Dtabpage=3 or 5
 * opens another tab, as goback would.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent();
		if (System.getProperty("tabpage") != null) intent.putExtra("tabpage", System.getProperty("tabpage"));
		start(intent);
		final View root = activity.getWindow().getDecorView();
		waitFor(() -> loaded(root));
		// The pause and second wait catch views that appear after the first check passed, such as
		// new rows whose images still have to load.
		Thread.sleep(500);
		waitFor(() -> loaded(root));
		System.out.println(texts(root));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream does not create directories, so target must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertNotNull(bitmap);
		System.out.println("screenshot: target/screenshot.png");
	}

	/** True once every image view on screen has its picture and every list its rows. */
	private static boolean loaded(View view) {
		// Views that are not on screen are skipped, so hidden images cannot block the wait.
		if (!view.isShown()) return true;
		if (view instanceof ImageView) return ((ImageView) view).getDrawable() != null;
		// An empty visible list means its rows have not arrived yet.
		if (view instanceof ListView && ((ListView) view).getChildCount() == 0) return false;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (!loaded(((ViewGroup) view).getChildAt(i))) return false;
			}
		}
		return true;
	}
}
