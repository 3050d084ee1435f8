/*
 * Shows a web page inside a dialog with a close button, and can be called from any thread because
 * the work is posted to the main looper. setContext must be called first, since the dialog is
 * built on the shared static context. The activity itself only runs its parent's onCreate.
 */
package com.dalvetec.xiyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

public class WebViewActivity extends Activity {
    /**
     * Set by setContext and shared by every dialog; it is null until then, so the builder has no
     * context to use.
     */
    static Context ctx;
    static String TAG = "WebViewActivity";
    // 定义WebView
    public WebView webView;
    
    public static void setContext(Context context){
    	ctx = context;
    }
    
    /**
     * The url is captured and only loaded once the main looper runs the posted task, so the caller
     * returns before the dialog appears.
     */
    public static void showWebViewDialog(final String url){
    	Handler mainHandler = new Handler(Looper.getMainLooper());
    	
    	Runnable myRunnable = new Runnable() {

    	    @Override
    	    public void run() {
    	        final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
                dialog.show();

                Window window = dialog.getWindow();
                // Both later lookups go through this window, so activity_web_view must contain
                // btn_close and webView1.
                window.setContentView(R.layout.activity_web_view);
                
                final ImageButton b = (ImageButton)window.findViewById(R.id.btn_close);
                b.setOnClickListener(new View.OnClickListener(){

        			@Override
        			public void onClick(View v) {
        				b.setBackgroundResource(R.drawable.button_universal_1over);
        				dialog.dismiss();
        				// After the dialog is dismissed, cAlertDialog.closeNoticeURLDialog is also
        				// called on each close.
        				cAlertDialog.closeNoticeURLDialog();
        			}
                	
                });
                
                WebView wv = (WebView)window.findViewById(R.id.webView1);
                Log.e(TAG, "load url:" + url);
                wv.loadUrl(url);
                // Installed after the first load, so later link clicks stay in this same view.
                wv.setWebViewClient(new MyWebViewClient());
    	    }
    	};

    	mainHandler.post(myRunnable);          	
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
