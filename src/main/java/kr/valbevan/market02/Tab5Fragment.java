/*
 * Shows a settings and contact screen: a checkbox turns GCM push registration on or off, and
 * buttons dial, mail, text or share using company details from a server. onCreateView binds the
 * views and sets the checkbox from whether a registration id is stored. Each onResume starts
 * parsingStartAsync, which fetches JSON off the UI thread into companyInfo and infoObj; its
 * onPostExecute then calls setTextInfo to fill the text views and reveal buttons. onClick
 * dispatches on view id, reading fields that stay null until a load succeeds.
 */
package kr.valbevan.market02;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.kakao.util.KakaoParameterException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab5Fragment extends Fragment implements View.OnClickListener{
	
	ImageView imageButton1;
	ImageView imageButton2;
	String kimage;
	String kwidth;
	String kheight;
	String appUrl;
	Button asBtn;
	
	
	/**
	 * True when push is meant to be on; set from the stored registration id at creation and
	 * updated on every checkbox change.
	 */
	boolean pushNotiOn;
	CheckBox checkbox;
	
	String latitude; 
	String longitude;
	
	String emailAddr;
	String phoneNum;
	String mobileNum;
	String faxNum;
	String companyName;
	String companyAddr;
	
	Button callBtn;
	Button mailBtn;
	Button smsBtn;
	Button smsBtn2;
	TextView addrTV;
	TextView faxTV;
	TextView phoneTV;
	TextView mailTV;
	TextView companyTV;
	
	 AsyncTask<Void, Void, Void> mRegisterTask;
	 AsyncTask<Void, Void, Void> mUnRegisterTask;
	
	/**
	 * Written by parsingStartAsync on a background thread and read by setTextInfo on the UI thread
	 * after onPostExecute; infoObj is the first element of the map_list array.
	 */
	JSONArray companyInfo = null;
   	JSONObject infoObj = null;
	
	
	final Handler handler = new Handler();
	
	/**
	 * Both runnables only make the checkbox clickable again; they are separate objects so each
	 * branch of checkChanged can cancel the other's pending one by reference.
	 */
	private Runnable myRunnableForOn = new Runnable() {
		   public void run() {
		      checkbox.setClickable(true);
		   }
		  };
		  private Runnable myRunnableForOff = new Runnable() {
		      public void run() {
		         checkbox.setClickable(true);
		      }
		  };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		
		View v = inflater.inflate(R.layout.tab5, container, false);
		
		checkbox = (CheckBox)v.findViewById(R.id.tab5_checkbox);
		
		
		asBtn = (Button)v.findViewById(R.id.tab5_btn_newAndAS);
		asBtn.setOnClickListener(this);
		
			Log.d("tab5", "isRegisteredOnServer : " + GCMRegistrar.isRegisteredOnServer(getActivity()));
			// An empty registration id means the device is not registered, so the box starts
			// unchecked; any non-empty id starts it checked.
			if (GCMRegistrar.getRegistrationId(getActivity()).equals("")) {
		    	checkbox.setChecked(false);
		    	pushNotiOn = false;
		    	Log.d("tab5", "regID = false");
		    	}else{
		    		checkbox.setChecked(true);
		    		pushNotiOn = true;
		    		Log.d("tab5", "regID = true");
		    	}
		
		// The listener is attached after the initial setChecked, so restoring the state here does
		// not trigger a register or unregister call.
		checkbox.setOnCheckedChangeListener(new checkChanged());
		
		// Both calls go through the host activity and do nothing when it is not MainActivity.
		setTopBarHeight(1, "설정");
		setCallBtn(0, "");
		
		callBtn = (Button) v.findViewById(R.id.tab4_button_call);
		mailBtn = (Button) v.findViewById(R.id.tab4_button_mail);
		smsBtn = (Button) v.findViewById(R.id.tab4_button_sms);
		
		smsBtn2 = (Button) v.findViewById(R.id.button1);
		
		imageButton1 = (ImageView) v.findViewById(R.id.imageButton1);
		imageButton2 = (ImageView) v.findViewById(R.id.imageButton2);
		
		
		callBtn.setVisibility(View.INVISIBLE);
		mailBtn.setVisibility(View.INVISIBLE);
		smsBtn.setVisibility(View.INVISIBLE);
		
		addrTV = (TextView) v.findViewById(R.id.tab4_tv_addr);
		phoneTV = (TextView) v.findViewById(R.id.tab4_tv_phone);
		companyTV = (TextView) v.findViewById(R.id.tab4_tv_compuny);
		
		callBtn.setOnClickListener(this);
		mailBtn.setOnClickListener(this);
		smsBtn.setOnClickListener(this);
		
		smsBtn2.setOnClickListener(this);
		
		imageButton1.setOnClickListener(this);
		imageButton2.setOnClickListener(this);
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		

		
		// Runs on every resume, so returning to this tab fetches the company data again; the query
		// carries MainActivity.AppID.
		new parsingStartAsync().execute("http://api.host-one.example/_admMng/_board/process/map_list.php?appid="+MainActivity.AppID);
	}
	// 탑바의 높이 조절하기
	private void setTopBarHeight(int i, String title){
		Activity parent = getActivity();
		if (parent instanceof MainActivity) {
			((MainActivity)parent).setTopBar(i, title);
		}
	}
	public void setCallBtn(int yandno, String yn){
		Activity parent = getActivity();
		if (parent instanceof MainActivity) {
			((MainActivity)parent).setCallBtn(yandno, yn);
		}
	}
	
	private class parsingStartAsync extends AsyncTask<Object, Void, Void>{
		private String url;
		@Override
		protected Void doInBackground(Object... params) {
			url = (String)params[0];
			Log.d("tab4", "url : " + url);
			JSONParser parser = new JSONParser();
			JSONObject json = parser.getJSONFromUrl(url);
			Log.d("tab4", "jsonObject : " + json);
			try {
				Log.d("tab4", "map list : " + json.getJSONArray("map_list"));
				companyInfo = json.getJSONArray("map_list");
				// Only the first entry of map_list is used. An empty array throws JSONException
				// here, which is caught, so infoObj keeps its earlier value, null on the first
				// load.
				infoObj = companyInfo.getJSONObject(0);

			} catch (JSONException e) {
				e.printStackTrace();
			
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			setTextInfo();
		}	
	}
	private void setTextInfo(){
		try {
			
			// getString throws when a key is missing, and the catch below then stops filling at
			// that key. For example, a response without "mail" leaves the mail button hidden, the
			// address and phone text unset and the Kakao fields null. A null infoObj fails on this
			// first line the same way.
			companyName = infoObj.getString("company");
			companyAddr = infoObj.getString("address");
			mobileNum = infoObj.getString("mobilenumber");
			// Each button is shown only for a non-empty value: a mobilenumber of "" keeps the SMS
			// button hidden.
			if(mobileNum.length()>0){
				smsBtn.setVisibility(View.VISIBLE);
			}
			phoneNum = infoObj.getString("phonenumber");
			if(phoneNum.length()>0){
				callBtn.setVisibility(View.VISIBLE);
			}
			emailAddr = infoObj.getString("mail");
			if(emailAddr.length()>0){
				mailBtn.setVisibility(View.VISIBLE);
			}
			
			addrTV.setText(" 주소: " + companyAddr);
			phoneTV.setText(" 전화: " + phoneNum);
			companyTV.setText(companyName);
//==== kakao			
			
			kimage = infoObj.getString("img");
			// Image size is kept as text; the Kakao branch of onClick parses it to int when
			// sending.
			kwidth = infoObj.getString("width");
			kheight = infoObj.getString("height");
			appUrl = infoObj.getString("url2");
			
			

		} catch (Exception e) {
			
			e.printStackTrace();
		}
	
	}
	
	
	
	/**
	 * Checking calls MainActivity.registerOnGCM and unchecking calls GCMRegistrar.unregister.
	 * Either way the box is made unclickable and re-enabled after 3000 ms, and the opposite
	 * branch's pending re-enable is removed first. If the host is not MainActivity, checking
	 * registers nothing and leaves pushNotiOn unchanged.
	 */
	class checkChanged implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				handler.removeCallbacks(myRunnableForOff);
				checkbox.setClickable(false);
				Activity parent = getActivity();
				if (parent instanceof MainActivity) {
					((MainActivity)parent).registerOnGCM();
					pushNotiOn = true;
					Log.d("tab5","on");
			    }
			     handler.postDelayed(myRunnableForOn, 3000);
			} else {
				handler.removeCallbacks(myRunnableForOn);
				checkbox.setClickable(false);
				GCMRegistrar.unregister(getActivity());
				handler.postDelayed(myRunnableForOff, 3000);
				pushNotiOn = false;
				Log.d("tab5","off");
			}
		}
	}
	@Override
	public void onDestroy() {
		Log.d("tab5", "onDestroy");
		// Dropping pending re-enables keeps them from running against the checkbox after the
		// fragment is destroyed.
		handler.removeCallbacks(myRunnableForOn);
		handler.removeCallbacks(myRunnableForOff);
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:{
			Log.d("button1", "click button1");
			// Opens an SMS composer with no recipient and a prefilled body that includes a link
			// built from MainActivity.AppID.
			Intent send_sms2 = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			send_sms2.putExtra("sms_body", "메시지 작성하기\n\nhttp://www.shop-portal.example/m/?"+MainActivity.AppID);
			startActivity(send_sms2);
			break;
		}
		case R.id.tab4_button_call:{
			Log.d("tab4", "phoneNum = " + phoneNum);
			Intent call_phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNum));
			startActivity(call_phone);
			break;
		}
		case R.id.tab4_button_mail:{
			Intent send_mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+emailAddr));
			startActivity(send_mail);
			break;
		}
		case R.id.tab4_button_sms:{
			Intent send_sms = new Intent (Intent.ACTION_VIEW, Uri.parse("smsto:"+mobileNum));
			send_sms.putExtra("sms_body", "메시지 작성하기");	
			startActivity(send_sms);	
			break;
		}
		case R.id.imageButton1:{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");

			PackageManager pm = v.getContext().getPackageManager();
			List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
			if(!resInfo.isEmpty()){
				boolean bFacebook = false;
				List<Intent> targetedShareIntents = new ArrayList<Intent>();
				for (ResolveInfo info : resInfo) {
					if(info.activityInfo.name.contains("facebook")){
						bFacebook = true;
						ActivityInfo activity = info.activityInfo;
						ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
						
		                intent.addCategory(Intent.CATEGORY_LAUNCHER);
		                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 
		                intent.setComponent(name);
						intent.putExtra(Intent.EXTRA_SUBJECT, companyName);
						intent.putExtra(Intent.EXTRA_TEXT, "앱 공유 주소 - "+appUrl);

						v.getContext().startActivity(intent);
						
					}
				}
				if(!bFacebook){
					Toast.makeText(v.getContext(), "페이스북 앱이 설지되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
				}			
			}
			break;
		}
		case R.id.imageButton2:{
			try {
				// Builds a KakaoTalk message with the company name, an image when kimage is set,
				// and an app-install button. kimage stays null until setTextInfo reads "img", and
				// then the image is left out.
				final KakaoLink kakaoLink = KakaoLink.getKakaoLink(v.getContext());
				final KakaoTalkLinkMessageBuilder kakaoBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
				
				
				
				
				kakaoBuilder.addText(companyName);
				if(kimage != null){
					// Width and height arrive as strings and must parse as decimal integers; otherwise nothing is sent.
					kakaoBuilder.addImage(kimage, Integer.parseInt(kwidth), Integer.parseInt(kheight));
				}			
				kakaoBuilder.addAppButton("앱 설치하러 가기");
			
				kakaoLink.sendMessage(kakaoBuilder, v.getContext());

			} catch (KakaoParameterException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.tab5_btn_newAndAS:{
			// Replaces contentLayout with a WebViewFrame on the help page; viewtype "no" makes
			// that frame hide the top bar, and the back stack entry lets Back return here.
			Fragment newFragment = new WebViewFrame();
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			
			
			Bundle args = new Bundle();// 번들을 생성한다.
			
			
			args.putString("link", "http://www.shop-portal.example/help/default.asp?appid="+MainActivity.AppID);// 번들에 값을 넣는다.
			args.putString("viewtype", "no");
			newFragment.setArguments(args);// 그 번들을 프래그먼트에 설정한다
			
			ft.replace(R.id.contentLayout, newFragment).addToBackStack(null);
			ft.commit();
			break;
		}
		default:
			break;
		}
		
	}


}
