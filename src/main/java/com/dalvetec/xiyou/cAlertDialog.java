/*
 * Shows the game's quit, version and update-info dialogs and reports the player's choice to native
 * code through cppQuit. Notice pages are handed to WebViewActivity, and closing one is reported
 * through noticeDialogQuit. setContext must run first, because each dialog is built on the static
 * ctx, which is also passed to WebViewActivity. Each show method posts its work to a main-looper
 * Handler, so callers on the game or native thread can use them.
 */
package com.dalvetec.xiyou;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public class cAlertDialog {
	static String TAG = "cAlertDialog";
	/**
	 * Stays null until setContext runs, and every dialog builder and the layout inflater depend on
	 * it.
	 */
	static Context ctx = null ;
	public static void setContext(Context context){
		ctx = context;
		WebViewActivity.setContext(ctx);
	}
	
	public static void showQuitDialog() {
		final String title = "提示";
		final String message = "您确定要退出游戏吗?";
		// AlertDialog must be built and shown on the UI thread, so the work is posted rather than
		// run on the caller's thread.
		Handler h=new Handler(Looper.getMainLooper());
	    h.post(new Runnable(){
	        public void run(){
				AlertDialog.Builder b = new AlertDialog.Builder(ctx);
				b.setTitle(title);
				b.setMessage(message);
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			    	@Override
			    	public void onClick(DialogInterface dlg, int w) {
			    		cppQuit();
			    	}
			    });
			    // The empty listener lets the default click behavior close the dialog, and the
			    // game keeps running.
			    b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			    	@Override
			    	public void onClick(DialogInterface dlg, int w) {
			    	}
			    });
			    b.show();
	        }
	    });	
	}
	
	public static void showVersionDialog(final String title,String message,final String url) {
		// Replaces the literal four-character text \r\n with a real newline, so server text like
		// "a\r\nb" shows on two lines.
		message = message.replace("\\r\\n", "\n");
		final String tmsg = message;
		Log.i(TAG,tmsg);
		Handler h=new Handler(Looper.getMainLooper());
	    h.post(new Runnable(){ 
	        public void run(){
	        	 LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	             // The message goes into editText2 of the verinfo_editbox layout, not through
	             // setMessage.
	             View view = inflater.inflate(R.layout.verinfo_editbox, null);
	        	 
	        	AlertDialog.Builder b = new AlertDialog.Builder(ctx);
	        	b.setTitle(title);
	        	b.setView(view);
				b.setPositiveButton("\u2026\u02dd\u00ba\u2202", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int w) {
						Log.i(TAG,"upgrade url:"+url);
						// Opens the upgrade url in a viewing app and then quits. Both buttons end
						// in cppQuit, so the game cannot go on past this dialog.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						ctx.startActivity(intent);
						cppQuit();
					}
				});
			    b.setNegativeButton("\u00d5\u00c0\u2265\u02c6", new DialogInterface.OnClickListener() {
			    	@Override
			    	public void onClick(DialogInterface dlg, int w) {
			    		cppQuit();
			    	}
			    }).show().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			    // The view was inflated before show(), so it can be found and filled after the
			    // dialog is already on screen.
			    EditText myEditText = (EditText) view.findViewById(R.id.editText2);
			    myEditText.setText(tmsg);
			    myEditText.clearFocus();
			    // With focus cleared and focusable off, the box only displays text and cannot be
			    // edited.
			    myEditText.setFocusable(false);
	        }
	    });	
	}

	public static void showNoticeURLDialog(String url){
		WebViewActivity.showWebViewDialog(url);
	}
	
	public static void closeNoticeURLDialog(){
		Log.e(TAG, "cAlertDialog:closeNoticeURLDialog");
		noticeDialogQuit();
	}
	
	/**
	 * Uses the same layout and newline handling as showVersionDialog, but its single button only
	 * dismisses the dialog, so play continues.
	 */
	public static void showUpdateInfoDialog(final String title,String message) {
		message = message.replace("\\r\\n", "\n");
		final String tmsg = message;
		Log.i(TAG,tmsg);
		Handler h=new Handler(Looper.getMainLooper());
	    h.post(new Runnable(){ 
	        public void run(){
	        	 LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	             View view = inflater.inflate(R.layout.verinfo_editbox, null);
	        	AlertDialog.Builder b = new AlertDialog.Builder(ctx);
	        	b.setTitle(title);
	        	b.setView(view);
				b.setPositiveButton("\u00bb\u2211\u2202\u00ae", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int w) {
						dlg.dismiss();
					}
				});
			    b.show().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			    EditText myEditText = (EditText) view.findViewById(R.id.editText2);
			    myEditText.setText(tmsg);
			    myEditText.clearFocus();
			    myEditText.setFocusable(false);
	        }
	    });	
	}
	
	/**
	 * implemented in native code
	 */
	public static native void cppQuit();
	/**
	 * implemented in native code
	 */
	public static native void noticeDialogQuit();
}
