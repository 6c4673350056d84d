/*
 * Third tab: a list of community entries loaded as JSON from the server, with one banner picked at
 * random from a separately loaded banner list. onCreateView wires the views. It reuses entries
 * already held by this fragment instance, or else starts parsingStartAsync. For the banner, it
 * either starts bannerParsingAsync, which chains into setBannerAsync, or calls setBannerAsync
 * directly when the banner list is cached. The tasks fill shared fields that the click handlers
 * read later. A tap either opens WebViewFrame in contentLayout on the back stack, or hands the URL
 * to an external viewer through ACTION_VIEW.
 */
package kr.valbevan.market02;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class Tab3Fragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Root view from the latest onCreateView; setBannerHeight reads its width.
	 */
	View v;
	/**
	 * Raw arrays from the server. bannerList stays null until a banner fetch succeeds, and a
	 * non-null value lets later onCreateView calls skip refetching.
	 */
	JSONArray communityList = null;
	JSONArray bannerList = null;
	ListView listView = null;
	ImageButton banner;
	String imgUrladdr;
	ImageView iconImg;
	ArrayAdapter<contentEntry> customAdapter;
	/**
	 * Belongs to the fragment, so it outlives view recreation. The adapter wraps this same list,
	 * so clearing and adding here changes what the list shows, and positions from clicks index it
	 * directly.
	 */
	final ArrayList<contentEntry> customList = new ArrayList<contentEntry>();
	String communityUrl;
	String bannerUrl;
	/**
	 * Null until setBannerAsync picks a banner; onClick treats null as no banner yet.
	 */
	String realbannerUrl;
	String bannerTitle;
	String callnumber;
	/**
	 * "inApp" opens the banner in WebViewFrame; any other value opens it externally.
	 */
	String viewtype;
	String gourl;
	
	PhotoViewAttacher pv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		v= inflater.inflate(R.layout.tab3, container, false);
		setTopBarHeight(0, "");
		setCallBtn(0, "");
		
		listView = (ListView) v.findViewById(R.id.tab3_listview);
		banner = (ImageButton) v.findViewById(R.id.tab3_banner);
		listView.setOnItemClickListener(this);
		banner.setOnClickListener(this);
		
		
		// A non-empty list means an earlier fetch in this instance already filled it, so the
		// adapter is reattached without a request. An empty list comes from a first show or from a
		// fetch that kept no "Y" entries, and it triggers a new request.
		if(customList.size() > 0){
			listView.setAdapter(customAdapter);	
			Log.d("tab3" , "size :" + customList.size());
		}else{
			Log.d("tab3" ,"customList empty");
			// MainActivity.AppID is appended as the appid query parameter.
			communityUrl = "http://app.server.example/_admMng/_board/process/pdf_list.php?appid="+MainActivity.AppID;
			new parsingStartAsync().execute();
		}
		
		//배너
		if(bannerList == null){
			// With no cached list, the fetch itself starts setBannerAsync once parsed; otherwise a
			// new random banner is picked from the cached list each time the view is created.
			Log.d("tab3" ,"bannerList null");
			new bannerParsingAsync().execute();
		}else{
			new setBannerAsync().execute();
		}
		
		return v; 
		
		
	}
	
	
	/************************ set topBar Height ***************************************************************/
	private void setTopBarHeight(int i, String title) {
        Activity a = getActivity();
        if (a instanceof MainActivity) {
            ((MainActivity)a).setTopBar(i, title);
        }
    }
	
	
	public void setCallBtn(int yandno, String yn) {
		Activity a = getActivity();
		if (a instanceof MainActivity) {
			((MainActivity) a).setCallBtn(yandno, yn);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();	
	}
	
	
	//배너이미지 규격에 맞게 길이 짤라서 설정;
	private void setBannerHeight(){
		// Keeps a 320:56 ratio to the root width, with integer division: a width of 1080 gives
		// 1080 * 56 / 320 = 189. A root not yet laid out has width 0, which gives height 0.
		int fixHeight = (v.getWidth() * 56 / 320) ;
		ViewGroup.LayoutParams paramBtn = banner.getLayoutParams();
		paramBtn.height = fixHeight;
		banner.setLayoutParams(paramBtn);
	}
	
	//비트맵 만들어주는 함수.
	private Bitmap getBitMap(String src){
		// Returns null when the connection fails or the stream does not decode, and callers pass
		// that straight to setImageBitmap. It does network I/O, so it is only called from
		// doInBackground.
		Bitmap bitmap = null;
		try{
			URL url = new URL(src);
    		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    		connection.setDoInput(true);
    		connection.connect();
    		InputStream input = connection.getInputStream();
    		bitmap = BitmapFactory.decodeStream(input);
    		input.close();
		}catch(IOException e){
			e.printStackTrace();
		}
		return bitmap;
	}
	
	@Override
	public void onClick(View view) {
		Log.d("mmm", "tag : "+ view.getTag());
		Log.d("mmm", "realbannerUrl : "+realbannerUrl);
		Log.d("mmm", "bannerTitle : "+bannerTitle);
		if(realbannerUrl == null) return; // 배너가 아직 없다
		// viewtype is assigned before realbannerUrl in setBannerAsync, so it is set whenever the
		// check above passes.
		if(viewtype.equals("inApp")){
			Fragment newFragment = new WebViewFrame();
	    	FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
	    	Bundle args = new Bundle();
	    	args.putString("link", realbannerUrl);
	    	args.putString("title", bannerTitle);
	    	args.putString("callnumber", callnumber);
	    	// The call number is stored under the literal key "callnumber" and under the key held
	    	// in MainActivity.callnumber.
	    	args.putString(MainActivity.callnumber, callnumber);
	    	args.putString("viewtype", "in");
	    	newFragment.setArguments(args);
	    	// The replacement is pushed on the back stack, so Back returns to this tab.
	    	ft.replace(R.id.contentLayout, newFragment).addToBackStack(null);
	    	ft.commit();
		}else{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(realbannerUrl));
			startActivity(intent);
		}
		

	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d("mmm", "viewTyPE is :" + customList.get(position).getviewTYPE2());
		
		// Three cases: "inApp" embeds the page with viewtype "in", "outApp" opens it externally,
		// and "no" embeds it with viewtype "no". Any other value makes the tap do nothing.
		if(customList.get(position).getviewTYPE2().equals("inApp")){
			Fragment newFragment = new WebViewFrame();
	    	FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
	    	Bundle args = new Bundle();
	    	args.putString("link", customList.get(position).getCommunityUrl());
	    	args.putString("title", customList.get(position).getTitle());
	    	args.putString("viewtype", "in");
	    	newFragment.setArguments(args);
	    	ft.replace(R.id.contentLayout, newFragment).addToBackStack(null);
	    	ft.commit();
		}else if(customList.get(position).getviewTYPE2().equals("outApp")){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(customList.get(position).getCommunityUrl()));
			startActivity(intent);
		}else if(customList.get(position).getviewTYPE2().equals("no")){
	    	//    inline 을 뷰를 표시한다.
			Fragment newFragment = new WebViewFrame();
	    	FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
	    	Bundle args = new Bundle();
	    	args.putString("link", customList.get(position).getCommunityUrl());
	    	args.putString("title", customList.get(position).getTitle());
	    	args.putString("viewtype", "no");
	    	newFragment.setArguments(args);
	    	ft.replace(R.id.contentLayout, newFragment).addToBackStack(null);
	    	ft.commit();
		}
	}


	
	
	/*
	 * parsinig part (information Array) ************
	 * ***************************************
	 */

	private class parsingStartAsync extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... voids) {
			// Runs off the main thread; the result is the parsed response for communityUrl.
			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.getJSONFromUrl(communityUrl);
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			try {
				// Any exception is only logged. If it happens at this line, the old list stays. If
				// it happens inside the loop, customList keeps the entries added so far but no new
				// adapter is set.
				communityList = result.getJSONArray("community_list");
				Log.d("tab3communityList", "communityList :" + communityList);
				// Cleared before refilling so repeated fetches do not duplicate entries.
				customList.clear();
				String iconImgUrl;
				String title;
				String commUrl;
				String order;
				String onOff;
				String viewTYPE2;
				
				for (int i = 0; i < communityList.length(); i++) {
					JSONObject obj = communityList.getJSONObject(i);
					iconImgUrl = obj.getString("iconimg");
					title = obj.getString("title");
					commUrl = obj.getString("url");
					order = obj.getString("sun");
					onOff = obj.getString("onoff");
					
					viewTYPE2 = obj.getString("viewtype");
					Log.d("tab3", "viewType2 is : " + viewTYPE2);
					
					// Only entries whose onoff is exactly "Y" are kept. "sun" is stored as order,
					// but the list keeps server order.
					if(onOff.equals("Y")){
						contentEntry ce = new contentEntry(iconImgUrl, title, commUrl,order, onOff, viewTYPE2);
						customList.add(ce);
					}
					
				}//json for문 end
				
				// A new adapter is built over customList on each successful fetch.
				customAdapter = new contentArrAdapter(getActivity(), R.layout.tab3_customcell, customList);
				listView.setAdapter(customAdapter);	
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}// end onPostExecute
	}

	/*
	 * parsinig part (Banner) ************
	 * ***************************************
	 */
	private class bannerParsingAsync extends AsyncTask<Void, Void, JSONObject> {	
		@Override
		protected JSONObject doInBackground(Void... voids) {
			JSONParser jParser = new JSONParser();
			
			// 디바이스 정보 수집
			String devicetype = "android";
			
			// The request carries the app id, Build.ID as devicename, and the fixed devicetype
			// "android".
			JSONObject json =  jParser.getJSONFromUrl("http://app.server.example/_admMng/_board/process/banner_list.php?appid="+MainActivity.AppID+"&devicename="+Build.ID+"&devicetype="+devicetype);
			
			Log.d ("tag", "DEVICE: " + android.os.Build.DEVICE);
			Log.d ("tag", "ID: " + android.os.Build.ID);
			Log.d ("tag", "MODEL: " + android.os.Build.MODEL);
			Log.d ("tag", "TAGS: " + android.os.Build.TAGS);
			Log.d ("tag", "TYPE: " + android.os.Build.TYPE);
			
			
			Log.d("222222222222222", "devicetype : "+devicetype);
			Log.d("222222222222222", "user : "+Build.USER);

			Log.d("222222222222222", "user : "+json );
			
			
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				// If this fails, bannerList keeps its previous value, null on the first run.
				// setBannerAsync still runs, catches its own exception and shows a null image.
				bannerList = result.getJSONArray("benerlist");			
			}catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("tab2", "bannerList = "+ bannerList);
			// 배너이미지 쓰레드 생성
			new setBannerAsync().execute();
		}// end onPostExecute
	}
	
	
	/*
	 *  배너 이미지용 Async
	 *
	 *
	 */
	private class setBannerAsync extends AsyncTask<Void, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Bitmap doInBackground(Void... voids) {
			Bitmap bitmap = null;
			Random r = new Random();
			String devicetype = "android";
			// 배너 목록 중 하나를 무작위로 고른다.
			try{
				// nextInt(n) yields 0 to n-1; for 3 banners that is 0, 1 or 2. An empty list
				// throws IllegalArgumentException, which is caught, so no banner fields are set
				// and realbannerUrl stays null.
				int i = r.nextInt(bannerList.length());
				JSONObject obj = bannerList.getJSONObject(i);
				bannerUrl = obj.getString("link");
				bannerTitle = obj.getString("title");
				viewtype = obj.getString("viewtype");
				gourl =  obj.getString("gourl");
				// The tag keeps the raw link, which onClick only logs. The URL actually opened is
				// built by appending appid, devicename, devicetype and gourl with "&", so link is
				// expected to already carry a query string.
				banner.setTag(obj.getString("link"));
				
				// 기본적 파라미터를 붙여서 이동한다.
				realbannerUrl = bannerUrl + "&appid=" + MainActivity.AppID + "&devicename="+Build.ID+"&devicetype="+devicetype+"&gourl="+gourl; 
				callnumber = obj.getString("callnumber");
				
				// The click fields are set before the download, so a failed image still leaves the
				// banner tappable with a null picture.
				bitmap = getBitMap(obj.getString("benerimg"));
			}catch(Exception e){
				e.printStackTrace();
			}
			return bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);	
			// Height is recomputed from the root's width when the image arrives, then the image is
			// applied.
			setBannerHeight();
			banner.setImageBitmap(result);
		}
	}
	
	
	
	/*
	 * parsinig part (List Array) || customeCell ************
	 * ***************************************
	 */
	private class contentArrAdapter extends ArrayAdapter<contentEntry> {
		/**
		 * The same list object as customList, passed in by parsingStartAsync.
		 */
		private ArrayList<contentEntry> items;
		private int rsrc;

		public contentArrAdapter(Context context, int resource,
				ArrayList<contentEntry> objects) {
			super(context, resource, objects);
			items = objects;
			rsrc = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A row view handed back by the ListView is reused, so it may still show an earlier
			// row's image until the new download finishes.
			if (v == null) { // 재사용할 View가 없으면 새로운 View를 만든다.
				LayoutInflater li = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = li.inflate(rsrc, null);
			}
			contentEntry e = items.get(position); // ArrayList에서 현재 위치(position)의
													// 항목을 얻는다.
			if (e != null) {
				iconImg = (ImageView) v.findViewById(R.id.tab3_iv_customcell);
				TextView title = (TextView) v.findViewById(R.id.tab3_tv_title_customcell);
				
				imgUrladdr = e.getIconImgUrl();
				// The tag records which position this view shows now. setImageBitmapAsync compares
				// against it, so a row recycled from position 2 to 9 ignores the late result for
				// position 2.
				iconImg.setTag(Integer.valueOf(position));
				// Every getView call starts a new download; nothing is cached between scrolls.
				new setImageBitmapAsync().execute(iconImg, imgUrladdr, Integer.valueOf(position) );
				
				title.setText(e.getTitle());
			}
			return v;
		}
	}

	
	/**
	 * 
	 * 이미지뷰 비트맵셋터 - img tag 값에따라 페이지 전환시 인덱스 버그 생기는 것 방지  - Asnychronized
	 *
	 */
	private class setImageBitmapAsync extends AsyncTask<Object, Void, Bitmap> {
		private String url;
		private ImageView imv;
		private int posi;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Bitmap doInBackground(Object... values) {
			Bitmap bitmap = null;
			try{
				imv = (ImageView) values[0];
				url = (String) values[1];
				posi = (Integer) values[2];
				bitmap = getBitMap(url);
			}catch(Exception e){
				e.printStackTrace();
			}
			return bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// The Integer tag is unboxed for the comparison with the position captured when the
			// task started.
			if(posi == (Integer) imv.getTag()){
				imv.setImageBitmap(result);
			}
		}
	}

	/*
	 * 목록 항목 하나의 json 값을 담는 클래스 ************ ***************************************
	 */
	private class contentEntry {
		private String iconImgUrl;
		private String title;
		private String communityUrl,order,onOff;
		private String viewTYPE2;

		public contentEntry(String _iconImgUrl, String _title, String _communityUrl, String _order, String _onOff, String _viewTYPE2) {
			iconImgUrl = _iconImgUrl;
			title = _title;
			communityUrl = _communityUrl;
			order = _order;
			onOff = _onOff;
			viewTYPE2 = _viewTYPE2;
		}
		public String getIconImgUrl() {return iconImgUrl;}
		public String getTitle() {return title;}
		public String getCommunityUrl() {return communityUrl;}
		public String getOrder() {return order;}
		public String getOnOff() {return onOff;}
		public String getviewTYPE2() { return viewTYPE2;}
	}

}
