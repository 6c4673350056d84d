/*
 * Checks a plain launch with no extras: the notices tab shows, a badge count stored before launch
 * appears, the three tab labels are on screen, and the notice list fills from BackendServer.
 */
package kr.valbevan.market02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	@Test
	public void startsOnTheNoticeTabWithTheStoredBadge() throws Exception {
		// Written before start so that onCreate's setBadgeNum(0) reads 4.
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.pref, Context.MODE_PRIVATE)
				.edit().putInt("badge", 4).commit();
		start(new Intent());
		assertTrue(content() instanceof Tab2Fragment);
		TextView badge = (TextView) activity.findViewById(R.id.tabBadge);
		assertTrue(badge.isShown());
		assertEquals("4", badge.getText().toString());
		String bar = texts(activity.findViewById(R.id.tabBtn3).getRootView());
		assertTrue(bar, bar.contains("알림") && bar.contains("커뮤니티") && bar.contains("설정"));
		final ListView list = (ListView) activity.findViewById(R.id.tab2_listview);
		waitFor(() -> list.getChildCount() > 0);
		assertTrue(texts(list).contains("12월 정기 휴무 안내"));
	}
}
