/*
 * Hosts a WebView that opens a hotel location page, passing the longitude and latitude from the
 * launching intent as query parameters, and shows a progress dialog until a page finishes. After
 * the first page finishes, it asks the server for the app version through a WebMananger; the
 * callback parses the JSON reply and posts to the Handler, which compares it with the bundled
 * version string and offers an update. Accepting the update either opens a stored archive on
 * external storage, if it is not older than the server version, or starts DownloadFileService.
 * Pressing back twice within three seconds stops that service and kills the process.
 */
package com.valsavan.hotel.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valsavan.hotel.R;
import com.valsavan.hotel.httpcomm.IWebMsgCallBack;
import com.valsavan.hotel.httpcomm.WebMananger;
import com.valsavan.hotel.httpdown.DownloadFileService;

import java.io.File;
import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	public static final String TAG = "MainActivity";
	private WebView mWebView;
	/**
	 * EXIT_APP, GET_VERSION and FIRSTOPEN_URL are Handler message codes, while GET_VERSION_BIZCODE
	 * is passed to webManager.send and matched again in OnReceive.
	 */
	private final static int EXIT_APP=0;
	private final static int GET_VERSION=1;
	private final static int GET_VERSION_BIZCODE=101;
	private final static int FIRSTOPEN_URL=102;
	/**
	 * -1 means no coordinate, and it is also the default used when the intent lacks the extra.
	 */
	private double longtitude = -1;
	private double latitude = -1;
	private WebMananger webManager = null;
	private LoadWebMsgCallBack callback = null;
	/**
	 * Empty until OnReceive stores the server's version, and then read by the Handler, GetDownUrl
	 * and CheckDownFile.
	 */
	private String serverVersion = "";
	/**
	 * Time of the last back press in milliseconds; starting at 0 makes the first press always show
	 * the toast.
	 */
	private long firstTime = 0;
	private ProgressDialog dialog = null;
	/**
	 * Makes sure the version check runs only after the first page finishes, not on later
	 * navigations.
	 */
	private boolean firstOpenURL = false;
	
	private Handler mHandler=new Handler(){//由于ui线程是非安全的，所以要采用Handler的方式来进行异步调用
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==EXIT_APP){//当接收到关闭应用的消息的时候则执行挂起休眼50毫秒并退出
				try {
					// An interrupt during the 50 ms sleep is caught before killProcess runs, so
					// the process then stays alive.
					Thread.sleep(50);
					android.os.Process.killProcess(android.os.Process.myPid());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if(msg.what==GET_VERSION) {
				String strVersion = getString(R.string.version);
				// For example, a server version of "1.10" against a bundled "1.9" gives 10 > 9, so
				// the dialog opens; an equal or older server version does nothing.
				if( compareVersion(serverVersion, strVersion) > 0 ) 
				{
					showDownDlg();
				}
			} else if(msg.what==FIRSTOPEN_URL){
				CheckVersion();
			}
			super.handleMessage(msg);
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainactivity);
		initWebview();
		Intent intent = this.getIntent();
		if (intent != null) {
			// The key spelling "longtitude" must match the one used by the sender of this intent.
			longtitude = intent.getDoubleExtra("longtitude", -1);
			latitude = intent.getDoubleExtra("latitude", -1);
			String strUrl = "";
			//如果经纬度没有值 则不传经纬度
			if(longtitude==-1 | latitude==-1) {
				strUrl = "http://www.hotelservice.example/HotelLocation.html?locationX=&locationY=";
			} else {
				strUrl = "http://www.hotelservice.example/HotelLocation.html?locationX=" + String.valueOf(longtitude) + "&locationY=" + String.valueOf(latitude);
			}
			Log.i(TAG,strUrl);
			mWebView.loadUrl(strUrl);
			// Dismissed in onPageFinished.
			dialog = ProgressDialog.show(MainActivity.this, null, "加载中，请稍后..");
		}
		// The manager is created before any reply can be needed, because CheckVersion only runs
		// from a Handler message posted after a page finishes.
		callback = new LoadWebMsgCallBack();
		webManager = new WebMananger(false, callback);
		webManager.start();
	}
	
	public void CheckVersion() {
		String strUrl = "https://www.hotelservice.example/CheckAppVersion.html?appName=com.jjt.hotel";
		Log.i(TAG,strUrl);
		// The reply comes back through LoadWebMsgCallBack.OnReceive with this same business code.
		webManager.send(strUrl, GET_VERSION_BIZCODE);
	}
	
	public void GetDownUrl() {
		// Uses the serverVersion stored by OnReceive, so it is only meaningful after the version
		// reply has arrived.
		String strUrl = "https://www.hotelservice.example/UpdateApp.html?appName=com.jjt.hotel&version="+serverVersion;
		Log.i(TAG,strUrl);
		Intent intent = new Intent();
		intent.putExtra("DownUrl", strUrl);
		intent.setClass(getApplicationContext(), DownloadFileService.class);
		startService(intent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview() {
		mWebView = findViewById(R.id.main_webview);
		// 如果访问的页面中有Javascript，则webview必须设置支持Javascript
		this.mWebView.getSettings().setJavaScriptEnabled(true);
		this.mWebView.getSettings().setUseWideViewPort(false);
		this.mWebView.getSettings().setSupportZoom(true);
		this.mWebView.getSettings().setBuiltInZoomControls(true);
		this.mWebView.getSettings().setUseWideViewPort(true);
		this.mWebView.getSettings().setLoadWithOverviewMode(true);// 以概览模式加载页面
		this.mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条风格，滚动条不占用空间，直接覆盖在网页上
		this.mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Focus is requested again on every progress update.
				view.requestFocus();
			}
			
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				return super.onConsoleMessage(consoleMessage);
			}
			
		});
		this.mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Network images stay blocked while the page loads and are unblocked in onPageFinished, so
		// text can render first.
		this.mWebView.getSettings().setBlockNetworkImage(true);
		this.mWebView.setWebViewClient(new MyWebViewClient());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();  
				// For example, a press at 10000 ms with firstTime 0 shows the toast and stores
				// 10000; a press at 12000 ms is within 3000 ms and exits.
				if (secondTime - firstTime > 3000) {  
					 Toast.makeText(this, R.string.exit_app, Toast.LENGTH_LONG).show();
					 firstTime = secondTime;
				} else {
					Intent intent = new Intent(getApplicationContext(),DownloadFileService.class);
					stopService(intent);
					mHandler.sendEmptyMessage(EXIT_APP);
				}    
        } else {
            return super.onKeyDown(keyCode, event);
        }
		// Returning true consumes the back key, so the WebView never navigates back through its
		// history.
		return true;
	}
	
	private class MyWebViewClient extends WebViewClient {
		// 当所有页面加载完成后的回调
		  public void onPageFinished(WebView view, String url) {
			mWebView.getSettings().setBlockNetworkImage(false);
			Log.i(TAG, "onPageFinished");
			dialog.dismiss();
			if( firstOpenURL == false ) {
				 mHandler.sendEmptyMessage(FIRSTOPEN_URL);
				 firstOpenURL = true;
			}
		}

		// 当开始加载页面的时候调用
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.i(TAG, "onPageStarted");

		}

		// 这一步可让你控制WebView载入新页面时的动作，而不会跳转至另一个浏览器。
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean bOverRide = false;
			Log.i(TAG,"shouldOverrideUrlLoading");
			// A URL containing "tel:" or "mailto:" anywhere returns false and is left to the
			// system; every other URL is loaded in this WebView.
			if (url.indexOf("tel:")<0 && url.indexOf("mailto:")<0 ) {
				mWebView.loadUrl(url);
				bOverRide = true; // 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
			}
			return bOverRide;
		}

	}
	
	
	public class LoadWebMsgCallBack implements IWebMsgCallBack {
		
		@Override
		public void OnReceive(int bizCode, String strRecvData) {
			// Other business codes are ignored; a reply without a "version" field throws
			// JSONException, which is printed, and no message is posted.
			if( bizCode == GET_VERSION_BIZCODE ) 
			{
				try {
					JSONObject jsonObject = new JSONObject(strRecvData);
					serverVersion = jsonObject.getString("version");
					mHandler.sendEmptyMessage(GET_VERSION);
					
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public void OnSend(int bizCode, long lErrorCode) {
			
		}
		
	}
	
	public void showDownDlg() {
	   Dialog alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.updatetitle)).setMessage(getString(R.string.updatemessage)).setPositiveButton(getString(R.string.sure), new android.content.DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int m_nWhich)  {
	    	// An archive that is present and recent enough is opened for installing; otherwise a
	    	// new download is started.
	    	if( CheckDownFile() ==  true)
	    	{
	    		Intent intent = new Intent();        
	    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);      
	    		intent.setAction(Intent.ACTION_VIEW);  
	    		String FileFolder = Environment.getExternalStorageDirectory() + "/valsavan";
	    		String archiveFilePath = FileFolder + "/valsavan.apk";
	    		File upgradeFile = new File(archiveFilePath);
	    		intent.setDataAndType(Uri.fromFile(upgradeFile), "application/vnd.android.package-archive");  
                startActivity(intent);
	    	} else {
	    		GetDownUrl();
	    	}
	    	
	     }    
		}).setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {  
		  @Override  
		  public void onClick(DialogInterface dialog, int m_nWhich) {  
		  }    
		 }).create();  
		 alertDialog.show();  
		}

	
	public boolean CheckDownFile()
	{
		// Returns true only when the archive exists, parses as a package, and its versionName is
		// not older than serverVersion; in every other case the whole folder is deleted when the
		// archive exists. For example, an archive at 1.2 with the server at 1.3 deletes the folder
		// and returns false.
		boolean bFileUpToDate = false;
		String FileFolder = Environment.getExternalStorageDirectory() + "/valsavan";
		String archiveFilePath = FileFolder + "/valsavan.apk";
		File upgradeFile = new File(archiveFilePath);	             	           
		if(upgradeFile.exists())
		{
			bFileUpToDate = true;
			PackageManager pm = getPackageManager();    
			PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);    
			if(info != null){            
				String version = info.versionName;
				if( compareVersion(serverVersion, version) > 0 )
				{
					bFileUpToDate = false;
					//删除该文件所在的文件夹
					deleteDirectory(FileFolder);
				}
			}
			else
			{
				bFileUpToDate = false;
				//删除该文件所在的文件夹
				deleteDirectory(FileFolder);
			}
		}
		return bFileUpToDate;
	}
	
	//按点分隔的各段比较版本号，数字段按数值比较，如 1.10 新于 1.9
	private static int compareVersion(String v1, String v2) {
		// A missing segment counts as "0", so "1.0" equals "1", and a large digit run is compared
		// through BigInteger so it cannot overflow.
		String[] a = v1.split("\\."), b = v2.split("\\.");
		for (int i = 0; i < a.length || i < b.length; i++) {
			String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
			// If either segment is not purely digits, the pair is compared as strings, so "2.a"
			// against "2.b" gives a negative result.
			int c = x.matches("\\d+") && y.matches("\\d+") ? new BigInteger(x).compareTo(new BigInteger(y)) : x.compareTo(y);
			// Returns the first non-zero difference, whose size for string segments can exceed 1,
			// so callers only test the sign.
			if (c != 0) return c;
		}
		return 0;
	}
	
	/**
	 * Deletes the directory recursively and returns false for a missing path or a non-directory.
	 */
	public boolean deleteDirectory(String sPath) {
	  //如果sPath不以文件分隔符结尾，自动添加文件分隔符
	  if (!sPath.endsWith(File.separator)) {
	   sPath = sPath + File.separator;
	  }
	  File dirFile = new File(sPath);
	  //如果dir对应的文件不存在，或者不是一个目录，则退出
	  if (!dirFile.exists() || !dirFile.isDirectory()) {
	   return false;
	  }
	  boolean flag = true;
	  //删除文件夹下的所有文件(包括子目录)
	  File[] files = dirFile.listFiles();
	  for (int i = 0; i < files.length; i++) {
	   //删除子文件
	   if (files[i].isFile()) {
	    flag = files[i].delete();
	    // Stops at the first failed deletion, leaving the remaining entries in place and making
	    // the whole call return false.
	    if (!flag) break;
	   } //删除子目录
	   else {
	    flag = deleteDirectory(files[i].getAbsolutePath());
	    if (!flag) break;
	   }
	  }
	  if (!flag) return false;
	  //删除当前目录
	  if (dirFile.delete()) {
	   return true;
	  } else {
	   return false;
	  }
	 }


	
}
