/*
 * Shows a web page in a WebView inside the main activity's content area. onCreateView loads the
 * "link" argument with JavaScript on, exposes toastLong to pages as Android, and uses the
 * "viewtype", "title" and "callnumber" arguments to set the host's top bar and call button.
 * CustomWebClient keeps ordinary links in the view and hands tel:, mailto: and sms: links to other
 * apps. A page's file input opens a chooser for gallery or camera images, and onActivityResult
 * returns the chosen Uri to the callback saved when the chooser opened.
 */
package kr.valbevan.market02;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

public class WebViewFrame extends Fragment
{
	Activity mContext;
	WebView webView;
	Button button;
	public Uri imageUri;
	
	/**
	 * The page's pending upload callback: set when the chooser opens, called once with the result
	 * or null, then cleared.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private Uri mCapturedImageURI = null;
    private final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Activity's RESULT_OK: any other resultCode means the chooser was cancelled.
     */
    private final static int RESULT_OK = Activity.RESULT_OK;
	
	/**
	 * Pages call this as Android.toastLong(message) through the interface added in onCreateView;
	 * it uses mContext, so onCreateView must have run first.
	 */
	@JavascriptInterface
    public void toastLong(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }
	
	@JavascriptInterface
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.webviewframe, container, false);

		WebView wv = (WebView) v.findViewById(R.id.webview);
		mContext = getActivity();
		wv.addJavascriptInterface(this, "Android");
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setBuiltInZoomControls(true);
		// The start URL comes from the "link" argument, so the fragment must be created with
		// arguments.
		wv.loadUrl(getArguments().getString(linkURL));
		
		wv.setWebViewClient(new CustomWebClient());
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		
		wv.setWebChromeClient(new WebChromeClient() {

	        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

	            mUploadMessage = uploadMsg;
	            try {
	                // Create the picture folder on external storage

	                File imageStorageDir = new File(
	                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
	                        , "선택하세요.");


	                if (!imageStorageDir.exists()) {
	                    imageStorageDir.mkdirs();
	                }

	                // Create camera captured image file path and name
	                File file = new File(
	                        imageStorageDir + File.separator + "IMG"
	                                + String.valueOf(System.currentTimeMillis())
	                                + ".jpg");

	                mCapturedImageURI = Uri.fromFile(file);

	                // Camera capture image intent
	                final Intent captureIntent = new Intent(
	                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

	                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

	                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	                i.addCategory(Intent.CATEGORY_OPENABLE);
	                i.setType("image/*");

	                // Create file chooser intent
	                Intent chooserIntent = Intent.createChooser(i, "선택하세요");

	                // Set camera intent to file chooser
	                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS
	                        , new Parcelable[] { captureIntent });

	                // The picked image is delivered to onActivityResult
	                startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);

	            }
	            catch (Exception e) {
	                Toast.makeText(getBaseContext(), "Exception" + e,
	                		Toast.LENGTH_LONG).show();
	            }
	        }

	        // The capture hint is ignored and the call falls back to the two-argument form.
	        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

	            openFileChooser(uploadMsg, "");

	        }

		    @Override
		    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		    	super.onConsoleMessage(message, lineNumber, sourceID);
		    }
		 
		    // Returning true marks the message handled; it is passed to the older three-argument
		    // callback, which only calls super.
		    @Override
		    public boolean onConsoleMessage(ConsoleMessage cm) {
		    	onConsoleMessage(cm.message(), cm.lineNumber(), cm.sourceId());
		        return true;
		    }
		});
		
		try {
			String viewtype = null;
			Bundle args = getArguments();
			
			Log.v("mmm","웹뷰기본뷰타입값은 널 ="+viewtype);
			
			// A missing viewtype gives null, and equals then throws below; the catch leaves the
			// top bar as it was.
			viewtype = args.getString(WebViewFrame.viewtype);
			
			Log.v("mmm","리스트에서 받은뷰타입 ="+viewtype);
			
			
			// "no" hides the top bar, "in" shows it with a generic title, and any other value
			// leaves it unchanged.
			if(viewtype.equals("no")){
				setTopBarHeight(0, "");
				Log.v("mmm","뷰타입이no ="+viewtype);
				
			}else if(viewtype.equals("in")){
				setTopBarHeight(1, "관련링크");
				Log.v("mmm","topBarTitle ="+WebViewFrame.topBarTitle);
			// The generic title is replaced only by a non-empty "title" argument, and the call
			// button is offered only in that case, when "callnumber" is non-empty too. A missing
			// title or number throws on length() and is caught, keeping what was set so far.
			if (getArguments().getString(WebViewFrame.topBarTitle).length() > 0){
				setTopBarHeight(1,getArguments().getString(WebViewFrame.topBarTitle));
				Log.v("mmm","네비타이틀에 표시될 ="+WebViewFrame.topBarTitle);
				
				Log.v("mmm","callnumber is ="+WebViewFrame.callnumber);
				if (getArguments().getString(WebViewFrame.callnumber).length()>0){
				setCallBtn(1,getArguments().getString(WebViewFrame.callnumber));
				Log.v("mmm","전화버튼에넘기는번호 ="+WebViewFrame.callnumber);
						}
			}else{
				setTopBarHeight(1, "관련링크");
					}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return v;
	}
	 
	private class CustomWebClient extends WebViewClient{
		   
		   @Override
		   public boolean shouldOverrideUrlLoading(WebView view, String url) {
			   if (url.startsWith("tel:")) {
			    	Intent call_phone = new Intent (Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(call_phone);	
			    }else if (url.startsWith("mailto:")) {
			    	Intent mailto = new Intent (Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(mailto);	
			    }else if (url.startsWith("sms:")) {
			    	Intent sms = new Intent (Intent.ACTION_VIEW, Uri.parse(url));
			    	startActivity(sms);	
			    } else {
			    	view.loadUrl(url);
			    }
			    return true;
			   }
		    }
	    
	    
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	        super.onActivityResult(requestCode, resultCode, intent);
	        
	        Log.v("mmm","value ="+requestCode);
	        Log.v("mmm","value ="+resultCode);
	        Log.v("mmm","intent ="+intent);
	        
	        // Only the file chooser's request code is handled, and only while a callback is
	        // waiting.
	        if(requestCode == FILECHOOSER_RESULTCODE){  
	            Log.v("mmm","value ="+requestCode);
	            if(mUploadMessage != null){
	                Uri result = null;
	                

	                try{
	                    // A cancelled chooser gives no file. A null intent is treated as a camera
	                    // capture, which wrote to mCapturedImageURI through EXTRA_OUTPUT.
	                    if(resultCode != RESULT_OK){
	                        result = null;
	                    }else if(intent == null){
	                        result = mCapturedImageURI;
	                    }else{
	                        result = intent.getData();
	                    }
	                    
	                    Log.v("mmm","RESULT_OK ="+RESULT_OK);

	                }catch(Exception e){
	                    Toast.makeText(getApplicationContext(), "activity:"+e, Toast.LENGTH_LONG).show();
	                }

	                // The callback gets a value even on cancel, and clearing it afterwards lets
	                // the next file input start a fresh request.
	                mUploadMessage.onReceiveValue(result);
	                mUploadMessage = null;
	            }
	        }

	    }
	      

	/**
	 * Bundle keys read in onCreateView; callers building the arguments must use the same strings,
	 * as the help page opened from Tab5Fragment does with "link" and "viewtype".
	 */
	static final String callnumber = "callnumber";
	static final String linkURL = "link";
	static final String topBarTitle = "title";
	static final String viewtype = "viewtype";
	
	  protected Context getBaseContext() {
		return null;
	}
	private Context getApplicationContext() {
		return null;
	}
		// 탑바의 높이 조절하기
		private void setTopBarHeight(int i, String title){
			// Forwards to MainActivity; when the fragment is detached getActivity is null,
			// instanceof is false, and nothing happens.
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

}
