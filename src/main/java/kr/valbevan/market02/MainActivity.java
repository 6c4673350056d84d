/*
 * Hosts the app's three tabs in R.id.contentLayout, swapping fragments when a tab is tapped, and
 * offers public setters that adjust the shared top bar, its call button and the badge. The
 * launching intent picks the first tab: a "tabpage" extra of "3" or "5" opens community or
 * settings, and anything else opens notices. A "notiIdx" extra from a push notification forces the
 * notices tab and leaves the idx in the static notiIdx.
 */
package kr.valbevan.market02;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

/**
 * The app's start: a top bar, the content area that the tabs' fragments fill, and the tab bar
 * (notices, community, settings) with the unread badge on the notices tab.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	public static final String AppID = "market02"; // 서버에 등록된 앱 id
	public static final String SENDER_ID = "market02"; // GCM sender id
	public static final String pref = "market02"; // read_date, badge 를 저장하는 SharedPreferences
	public static final String callnumber = "callnumber";
	/**
	 * Static, so it outlives this activity instance; this class only ever overwrites it and never
	 * clears it.
	 */
	public static String notiIdx = ""; // 알림으로 열린 글의 idx

	View topBar;
	TextView topBarTitle;
	Button callBtn;
	TextView badge;
	String callNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		topBar = findViewById(R.id.topBar);
		topBarTitle = (TextView) findViewById(R.id.topBarTitle);
		callBtn = (Button) findViewById(R.id.topBarCallBtn);
		badge = (TextView) findViewById(R.id.tabBadge);
		callBtn.setOnClickListener(this);
		findViewById(R.id.tabBtn2).setOnClickListener(this);
		findViewById(R.id.tabBtn3).setOnClickListener(this);
		findViewById(R.id.tabBtn5).setOnClickListener(this);

		Intent intent = getIntent();
		String tabpage = intent.getStringExtra("tabpage");
		if (intent.hasExtra("notiIdx")) {
			notiIdx = intent.getStringExtra("notiIdx");
			getSharedPreferences("jelly", Context.MODE_PRIVATE).edit().putBoolean("noti", true).commit();
			// A notification launch overrides any tabpage extra, so the notice is always reached
			// from the notices tab.
			tabpage = "2";
		}
		if ("3".equals(tabpage)) {
			showTab(new Tab3Fragment());
		} else if ("5".equals(tabpage)) {
			showTab(new Tab5Fragment());
		} else {
			showTab(new Tab2Fragment());
		}
		// Adding 0 only refreshes the badge from the stored count; for example, a count of 4 left
		// by pushes shows "4".
		setBadgeNum(0);
	}

	private void showTab(Fragment fragment) {
		// The replace is not added to the back stack, so switching tabs leaves nothing for Back to
		// return to.
		getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBarCallBtn:
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callNum)));
			break;
		case R.id.tabBtn2:
			showTab(new Tab2Fragment());
			break;
		case R.id.tabBtn3:
			showTab(new Tab3Fragment());
			break;
		case R.id.tabBtn5:
			showTab(new Tab5Fragment());
			break;
		}
	}

	// 0: 탑바 숨김, 1: 제목과 함께 표시
	public void setTopBar(int i, String title) {
		// Any nonzero i shows the bar, not just 1; the title is set even when the bar is hidden.
		topBar.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
		topBarTitle.setText(title);
	}

	// 0: 전화 버튼 숨김, 1: 표시 (누르면 number 로 전화걸기)
	public void setCallBtn(int yandno, String number) {
		callNum = number;
		callBtn.setVisibility(yandno == 0 ? View.GONE : View.VISIBLE);
	}

	public void setBadgeNum(int add) {
		SharedPreferences prefs = getSharedPreferences(pref, Context.MODE_PRIVATE);
		// Clamped at zero: a stored 1 with add -3 gives max(0, -2) = 0, which is stored and also
		// hides the badge.
		int num = Math.max(0, prefs.getInt("badge", 0) + add);
		prefs.edit().putInt("badge", num).commit();
		badge.setText(String.valueOf(num));
		badge.setVisibility(num == 0 ? View.GONE : View.VISIBLE);
	}

	public void registerOnGCM() {
		// register returns nothing; the registration id arrives later through the GCM library's
		// callbacks.
		GCMRegistrar.register(this, SENDER_ID);
	}
}
