package com.yg.xmxx.servers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Static helpers that read phone identifiers and post them, together with a function name, as a
 * form request.
 */
public class RecordOperate {
	
	/**
	 * The TelephonyManager getters below need the phone-state permission, throw SecurityException
	 * without it, and may return null.
	 */
	public static TelephonyManager getTelephonyManager(Context context){
		return (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public static String getDeviceId(Context context) { 
		TelephonyManager tm = getTelephonyManager(context);
		return tm.getDeviceId();
	}
	
	public static String getDeviceSoftwareVersion(Context context){
		TelephonyManager tm = getTelephonyManager(context);
		return tm.getDeviceSoftwareVersion();
	}
	
	public static String getSubscriberId(Context context) {
		TelephonyManager tm = getTelephonyManager(context);
		return tm.getSubscriberId();
	}
	
	public static String getPhonenumber(Context context){
		TelephonyManager tm = getTelephonyManager(context);
		return tm.getLine1Number();
	}
	
	/**
	 * Returns "" if the package lookup fails.
	 */
	public static String getPackageName(Context context){
		PackageManager pm;
		String packagename = "";
		try {  
			pm = context.getPackageManager();  
	        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);  
	        packagename = pi.packageName;  
	    } catch (Exception e) { 
	    	
	    }
		return packagename;
	}
	
	/**
	 * The identifiers are read outside the try below, so a SecurityException from them reaches the
	 * caller.
	 */
	public static void sendOperate(Context mContext,String funname){
		String imsi = getSubscriberId(mContext);
		String phonenumber = getPhonenumber(mContext);
		String packagename = getPackageName(mContext);
		sendOperate(funname,imsi,phonenumber,packagename);
	}
	
	/**
	 * Posts func, imsi, phonenumber and packagename as UTF-8 form fields. It blocks the calling
	 * thread, and every exception is swallowed, including Android's refusal of network calls on
	 * the main thread, so the caller never learns the outcome. The response is not read.
	 */
	public static void sendOperate(String funname,String imsi,String phonenumber,String packagename){
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair bnfunname = new BasicNameValuePair("func", 
					funname);
			BasicNameValuePair bnimsi = new BasicNameValuePair("imsi", 
					imsi);		
			BasicNameValuePair bnphonenumber = new BasicNameValuePair("phonenumber", 
					phonenumber);		
			BasicNameValuePair bnpackagename = new BasicNameValuePair("packagename", 
					packagename);		
			params.add(bnfunname);
			params.add(bnimsi);
			params.add(bnphonenumber);
			params.add(bnpackagename);
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			HttpPost httpPost = new HttpPost("https://www.songbox.example/crbtbox/recordoperate.php");
			httpPost.setEntity(entity);
			httpClient.execute(httpPost);
			// Closes the connection and the response with it.
			httpClient.getConnectionManager().shutdown();
		}catch(Exception e){	
		}
	}
}
