/*
 * Turns the screen on, shows over the lock screen, and closes itself after about 2000 ms.
 */
package kr.valbevan.market02;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class WakingActivity extends Activity {

	private static Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("waking", "waking");

		Window window =	getWindow();
		window.addFlags( WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON );
		window.addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED );

		// The static handler is replaced on each onCreate; its delayed message finishes the
		// instance that created it.
		handler = new Handler() {
			public void handleMessage(Message msg) {			
				WakingActivity.this.finish();
			}
		};
		handler.sendEmptyMessageDelayed(0, 2000);
	}
}
