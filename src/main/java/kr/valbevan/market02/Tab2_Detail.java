/*
 * Shows one notice passed in as fragment arguments: title, date, body text, an image loaded in the
 * background, and an optional link and address. Tapping the link opens it in WebViewFrame, and
 * tapping the map button opens Tab2_Detail_map with the stored longitude and latitude. An empty
 * link or address hides its views with INVISIBLE, so their space in the layout is kept.
 */
package kr.valbevan.market02;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Tab2_Detail extends Fragment implements View.OnClickListener{


    ImageView imgView;
	TextView link;
	String longitude;
	String latitude;
	TextView mapBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab2_detail, container, false);
		
		TextView title = (TextView)v.findViewById(R.id.tab2d_title);
		TextView date = (TextView)v.findViewById(R.id.tab2d_date);
		imgView = (ImageView)v.findViewById(R.id.tab2d_image);
		TextView contents = (TextView)v.findViewById(R.id.tab2d_contents);
		TextView linkTitle = (TextView)v.findViewById(R.id.tab2d_linkTitle);
		link = (TextView)v.findViewById(R.id.tab2d_link);
	    TextView address = (TextView)v.findViewById(R.id.tab2_address);
	    mapBtn = (TextView)v.findViewById(R.id.tab2_mapBtn);		
	    TextView addressText = (TextView)v.findViewById(R.id.tab2_addressText);

		link.setOnClickListener(this);
		mapBtn.setOnClickListener(this);
	    
	    // Arguments come from Tab2Fragment.getBundle, so the keys read here must match the ones
	    // put there.
	    Bundle bundle = getArguments();
	    title.setText(bundle.getString("title"));
	    date.setText(bundle.getString("date"));	

	    setTopBarHeight(1, bundle.getString("title"));	
	   
	    // The image is loaded off the main thread, and imgView is set only when the load finishes.
	    new getBitMapAsync().execute(bundle.getString("imgUrl"));
	    contents.setText(bundle.getString("contents"));
	    
	    Log.d("tab2", "length :"+bundle.getString("link").length());

	    // An empty link hides both the label and the link text; the text is still set, so a hidden
	    // link keeps an empty string.
	    if(bundle.getString("link").length()==0){
	    linkTitle.setVisibility(View.INVISIBLE);
	    link.setVisibility(View.INVISIBLE);
	    }
	    link.setText(bundle.getString("link"));
	   
	    if(bundle.getString("address").length()==0){
	    	 address.setVisibility(View.INVISIBLE);
	    	 mapBtn.setVisibility(View.INVISIBLE);
	    	 addressText.setVisibility(View.INVISIBLE);

		}
	    address.setText(bundle.getString("address"));

	    // Kept in fields because the map button's click handler builds its arguments from them.
	    longitude = bundle.getString("longitude");
	    latitude = bundle.getString("latitude");
	    Log.d("tab2", "longitude :"+longitude);
	    Log.d("tab2", "latitude :"+latitude);

	    return v;
	}

	private void setTopBarHeight(int i,String title){
			Activity a = getActivity();
			if(a instanceof MainActivity){
				((MainActivity) a).setTopBar(i, title);
			}
	}
	
	/**
	 * Blocking download and decode; it returns null on IOException or an undecodable stream, and
	 * the image view then gets null.
	 */
	private Bitmap getBitMap(String src){
		Bitmap bitmap = null;
		   try {
	            URL url = new URL(src);	            
	            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	            conn.setDoInput(true);
	            conn.connect();
	            InputStream is = conn.getInputStream();
	            bitmap = BitmapFactory.decodeStream(is);
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
		return bitmap;
	} // return bitmap
	

	
	private class getBitMapAsync extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			return getBitMap(params[0]);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			imgView.setImageBitmap(result);
		}
	}// end of inner class

	/**
	 * Builds a new fragment for the tapped view and adds it to the back stack, so Back returns to
	 * this detail screen.
	 */
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		switch(v.getId()){
		case R.id.tab2d_link:
			Fragment linkFragment = new WebViewFrame();
			String viewtype = "in";
			// The URL is read back from the TextView, which holds the "link" argument set in
			// onCreateView.
			bundle.putString("link", link.getText().toString());
			bundle.putString("viewtype",viewtype);

			linkFragment.setArguments(bundle);
	        ft.replace(R.id.contentLayout, linkFragment).addToBackStack(null);
	        ft.commit();
        
			break;
		case R.id.tab2_mapBtn:
			Log.d("tab2", "OKEY");
			Fragment mapfragment = new Tab2_Detail_map();

			bundle.putString("longitude", longitude);
			bundle.putString("latitude", latitude);

			mapfragment.setArguments(bundle);
	        ft.replace(R.id.contentLayout, mapfragment).addToBackStack(null);
	        ft.commit();
        
			break;
		}
		}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
