/*
 * Routes debug logging through static flags. Messages go to logcat when info or error output is
 * on, and are appended to a tag file in external storage, with a timestamp and tag, when
 * self-tagging is on. refreshFlags turns self-tagging on only if that file already exists, and
 * then forces info and error output on too, so it should run before logging. reportDebug sends
 * failure details as an analytics event through DCEvent rather than to logcat.
 */
package com.dataeye.c;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dataeye.DCEvent;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DebugLog {

    public static boolean infoEnabled = false;
    public static boolean errorEnabled = false;
    private static boolean selfTagEnabled = false;
    public static boolean debugEventEnabled = true;

	/**
	 * The first param is always appended, even when it is null, but later nulls are skipped with
	 * their separator, so join(",", "a", null, "b") gives "a,b".
	 */
	private static String join(String separator, Object... params){
		if (params == null || params.length == 0){
			return "";
		}
		StringBuilder builder = new StringBuilder();
		builder.append(params[0]);
		for (int i = 1; i < params.length; i++){
			if (params[i] == null){
				continue;
			}
			builder.append(separator);
			builder.append(params[i].toString());
		}
		return builder.toString();
	}
	
	/**
	 * This never turns info or error output off; a missing path or file only clears self-tagging.
	 */
	public static void refreshFlags(){
		if (TextUtils.isEmpty(externalDirPath())){
			selfTagEnabled = false;
			return;
		}
		File file = new File(externalDirPath() + File.separator + "AbcDEfghijklmnopqrsTuvwxYz.tag");
		if (!file.exists()){
			selfTagEnabled = false;
			return;
		}
		selfTagEnabled = true;
		infoEnabled = (infoEnabled || selfTagEnabled);
		errorEnabled = (errorEnabled || selfTagEnabled);
	}
		
	public static void selfLog(String message){
		
		if(selfTagEnabled)
			Log.e("DESelf_Tag", message +" "+"");
			
		if(selfTagEnabled)
			writeFile("DESelf_Tag",message +" "+"");
	}
	
	/**
	 * File writing depends only on self-tagging, not on infoEnabled.
	 */
	public static void log(String tag, String message){
		
		if (infoEnabled){
			Log.i(tag, message);
		}
		
		if(selfTagEnabled)
			writeFile(tag,message);
	}
	
	public static void reportDebug(String clz, String method, String error,Object ... args){
		if (debugEventEnabled){
			Map<String, String> map = new HashMap<String, String>();
			map.put("clz", clz);
			map.put("method", method);
			map.put("failReason", error);
			// Nulls after the first argument are dropped, as described in join.
			map.put("args", join(",", args));
			DCEvent.onEvent("_DESelf_Debug", map);
		}
	}
	
	/**
	 * Logcat always uses the fixed tag DCLOG, while the file line keeps the given tag.
	 */
	public static void log(String tag, String message, Throwable exception){
		
		if (errorEnabled){
            Log.e("DCLOG",message,exception);
		}
	  
	  if(selfTagEnabled)
	      writeFile(tag,message,exception);	  
	}
    
	public static void selfLog(String message,
			Throwable exception){
		
		if(selfTagEnabled)
			Log.e("DESelf_Tag", message +"\n" + "",exception);
		
	  if(selfTagEnabled)
	      writeFile("DESelf_Tag",message +"\n" + "",exception);		
	}
	
	private static String externalDirPath(){
		File f = null;
		
		// An empty path is returned when storage is not mounted, which turns off both refreshFlags
		// and writeFile.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			f = Environment.getExternalStorageDirectory();
		}
			
		if(f!=null)
			return f.toString();
		else
			return "";
	}
	
	
	public static void logInfo(String message)
	{
		log("DCLOG", message);
	}
	
	
	public static void logThrowable(String message,Throwable exception)
	{
	  log("DCLOG", message,exception);
	}
	
	public static void logMessage(String message)
	{
		// The null throwable sends this down the error-flag path without a stack trace.
		log("DCLOG", message,null);
	}	
	
	private static void writeFile(String tag,String message)
	{
	  writeFile(tag,message,null);
	  
	}
	
	private static void writeFile(String tag,String strMsg,Throwable exception)
	{
    String dirPath=externalDirPath();
    
    if(TextUtils.isEmpty(dirPath))
      return;
      
    //打印时间
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm:ss:SSS", Locale.CHINA);  
    // The pattern gives the time down to milliseconds; the line is then date, tag and message
    // separated by four spaces.
    String localDate = sdf.format(new Date());  
    
    //打印内容
    StringBuffer sb = new StringBuffer();
    sb.append(localDate).append("    ").append(tag).append("    ").append(strMsg).append("\n");
    
    //打印异常 
    if (exception != null) 
    {
      StringWriter strWriter = new StringWriter();
      exception.printStackTrace(new PrintWriter(strWriter));
      sb.append("StackTrace:").append(strWriter.getBuffer()).append("\n");
    }
    
    //写文件
    FileWriter fw = null;
    try
    {
      // The second argument true opens the file for appending, so each entry adds to the same file
      // whose presence turned self-tagging on.
      fw = new FileWriter(dirPath + File.separator + "AbcDEfghijklmnopqrsTuvwxYz.tag",true);
      fw.write(sb.toString());
      fw.close();
    } catch (Exception e) {
      try{fw.close();}catch(Exception innerException){}
      return;
    }
    finally
    {
      try{fw.close();}catch(Exception e){}
    }

	}

}
