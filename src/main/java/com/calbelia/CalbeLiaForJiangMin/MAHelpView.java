/*
 * Shows a web page in a WebView, taking the title and address from the starting intent's
 * xz_url_form_title and xz_url_toload extras. Every link the page follows is intercepted. If an
 * installed package carries a particular label, the link goes to that app through a custom intent
 * action. Otherwise it loads in the WebView, and the first time in each activity instance a fixed
 * external page is also opened.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;
import java.util.Map;

public class MAHelpView extends Activity {
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) //横屏
		{
			
		}
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) //竖屏
		{
			
		}
	}
	
	protected void loadHelp(){
    	wv = (WebView)findViewById( R.id.mahelpwebview );
		wv.getSettings().setJavaScriptEnabled(true);
    	// Returning true stops the WebView from navigating by itself; each branch either passes
    	// the url out or calls loadUrl explicitly.
    	wv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //如果安装了QQ浏览器使用QQ浏览器打开，如果没有安装使用WebView打开
            	
            	if (isInstalledQQBrowser()) {
            		doQQOpenUrl(view, url);
                }else if(!isShowedQQBDlWap){
            		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://mtthome.3g.qq.com/sd/d?action=index&channel_id=20577")); 
            	    MAHelpView.this.startActivity(intent);
            	    isShowedQQBDlWap = true;
            	    view.loadUrl(url);
            	}else{
            		view.loadUrl(url);
            	}
                return true;
            }
        });
    	String strTitle = getIntent().getStringExtra( "xz_url_form_title" );
    	String strUrl = getIntent().getStringExtra( "xz_url_toload" );
    	this.setTitle( strTitle );
    	wv.loadUrl( strUrl );
    	
}
    
    WebView wv;
    boolean isShowedQQBDlWap = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mahelpview);
        // The flag is reset before loadHelp, so a newly created instance can show the external
        // page again.
        isShowedQQBDlWap = false;
        loadHelp();
    }
    
    public void doQQOpenUrl(WebView wv, String url){
		//直接调浏览器去打开这个QQ.URL
    	Intent intent = new Intent("com.tencent.QQBrowser.action.VIEW");
    	// The url travels as intent data under a custom action, so the receiving activity decides
    	// how to open it.
    	intent.setData(Uri.parse(url));
    	startActivity(intent);
	}

	public boolean isInstalledQQBrowser(){
		//findout whether QQBrowser exists
		boolean isInstalled = false;
		// Walks every installed package and compares its label to a fixed name, ignoring case, and
		// stops at the first match. Each map must hold its PackageInfo under app_in_mem. The scan
		// repeats on every intercepted link.
		List<Map<String, PackageInfo>> lp = MAPkgManager.getMAPkgManager(this).getAllInstalledPackage();
		for( Map<String, PackageInfo> map : lp) {
			PackageInfo pkgInfo = map.get("app_in_mem");
			String pkgLable = MAPkgManager.getMAPkgManager(this).getPackageLable(pkgInfo.packageName);
			if(pkgLable.equalsIgnoreCase("QQ浏览器")){
				isInstalled = true;
				break;
			}			
		}
		return isInstalled;
	}
    
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		return super.onKeyDown(keyCode, event);
	}  
    
}
