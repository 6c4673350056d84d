/*
 * Covers the settings tab, reached with a "tabpage" extra of "5". It checks the contact block
 * filled from BackendServer's "map_list", the call, mail and SMS buttons, the push checkbox tied
 * to GCMRegistrar, the help page and the share buttons. Each action is judged by the intent it
 * starts, read from the activity's shadow, where a tap that starts nothing leaves null. Tests that
 * change a value edit the server data before startOnSettings, so the first load already sees the
 * change.
 */
package kr.valbevan.market02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Contact, push on/off, the help page and sharing, on the settings tab. */
public class SettingsTest extends AppTest {

	private void startOnSettings() throws Exception {
		start(new Intent().putExtra("tabpage", "5"));
		final TextView company = (TextView) activity.findViewById(R.id.tab4_tv_compuny);
		// Text appearing in the company name view marks the contact data as loaded.
		waitFor(() -> company.getText().length() > 0);
	}

	private Intent tapAndGetStarted(int id) {
		tap(id);
		// getNextStartedActivity removes the intent it returns, so each call sees only what the
		// latest tap started, or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void contactShowsTheCompanyAndStartsCallMailAndSms() throws Exception {
		startOnSettings();
		String shown = texts(content().getView());
		// The expected text is the company name, the address and phone lines with their leading
		// spaces, and then the three button labels, one per line.
		assertTrue(shown, shown.contains("발베반 마켓\n 주소: 서울특별시 중구 세종대로 110\n 전화: 0212345678\n전화\n메일\n문자\n"));
		Intent call = tapAndGetStarted(R.id.tab4_button_call);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:0212345678", call.getDataString());
		Intent mail = tapAndGetStarted(R.id.tab4_button_mail);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:help@shop-portal.example", mail.getDataString());
		Intent sms = tapAndGetStarted(R.id.tab4_button_sms);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("smsto:01012345678", sms.getDataString());
	}

	@Test
	public void emptyValuesHideTheSmsButtonAndSendNoKakaoMessage() throws Exception {
		// Blanks the mobile number and the width in the first map_list entry.
		server.data.getJSONArray("map_list").getJSONObject(0).put("mobilenumber", "").put("width", "");
		startOnSettings();
		// A missing mobile number hides only the SMS button; the call button stays.
		assertFalse(activity.findViewById(R.id.tab4_button_sms).isShown());
		assertTrue(activity.findViewById(R.id.tab4_button_call).isShown());
		// With the width empty, tapping imageButton2 starts no activity.
		assertEquals(null, tapAndGetStarted(R.id.imageButton2));
	}

	@Test
	public void pushCheckboxRegistersAndUnregistersAndLocksFor3Seconds() throws Exception {
		// Registers before launch, so the box starts checked.
		GCMRegistrar.register(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.SENDER_ID);
		startOnSettings();
		CheckBox box = (CheckBox) activity.findViewById(R.id.tab5_checkbox);
		assertTrue(box.isChecked());
		tap(R.id.tab5_checkbox);
		// Unchecking unregisters at once and leaves an empty registration id.
		assertEquals("", GCMRegistrar.getRegistrationId(activity));
		assertFalse(box.isClickable());
		// The box stays unclickable through 2900 ms and becomes clickable again at 3000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertFalse(box.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(box.isClickable());
		tap(R.id.tab5_checkbox);
		// Checking the box again registers once more and locks the box again.
		assertTrue(GCMRegistrar.getRegistrationId(activity).startsWith(MainActivity.SENDER_ID));
		assertFalse(box.isClickable());
	}

	@Test
	public void helpButtonOpensTheHelpPageWithoutTopBar() throws Exception {
		startOnSettings();
		tap(R.id.tab5_btn_newAndAS);
		assertTrue(content() instanceof WebViewFrame);
		assertEquals("http://www.shop-portal.example/help/default.asp?appid=market02", loadedUrl());
		// The help page opens with the top bar hidden.
		assertFalse(activity.findViewById(R.id.topBar).isShown());
	}

	/**
	 * Builds a ResolveInfo with only a package and an activity name, which is enough for the
	 * package manager to return it as a share target.
	 */
	private static ResolveInfo shareActivity(String pkg, String name) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = name;
		info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		return info;
	}

	@Test
	public void sharesBySmsFacebookAndKakaoTalk() throws Exception {
		startOnSettings();
		Intent sms = tapAndGetStarted(R.id.button1);
		// The SMS share has no recipient, and its body ends with the app's page link.
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith("http://www.shop-portal.example/m/?market02"));

		Intent share = new Intent(Intent.ACTION_SEND).setType("image/*");
		// With only a non-matching share target installed, tapping imageButton1 shows a toast and
		// starts nothing.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, shareActivity("com.example.mail", "com.example.mail.Share"));
		tap(R.id.imageButton1);
		assertEquals("페이스북 앱이 설지되어 있지 않습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// Once com.facebook.katana resolves for an image ACTION_SEND, the tap targets that
		// activity directly with subject and text extras.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, shareActivity("com.facebook.katana", "com.facebook.ShareActivity"));
		Intent facebook = tapAndGetStarted(R.id.imageButton1);
		assertEquals("com.facebook.ShareActivity", facebook.getComponent().getClassName());
		assertEquals("발베반 마켓", facebook.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("앱 공유 주소 - http://www.shop-portal.example/app", facebook.getStringExtra(Intent.EXTRA_TEXT));

		Intent kakao = tapAndGetStarted(R.id.imageButton2);
		assertEquals(Intent.ACTION_VIEW, kakao.getAction());
		// The kakaolink URI carries the share text, the image, the width and the button label as
		// query parameters.
		assertEquals("kakaolink", kakao.getData().getScheme());
		assertEquals("발베반 마켓", kakao.getData().getQueryParameter("text"));
		assertEquals("http://api.host-one.example/img/f9a825.png", kakao.getData().getQueryParameter("image"));
		assertEquals("200", kakao.getData().getQueryParameter("width"));
		assertEquals("앱 설치하러 가기", kakao.getData().getQueryParameter("button"));
	}
}
