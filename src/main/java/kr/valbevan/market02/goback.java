/*
 * Forwards a link into the app: it reads the tabpage query parameter from the data URI it was
 * started with, starts MainActivity with that value as the "tabpage" extra, and finishes so no
 * screen of its own stays on the back stack.
 */
package kr.valbevan.market02;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class goback extends Activity {
	
	String tabpage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri uri = getIntent().getData();
		Log.d("MainAtv-receivedata", uri.toString());
		// Requires a data URI. Without a tabpage parameter, MainActivity opens on the notice tab.
		Log.d("MainAtv-receivedata", "" + uri.getQueryParameter("tabpage"));
		
		tabpage = uri.getQueryParameter("tabpage");
		
		Log.d("MainAtv-receivedata", "" + tabpage);
		
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("tabpage", tabpage);
		startActivity(intent);
		finish();
	}	
}
