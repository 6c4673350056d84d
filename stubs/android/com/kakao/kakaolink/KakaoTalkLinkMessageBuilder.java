/*
 * Stand-in for the KakaoLink SDK, a messenger service that is not rebuilt here: a message is
 * handed to KakaoTalk as a kakaolink: URI in an ACTION_VIEW intent.
 */
package com.kakao.kakaolink;

import android.net.Uri;

import com.kakao.util.KakaoParameterException;

public class KakaoTalkLinkMessageBuilder {
	final Uri.Builder uri = new Uri.Builder().scheme("kakaolink").authority("send");

	KakaoTalkLinkMessageBuilder() {
	}

	public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
		if (text == null || text.length() == 0) throw new KakaoParameterException("text is empty");
		uri.appendQueryParameter("text", text);
		return this;
	}

	public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) {
		// Checks nothing here, unlike addText; the SDK validates image parameters.
		uri.appendQueryParameter("image", src)
				.appendQueryParameter("width", String.valueOf(width))
				.appendQueryParameter("height", String.valueOf(height));
		return this;
	}

	public KakaoTalkLinkMessageBuilder addAppButton(String text) {
		uri.appendQueryParameter("button", text);
		return this;
	}
}
