/*
 * Tests the notices tab through a helper that seeds SharedPreferences, starts MainActivity and
 * waits for the list rows. The stored "read_date" of "112" and the badge count set the starting
 * unread state that the rows' "new" marks and the badge reflect. Other tests follow a row into its
 * detail screen, and from there into the link's WebViewFrame or the map screen. One test appends
 * entries to BackendServer's "push_list" to exercise paging.
 */
package kr.valbevan.market02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The notice list, its next page, a notice's detail, its link and its map. */
public class NoticesTest extends AppTest {

	private ListView list;

	private void startOnNotices(int badge) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.pref, Context.MODE_PRIVATE)
				.edit().putString("read_date", "112").putInt("badge", badge).commit();
		start(new Intent());
		list = (ListView) activity.findViewById(R.id.tab2_listview);
		// More than two children means at least three rows are bound, which the tests that open
		// row 2 need.
		waitFor(() -> list.getChildCount() > 2);
	}

	private String cell(int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	private void openNotice(int position) throws Exception {
		list.performItemClick(list.getChildAt(position), position, position);
		// The detail counts as ready only once its image has loaded, so later text checks see a
		// filled view.
		waitFor(() -> content() instanceof Tab2_Detail
				&& ((ImageView) activity.findViewById(R.id.tab2d_image)).getDrawable() != null);
	}

	@Test
	public void listShowsRowsWithUnreadMarksAndASizedBanner() throws Exception {
		startOnNotices(0);
		assertEquals("12월 정기 휴무 안내", cell(0, R.id.tab2_tv_title_customcell));
		assertEquals("2026-12-14", cell(0, R.id.tab2_tv_date_customcell));
		assertEquals("", cell(0, R.id.tab2_tv_new_customcell));
		assertEquals("new", cell(1, R.id.tab2_tv_new_customcell));
		ImageButton banner = loadedBanner(R.id.tab2_banner);
		int width = content().getView().getWidth();
		assertTrue(width > 0);
		// The banner keeps a 320:56 ratio to the content width, with integer division: a width of
		// 320 gives 56, and 480 gives 84.
		assertEquals(width * 56 / 320, banner.getLayoutParams().height);
	}

	private void dragUp() {
		long now = SystemClock.uptimeMillis();
		// A drag from y 450 to y 20 with rising event times is the gesture the paging test relies
		// on to ask for the next page.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 450, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 10, 20, 0));
	}

	@Test
	public void draggingUpLoadsTheNextPagesThenStoresTheUnreadCount() throws Exception {
		JSONArray notices = server.data.getJSONArray("push_list");
		// Appends ten copies of the first ten notices with idx 90 to 99 and new titles; the server
		// then holds 22 notices, which load as 10, then 20, then 22 rows.
		for (int i = 0; i < 10; i++) {
			notices.put(new JSONObject(notices.getJSONObject(i).toString()).put("idx", String.valueOf(90 + i))
					.put("title", "지난 알림 " + (90 + i)));
		}
		startOnNotices(0);
		assertEquals(10, list.getCount());
		dragUp();
		waitFor(() -> list.getCount() == 20);
		TextView badge = (TextView) activity.findViewById(R.id.tabBadge);
		// The badge is still hidden after the second page; the unread count shows only once the
		// last page has arrived.
		assertFalse(badge.isShown());
		dragUp();
		waitFor(() -> list.getCount() == 22);
		// Scrolls to the end so that the last row is bound as a child; the appended notice with
		// idx 90 must be that last row.
		list.setSelection(21);
		shadowOf(Looper.getMainLooper()).idle();
		View last = list.getChildAt(list.getChildCount() - 1);
		assertEquals("지난 알림 90", ((TextView) last.findViewById(R.id.tab2_tv_title_customcell)).getText().toString());
		// With all 22 rows loaded, the stored unread count is 21.
		assertEquals("21", badge.getText().toString());
		assertTrue(badge.isShown());
		dragUp();
		// A third drag after everything has loaded must add no rows; the sleep and idle give any
		// stray request time to land before the count is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(22, list.getCount());
	}

	@Test
	public void tappingARowMarksItReadAndShowsTheDetail() throws Exception {
		startOnNotices(5);
		openNotice(1);
		// The badge started at 5, and opening the unread row 1 takes it down to 4.
		assertEquals("4", ((TextView) activity.findViewById(R.id.tabBadge)).getText().toString());
		String shown = texts(content().getView());
		for (String s : new String[] {"신상품 입고 소식", "2026-12-13", "신상품 입고 소식 내용입니다.",
				"http://www.shop-portal.example/notice/111", "서울특별시 중구 세종대로 111", "지도보기"}) {
			assertTrue(s, shown.contains(s));
		}
		activity.getSupportFragmentManager().popBackStackImmediate();
		list = (ListView) activity.findViewById(R.id.tab2_listview);
		waitFor(() -> list.getChildCount() > 2);
		// After Back the list is rebuilt, and row 1 no longer carries the "new" mark.
		assertEquals("", cell(1, R.id.tab2_tv_new_customcell));
	}

	@Test
	public void detailLinkOpensTheWebPage() throws Exception {
		startOnNotices(0);
		openNotice(0);
		// Row 0's link opens that notice's own page (idx 112) under a top bar titled with the link
		// label.
		tap(R.id.tab2d_link);
		assertTrue(content() instanceof WebViewFrame);
		assertEquals("http://www.shop-portal.example/notice/112", loadedUrl());
		assertTrue(activity.findViewById(R.id.topBar).isShown());
		assertEquals("관련링크", topBarTitle());
	}

	@Test
	public void detailMapShowsTheNoticesPlace() throws Exception {
		startOnNotices(0);
		openNotice(1);
		tap(R.id.tab2_mapBtn);
		assertTrue(content() instanceof Tab2_Detail_map);
		assertEquals("지도보기", topBarTitle());
		String map = texts(activity.findViewById(R.id.map_frame));
		// The map screen prints its camera and marker positions; both must sit on the notice's
		// coordinates, with the camera at zoom 17.
		assertTrue(map, map.contains("camera lat/lng: (37.5675,126.979) zoom 17.0"));
		assertTrue(map, map.contains("marker lat/lng: (37.5675,126.979)"));
	}

	@Test
	public void emptyLinkAndAddressAreHiddenAndOffRowsAreNotListed() throws Exception {
		startOnNotices(0);
		openNotice(2);
		// Row 2's notice has an empty link and address, so their labels, their values and the map
		// button are all hidden.
		for (int id : new int[] {R.id.tab2d_linkTitle, R.id.tab2d_link, R.id.tab2_addressText, R.id.tab2_address, R.id.tab2_mapBtn}) {
			assertFalse(activity.findViewById(id).isShown());
		}
		assertNotNull(activity.findViewById(R.id.tab2d_title));
		tap(R.id.tabBtn3);
		final ListView community = (ListView) activity.findViewById(R.id.tab3_listview);
		waitFor(() -> community.getCount() > 0);
		// The community tab lists exactly three rows, and the entry switched off in the server
		// data is not among them.
		assertEquals(3, community.getCount());
		assertFalse(texts(community).contains("지난 행사"));
	}
}
