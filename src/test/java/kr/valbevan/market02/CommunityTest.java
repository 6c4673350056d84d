/*
 * Drives the banners of the notices and community tabs and the community list. Each test edits
 * BackendServer's data before it starts the activity. Removing entries from the "benerlist" array
 * decides which banner a tab loads, so a test can reach either the in-app page or the outside
 * browser. Removing the whole list checks the failure path.
 */
package kr.valbevan.market02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

/** The banners of Tab2 and Tab3, and the community rows. */
public class CommunityTest extends AppTest {

	private void tapBanner(int id) throws Exception {
		// Waits for the banner's picture, so the tap comes only after the banner's data has
		// loaded.
		loadedBanner(id);
		tap(id);
	}

	@Test
	public void bannerTapOpensInAppPageOrBrowser() throws Exception {
		org.json.JSONArray banners = server.data.getJSONArray("benerlist");
		// Takes out the second banner and keeps it, so the remaining first entry is the one that
		// opens inside the app.
		org.json.JSONObject outApp = (org.json.JSONObject) banners.remove(1);
		start(new Intent());
		tapBanner(R.id.tab2_banner);
		assertTrue(content() instanceof WebViewFrame);
		assertEquals("연말 이벤트", topBarTitle());
		assertTrue(activity.findViewById(R.id.topBarCallBtn).isShown());

		// The kept out-of-app banner becomes the only entry before the community tab is opened and
		// loads its banner.
		banners.remove(0);
		banners.put(outApp);
		tap(R.id.tabBtn3);
		tapBanner(R.id.tab3_banner);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The browser URL must carry the app id, any device name (matched by .*), the device type
		// and a gourl value; dots and the question mark are escaped for the regex.
		assertTrue(browser.getDataString().matches("http://www\\.shop-portal\\.example/sale\\?no=2"
				+ "&appid=market02&devicename=.*&devicetype=android&gourl=sale"));
	}

	@Test
	public void failedBannerListLeavesBothBannersEmptyAndTheirTapsDoNothing() throws Exception {
		server.data.remove("benerlist");
		start(new Intent());
		for (int id : new int[] {R.id.tab2_banner, R.id.tab3_banner}) {
			if (id == R.id.tab3_banner) tap(R.id.tabBtn3);
			final ImageButton banner = (ImageButton) activity.findViewById(id);
			// A positive height shows that the banner was laid out even though no picture will
			// ever load, so waiting for a drawable here would time out.
			waitFor(() -> banner.getLayoutParams().height > 0);
			tap(id);
			// The tap starts no activity and opens no WebViewFrame, so it does nothing.
			assertNull(shadowOf(activity).getNextStartedActivity());
			assertFalse(content() instanceof WebViewFrame);
		}
	}

	@Test
	public void communityRowsOpenByTheirViewtype() throws Exception {
		start(new Intent().putExtra("tabpage", "3"));
		final ListView list = (ListView) activity.findViewById(R.id.tab3_listview);
		waitFor(() -> list.getChildCount() == 3
				&& ((ImageView) list.getChildAt(2).findViewById(R.id.tab3_iv_customcell)).getDrawable() != null);
		assertEquals("자유게시판\n블로그\n상품 후기\n", texts(list));

		// Each row's viewtype decides the result: row 0 opens a WebViewFrame with a titled top
		// bar, row 1 starts an outside activity, and row 2 opens a WebViewFrame without the top
		// bar.
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(content() instanceof WebViewFrame);
		assertTrue(activity.findViewById(R.id.topBar).isShown());
		assertEquals("자유게시판", topBarTitle());
		assertEquals("http://www.shop-portal.example/board", loadedUrl());

		// Back recreates the community fragment's views, so the old ListView reference is stale
		// and a new one is looked up.
		activity.getSupportFragmentManager().popBackStackImmediate();
		final ListView again = (ListView) activity.findViewById(R.id.tab3_listview);
		waitFor(() -> again.getChildCount() == 3);
		again.performItemClick(again.getChildAt(1), 1, 1);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertNotNull(browser);
		assertEquals("http://blog.shop-portal.example/", browser.getDataString());

		again.performItemClick(again.getChildAt(2), 2, 2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(content() instanceof WebViewFrame);
		assertFalse(activity.findViewById(R.id.topBar).isShown());
	}
}
