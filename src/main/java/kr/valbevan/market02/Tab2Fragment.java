/*
 * Shows a paged list of notices fetched as JSON from a board server, marks rows the user has not
 * opened with "new", and shows a random banner image above the list. The list grows in pages:
 * parsingStartAsync appends rows to customList, records the last row's idx as the cursor, and then
 * starts the banner chain (bannerParsingAsync, then setBannerAsync). Read state lives in
 * SharedPreferences under "read_date" as a comma-joined idx string, loaded into idx_list and used
 * by both the adapter and badgeCount. An upward drag on the list calls loadMoreList for the next
 * page, and tapping a row opens Tab2_Detail.
 */
package kr.valbevan.market02;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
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

/**
 * Acts as its own listener for row taps, banner taps and raw list touches, so the three handlers
 * share this fragment's fields.
 */
public class Tab2Fragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener{
	
	View v;
	
	JSONArray notiList = null; // JSON을 받아오기 위한 변수
	JSONArray bannerList = null;// JSON을 받아오기 위한 변수
	private static final int plusLimit = 10; // 아직 사용안함
	String notiUrl; // 목록 요청 URL
	/**
	 * Split from the stored "read_date" string; when nothing is stored the split of "" gives one
	 * empty element, which renew_read_date checks for.
	 */
	String[] idx_list; // 읽은 글의 idx 배열
	
	JSONObject notiJson; // noti 파싱 용
	JSONObject bannerJson; // banner 파싱 용
 	
	ImageButton banner; // bannerImageView
	private static final String Tag_title = "title"; // 제목
	private static final String Tag_date = "wdate"; // 날짜
	private static final String Tag_imgUrl = "img";// 이미지 URL
	private static final String Tag_link = "link";// 링크 URL
	private static final String Tag_list = "push_list";// 리스트 이름
	private static final String Tag_idx = "idx"; // idx
	private static final String Tag_contents = "text"; // 글 내용
	private static final String 	Tag_longitude = "longitude"; // longitude
	private static final String 	Tag_latitude = "latitude"; // latitude
	private static final String 	Tag_address = "address"; // address

	ListView listView = null;// listView 객체 선언
	String gourl; // banner 용
	ArrayAdapter<contentEntry> customAdapter; //customcell 을 세팅하기 위한 adapter
	/**
	 * Final and cleared only in onDestroy, so rows survive view recreation while this instance
	 * lives, and each fetched page is appended to it.
	 */
	final ArrayList<contentEntry> customList = new ArrayList<contentEntry>();// customcell에 입력할 arraylist
	SharedPreferences prefs;// 읽은 날짜를 저장하기 위한 객체
	int getNewCount;
	
	/**
	 * Cursor for paging: the idx of the last row of the most recent page, sent as the idx
	 * parameter by loadMoreList.
	 */
	private String lastIdxValue;
	/**
	 * A page shorter than this many rows is taken as the last one; for example 7 rows (7 < 10)
	 * disables further loading.
	 */
	private int RowCountLimit=10;
	/**
	 * Once true it stays true for this instance, which stops loadMoreList and lets badgeCount
	 * write the badge.
	 */
	private Boolean loadMoreFunctionDisabled = false;
	String viewtype;// web view 형식을 지정하기 위한 variable( inApp vs outApp)
	String bannerUrl; // 링크 url
	String bannerTitle; //베너 타이틀
	String realbannerUrl; // appid, deviceName, etc, 가 추가된 링크주소
	String callnumber; // call 버튼의 전화번호
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.tab2, container, false);
		listView = (ListView)v.findViewById(R.id.tab2_listview);
		banner  = (ImageButton)v.findViewById(R.id.tab2_banner);
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(this);
		banner.setOnClickListener(this);
		getNewCount=0;
		setTopBarHeight(0, "");
		setCallBtn(0, "");
		prefs = getActivity().getSharedPreferences(MainActivity.pref, Context.MODE_PRIVATE);
		idx_list = prefs.getString("read_date", "").split(",");
		Log.d("tab2", "prefs.getString : "+prefs.getString("read_date", ""));
		// The first page is requested with idx=10000; later pages swap in lastIdxValue.
		notiUrl = getURL()+"&idx=10000";
		
		// When the view is rebuilt after returning from the back stack, rows are still in
		// customList, so only a new random banner is chosen instead of fetching the list again.
		if(!customList.isEmpty()){	
			listView.setAdapter(customAdapter);
			new setBannerAsync().execute();
		}else{
			new parsingStartAsync().execute();
		}
	    return v;
	}
	
	@Override 
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onDestroy() {
	    customList.clear();
		super.onDestroy();
	}

	private void setTopBarHeight(int i, String title){
		Activity a = getActivity();
		if(a instanceof MainActivity){
			((MainActivity) a).setTopBar(i, title);
		}
	}
	
	public void setCallBtn(int yandno,String yn){
		Activity a = getActivity();
		if(a instanceof MainActivity){
			((MainActivity) a).setCallBtn(yandno,yn);
		}
	}
	
	private String getURL(){
		return "http://board.example/_admMng/_board/process/push_list.php?appid="+MainActivity.AppID;
	}
	
	/**
	 * Blocking network read, so it must run off the main thread; it returns null when the
	 * connection throws IOException or the stream does not decode as an image.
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
	            if(bitmap == null) Log.d("tab2", "bitmap null");
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
		return bitmap;
	} // return bitmap
	
	/**
	 * One notice row holding the JSON fields as raw strings; getBundle passes them on to the
	 * detail screen.
	 */
	private class contentEntry { // 실제로 쓰이는 부분
		public contentEntry(String _idx, String _title, String _date, String _contents, String _imgUrl, String _link, String _longitude, String _latitude, String _address) {
			idx = _idx;
			title = _title;
			date = _date;
			contents = _contents;
			imgUrl= _imgUrl;
			link = _link;
			longitude = _longitude;
			latitude = _latitude;
			address = _address;
		}
		public String getIdx() {return idx;}
		public String getTitle() {return title;}
		public String getDate() {return date;}
		public String getContents(){return contents;}
		public String getImgUrl(){return imgUrl;}
		public String getLink(){return link;}
		public String getlongitude(){return longitude;}
		public String getlatitude(){return latitude;}
		public String getaddress(){return address;}

		private String idx;
		private String title;
		private String date;
		private String contents;
		private String imgUrl;
		private String link;
		private String longitude;
		private String latitude;
		private String address;
	}

	/**
	 * Renders a row with date, title and an unread marker; items is the same list object as
	 * customList, so appended rows show after notifyDataSetChanged.
	 */
	private class contentArrAdapter extends ArrayAdapter<contentEntry> { // customcell을 만들기 위한 함수
		private ArrayList<contentEntry> items;
		private int rsrc; // resource id
		public contentArrAdapter(Context ctx, int rsrcID, ArrayList<contentEntry> data) {
	        super(ctx, rsrcID, data);
	        items = data;
	        rsrc = rsrcID;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			
			// Recycled row views are reused, and only a missing one is inflated.
			if(v == null) {
				LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = li.inflate(rsrc, null);
			}
			
			contentEntry e = items.get(position); 
			if(e != null) {
				TextView cell_date = (TextView)v.findViewById(R.id.tab2_tv_date_customcell);
                TextView cell_title = (TextView)v.findViewById(R.id.tab2_tv_title_customcell);
             
                cell_date.setText(e.getDate());
                cell_title.setText(e.getTitle());
                
                TextView unread = (TextView)v.findViewById(R.id.tab2_tv_new_customcell);
                // Set to "new" first because a recycled view may still hold an empty marker from
                // an earlier row; it is cleared when the row's idx is found in idx_list.
                unread.setText("new");
                for(int i = 0 ; i < idx_list.length ; i++){
                	if(idx_list[i].equals(e.getIdx())){
                		unread.setText("");
                	}
                }
			}
			return v;
		}

	}

	/**
	 * Fetches the banner list for this app and device, then always hands off to setBannerAsync.
	 */
	private class bannerParsingAsync extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... voids) {
			JSONParser jParser = new JSONParser();
			  String devicetype ="android" ;
			 	JSONObject bannerJson = jParser.getJSONFromUrl("http://board.example/_admMng/_board/process/banner_list.php?appid="+MainActivity.AppID+"&devicename="+Build.ID+"&devicetype="+devicetype);
			 	Log.d("tag", "DEVICE: " +Build.DEVICE);
				Log.d("tag", "ID: " +Build.ID);
				Log.d("tag", "MODEL: " +Build.MODEL);
				Log.d("tag", "TAGS: " +Build.TAGS);
				Log.d("tag", "TYPE: " +Build.TYPE);
				Log.d("222222222222222", "devicetype : " + devicetype);
				Log.d("222222222222222", "user : " + Build.USER);

				Log.d("222222222222222", "user : " + bannerJson);

			return bannerJson;
		}
		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			try {
				// If the fetch returned null or lacks "benerlist", the exception is caught and
				// bannerList stays null; setBannerAsync then catches its own failure and shows a
				// null bitmap.
				bannerList = json.getJSONArray("benerlist");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("tab2", "bannerList = "+bannerList);
			new setBannerAsync().execute();
		    
		}
	}// end of inner class

	/**
	 * Counts loaded rows whose idx is not in idx_list; for example 10 rows of which 3 appear in
	 * idx_list gives 7.
	 */
	private void badgeCount(){
		Log.d("tab2", "customList"+customList.size());

		getNewCount= 0;
		for(contentEntry ce : customList){
			getNewCount++;
			for(String idx : idx_list){
				if(idx.equals(ce.idx)){
					getNewCount--;
					break;
				}
			}
		}
		// reset badge number to zero when last item is reached
		if(loadMoreFunctionDisabled == true){
			// The unread count is stored under "badge" while MainActivity's displayed badge is set
			// to 0.
			SharedPreferences.Editor componentEdit = prefs.edit();
			componentEdit.putInt("badge", getNewCount);
			Log.d("tab2", "getnewcount="+getNewCount);
			componentEdit.commit();
			Activity a = getActivity();
			if(a instanceof MainActivity)
				 ((MainActivity)a).setBadgeNum(0);
		}
		Log.d("tab2", "badgeCount="+getNewCount);

	}
	
	
	/**
	 * Fetches one page in the background and, on the main thread, appends it, rebinds the adapter,
	 * recounts unread rows, shows a banner and may open a row from a notification.
	 */
	private class parsingStartAsync extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... param) {
			Log.d("tab2","url = "+notiUrl);
			JSONParser jParser = new JSONParser();
			// Kept in a field so onPostExecute can read it; a null result makes the next step
			// throw and be caught, adding no rows.
			notiJson = jParser.getJSONFromUrl(notiUrl);
			return null;
		}
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			try {
		    	notiList = notiJson.getJSONArray(Tag_list);

				for(int i = 0; i < notiList.length() ; i++){
					JSONObject c = notiList.getJSONObject(i);
					
					// Only the last element sets the cursor and runs the short-page check.
					if(i == (notiList.length()-1)){
						lastIdxValue = c.getString(Tag_idx);
						if(notiList.length() < RowCountLimit)
							loadMoreFunctionDisabled = true;
					}
					String idx = c.getString(Tag_idx);
					String date = c.getString(Tag_date);
					String title = c.getString(Tag_title);
					String contents = c.getString(Tag_contents);
					String imgUrl = c.getString(Tag_imgUrl);
					String link = c.getString(Tag_link);
					String longitude = c.getString(Tag_longitude);
					String latitude = c.getString(Tag_latitude);
					String address = c.getString(Tag_address);
					contentEntry ce = new contentEntry(idx, title, date, contents, imgUrl, link, longitude, latitude, address);

					customList.add(ce);
				}
		        
		        // Both branches build a new adapter over the same customList.
		        if(customAdapter != null){
		        	customAdapter = new contentArrAdapter(getActivity(), R.layout.tab2_customcell, customList);
		        	listView.setAdapter(customAdapter);
		        	Log.d("tab2", "customAdapter is not null");
		        }else{
		        	customAdapter = new contentArrAdapter(getActivity(), R.layout.tab2_customcell, customList);
					listView.setAdapter(customAdapter);
					Log.d("tab2", "CA is null");
		        }
		        customAdapter.notifyDataSetChanged();
			    badgeCount();
			} catch (Exception e){
				e.printStackTrace();
			}

			// Banner JSON is fetched once per instance; later pages and view rebuilds only pick a
			// new random banner.
			if(bannerList == null){
		    	new bannerParsingAsync().execute();
		    }else{
		    	new setBannerAsync().execute();
		    }
		    // The "noti" flag is cleared before the row is opened, so one notification opens its
		    // row only once.
		    SharedPreferences notiPrefs = getActivity().getSharedPreferences("jelly", Context.MODE_PRIVATE);
		    if(notiPrefs.getBoolean("noti", false)){
		    	SharedPreferences.Editor editor = notiPrefs.edit();
		        editor.putBoolean("noti", false);
		        editor.commit();
		    	try{
		    		// If no loaded row matches MainActivity.notiIdx, pos stays 0 and the first row
		    		// is opened; an empty list throws and is logged as "NO DATA".
		    		int pos = 0;
					for(contentEntry ce : customList){
						Log.d("jelly","idx / notiIdx : " + ce.idx +" / "+ MainActivity.notiIdx);
						if(MainActivity.notiIdx.equals(ce.idx)){
							pos = customList.indexOf(ce);
						}
					}
					Log.d("jelly","pos : " + pos);
		    		// A fresh row view is built so onItemClick can read its unread marker as if
		    		// the user had tapped it.
		    		listView.performItemClick(listView.getAdapter().getView(pos, null, null), pos, listView.getAdapter().getItemId(pos));
		    	}catch(Exception e){
		    	Log.d("jelly","NO DATA");
		    	}
		    }
		}
	}// end of inner class
	

	/**
	 * Picks one banner at random from bannerList, loads its image in the background and sizes the
	 * banner view to the fragment's width.
	 */
	private class setBannerAsync extends AsyncTask<Void, Void,Bitmap> {
	
		@Override
		protected void onPreExecute() {  
		    super.onPreExecute();
		}
		
		 @Override
		protected Bitmap doInBackground(Void... params) {
			Random r = new Random();
			Bitmap bitmap = null;
			  String devicetype ="android" ;

			    
			    try {
					// A null or empty bannerList makes this line throw; the catch leaves bitmap
					// null.
					int i = r.nextInt(bannerList.length());
					JSONObject c = bannerList.getJSONObject(i);
					bannerUrl = c.getString("link");
					bannerTitle = c.getString("title");
					viewtype=c.getString("viewtype");
					gourl = c.getString("gourl");
					banner.setTag(c.getString("link"));
					// The final link is the banner's link plus app id, build ID, device type and
					// the banner's gourl.
					realbannerUrl = bannerUrl+"&appid="+MainActivity.AppID+"&devicename="+Build.ID+"&devicetype="+devicetype+"&gourl="+gourl;
					callnumber=c.getString("callnumber");
					bitmap = getBitMap(c.getString("benerimg"));
				} catch (Exception e) {
					e.printStackTrace();
				}
		    
			

			return bitmap;

	  }

	  @Override
	  protected void onPostExecute(Bitmap bitmap) {
	      super.onPostExecute(bitmap);
	      
	      // Integer math keeps a 320:56 ratio; a width of 1080 gives 1080*56/320 = 189. A view not
	      // laid out yet has width 0, which gives height 0.
	      int fixHeight = v.getWidth()*56/320;
	      ViewGroup.LayoutParams params =  banner.getLayoutParams();
	      params.height = fixHeight;
	      banner.setLayoutParams(params);
	      banner.setImageBitmap(bitmap);
	      //image view에 배너를 셋팅한다.
	    }

	  }// end of inner class


	/**
	 * Does nothing after the last page; otherwise it points notiUrl at the cursor and fetches the
	 * next page into the same list.
	 */
	private void loadMoreList(){
		if(!loadMoreFunctionDisabled){
			notiUrl = getURL()+"&idx="+lastIdxValue;
			new parsingStartAsync().execute();
		}
	}
	
	/**
	 * A non-empty unread marker means the row was unread, so its idx is saved as read and
	 * MainActivity.setBadgeNum is called with -1 before the detail screen opens.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView unread = (TextView)view.findViewById(R.id.tab2_tv_new_customcell);
    	Log.d("tab2", "unread.getText = "+unread.getText().toString());
    	if(!unread.getText().equals("")){ // 상세보기를 눌러서 읽었으면
    		// Only prefs are written here; idx_list itself is reloaded from prefs in onCreateView
    		// when this list is shown again.
    		renew_read_date(position);
    		Activity a = getActivity();
            if(a instanceof MainActivity)
                 ((MainActivity)a).setBadgeNum(-1);
            

    	}
    	Fragment newFragment = new Tab2_Detail();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        newFragment.setArguments(getBundle(position));
        // Added to the back stack so Back returns to this list, whose rows are still in
        // customList.
        ft.replace(R.id.contentLayout, newFragment).addToBackStack(null);
        ft.commitAllowingStateLoss();
	}
	/**
	 * Appends the row's idx to the stored list; for idx_list ["3","5"] and row idx "8" it stores
	 * "3,5,8", and with nothing stored it stores "8" alone.
	 */
	private void renew_read_date(int position){
		if(!idx_list[0].equals("")){
		StringBuilder sb = new StringBuilder();
		for(int i = 0 ; i < idx_list.length ; i++){
    		sb.append(idx_list[i]).append(",");
    	}
    	sb.append(customList.get(position).getIdx());
    	SharedPreferences.Editor componentEdit = prefs.edit();
    	componentEdit.putString("read_date", sb.toString());
    	componentEdit.commit();
    	Log.d("tab2", "sb : " + sb.toString());
		}else{
			 SharedPreferences.Editor componentEdit = prefs.edit();
			 componentEdit.putString("read_date", customList.get(position).getIdx());
			 componentEdit.commit();
		}
	}
	/**
	 * Keys here must match the ones Tab2_Detail reads.
	 */
	private Bundle getBundle(int position){
		Bundle bundle = new Bundle();
		bundle.putString("title", customList.get(position).getTitle());
		bundle.putString("date", customList.get(position).getDate());
		bundle.putString("imgUrl", customList.get(position).getImgUrl());
		bundle.putString("contents", customList.get(position).getContents());
		bundle.putString("link", customList.get(position).getLink());
		bundle.putString("longitude", customList.get(position).getlongitude());
		bundle.putString("latitude", customList.get(position).getlatitude());
		bundle.putString("address", customList.get(position).getaddress());
		return bundle;
	}

	/**
	 * Does nothing until setBannerAsync has built realbannerUrl; "inApp" opens it in WebViewFrame,
	 * and any other viewtype opens it with an ACTION_VIEW intent.
	 */
	public void onClick(View v) {
		
		Log.d("mmm", "tag : "+v.getTag());
		Log.d("mmm", "realbannerUrl : "+realbannerUrl);
		Log.d("mmm", "bannerTitle : "+bannerTitle);
		Log.d("mmm", "callnumber : "+callnumber);
		if(realbannerUrl == null) return; // 배너가 아직 없다
		if(viewtype.equals("inApp")){	
			Fragment newFragment = new WebViewFrame();
	        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
	        Bundle bundle = new Bundle();
	        bundle.putString("link", realbannerUrl);
	        bundle.putString("title",bannerTitle);
	        bundle.putString("callnumber", callnumber);
	        // The call number is stored under both the literal key and MainActivity.callnumber.
	        bundle.putString(MainActivity.callnumber,callnumber);
	        bundle.putString("viewtype", "in");
	        
	        newFragment.setArguments(bundle);
	        ft.replace(R.id.contentLayout, newFragment).addToBackStack(null);
	        ft.commit();
		}else{
			Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(realbannerUrl));
		    startActivity(intentBrowser);
		}
	}
	
	/**
	 * Touch states for onTouch: a single finger down starts Drag, a second finger switches to
	 * Zoom, and lifting any finger ends both.
	 */
	static final int None = 0;
	static final int Drag = 1;
	static final int Zoom = 2;
	int mode = None;
	
	/**
	 * Where the current single-finger drag began; only its y value is used.
	 */
	PointF start = new PointF();
	
	/**
	 * Returns false so the ListView still handles scrolling and item clicks itself.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        	start.set(event.getX(), event.getY());
            mode = Drag;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            mode = Zoom;
            break;
        case MotionEvent.ACTION_UP:
            mode = None;
            break;
        case MotionEvent.ACTION_POINTER_UP:
            mode = None;
            break;
        case MotionEvent.ACTION_MOVE:
            // 위로 400px 넘게 끌어올리면 다음 목록을 불러온다
            if (mode == Drag) {
                if (start.y - event.getY() > 400){
                	// Reset to None so one long drag loads only one page.
                	mode = None;
                	loadMoreList();
                	Log.d("tag", "clicked");
             	
                }
            }
            break;
        }
		return false;
	}


}
