/*
 * Stand-in for the KakaoLink SDK, a messenger service that is not rebuilt here: a message is
 * handed to KakaoTalk as a kakaolink: URI in an ACTION_VIEW intent.
 */
package com.kakao.kakaolink;

import android.content.Context;
import android.content.Intent;

public class KakaoLink {

	public static KakaoLink getKakaoLink(Context context) {
		return new KakaoLink();
	}

	public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
		return new KakaoTalkLinkMessageBuilder();
	}

	public void sendMessage(KakaoTalkLinkMessageBuilder builder, Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, builder.uri.build()));
	}
}
