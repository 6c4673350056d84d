/*
 * Opens WebViewFrame through the notices tab's banner, then calls the WebView's client hooks
 * directly through the Robolectric shadow, as page navigation would. Special URL schemes are
 * handed to other apps while http loads in place. The top bar's call button dials, the file
 * chooser returns a picked picture or null, and the "Android" JavaScript interface shows a toast.
 * MediaProvider is registered under the authority "media" before the chooser is opened.
 */
package kr.valbevan.market02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** WebViewFrame's links, its call button, a page's picture upload and its JavaScript. */
public class WebViewFrameTest extends AppTest {

	/** The device's media store, which files a camera capture's file: URI as content:. */
	public static class MediaProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Every call, whatever the method, answers with the same content URI under
			// EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}
		/**
		 * The other provider operations do nothing and return null or 0.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void handsOffLinksDialsUploadsAndToasts() throws Exception {
		// Drops the second banner so that the notices tab's banner opens inside the app.
		server.data.getJSONArray("benerlist").remove(1);
		start(new Intent());
		loadedBanner(R.id.tab2_banner);
		tap(R.id.tab2_banner);
		WebView web = (WebView) activity.findViewById(R.id.webview);
		ShadowActivity shadow = shadowOf(activity);

		for (String url : new String[] {"tel:0212345678", "mailto:help@shop-portal.example", "sms:01012345678"}) {
			// true means the WebView does not load the URL itself; an activity is started with the
			// same URI instead.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
			assertEquals(url, shadow.getNextStartedActivity().getDataString());
		}
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.shop-portal.example/next");
		assertNull(shadow.getNextStartedActivity());
		// An http URL starts nothing and is loaded in the same WebView.
		assertEquals("http://www.shop-portal.example/next", shadowOf(web).getLastLoadedUrl());

		// The call button dials the same number as the tel: link.
		tap(R.id.topBarCallBtn);
		Intent dial = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0212345678", dial.getDataString());

		ProviderInfo media = new ProviderInfo();
		media.authority = "media";
		Robolectric.buildContentProvider(MediaProvider.class).create(media);
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// openFileChooser(ValueCallback, String) is looked up by reflection on the client's own
		// class and made accessible before it is invoked.
		Method chooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class);
		chooser.setAccessible(true);
		// Starts as Uri.EMPTY, so a null delivered on cancel can be told apart from no delivery at
		// all.
		final Uri[] received = {Uri.EMPTY};
		chooser.invoke(chrome, (ValueCallback<Uri>) uri -> received[0] = uri, "image/*");
		Intent request = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, request.getAction());
		// A cancel must still answer the callback, with null.
		shadow.receiveResult(request, Activity.RESULT_CANCELED, null);
		assertNull(received[0]);
		chooser.invoke(chrome, (ValueCallback<Uri>) uri -> received[0] = uri, "image/*");
		request = shadow.getNextStartedActivityForResult().intent;
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The picked picture's URI reaches the callback as returned.
		shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals(picture, received[0]);

		((WebViewFrame) shadowOf(web).getJavascriptInterface("Android")).toastLong("업로드 완료");
		// The JavaScript interface call just above must have shown its text as a toast.
		assertEquals("업로드 완료", ShadowToast.getTextOfLatestToast());
	}
}
