/*
 * Stand-in for the KakaoLink SDK, a messenger service that is not rebuilt here: a message is
 * handed to KakaoTalk as a kakaolink: URI in an ACTION_VIEW intent.
 */
package com.kakao.util;

public class KakaoParameterException extends Exception {
	public KakaoParameterException(String message) {
		super(message);
	}
}
