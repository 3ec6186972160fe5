/*
 * Downloads a remote settings file in the background, decrypts it and copies the entries of its
 * "control" object into the shared preferences store, then fetches a message list and posts a
 * notification when the stored message number has moved ahead. Every preference key, and nearly
 * every value, goes through encrypt or decrypt, which use one fixed AES key, so a value can only
 * be found again if both the write and the read go through those helpers. doInBackground drives
 * the whole flow, and onPostExecute counts consecutive failures. After more than five failures the
 * fetch is skipped until Const.ERROR_DURATION has passed. A type of 3 only reports a message click
 * to the stats endpoint.
 */
package com.bririlix.real3dsound;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bririlix.real3dsoundfree.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * The String parameters are read only in type 3, where the first one is a message id. The result
 * is "ok", "error" or null, and onPostExecute uses it to reset or raise the failure counter.
 */
class updateFetcher extends AsyncTask<String, Integer, String> {

	Context context;
	Activity activity;
	Dialog dialog;
	private SharedPreferencesDatabase prefDB;
	Util util = null;
	long updateDurationTime;
	/**
	 * Type 3 reports a click, type 0 pings while updates are held back, and type 2 leaves util
	 * null. Every other value runs the normal update.
	 */
	int type = -1;
	
	NotificationManager mNotificationManager;
	/**
	 * This field is static, so the last stats response parsed by sendStatToServer is shared by all
	 * instances. The local json declared inside doInBackground hides it.
	 */
	static JSONObject json = null;
	
	public updateFetcher(Context context, Activity activity, Dialog dialog, int type) {
		this.activity = activity;
		this.context = context;
		this.dialog = dialog;
		this.type = type;
		prefDB = SharedPreferencesDatabase.getInstance(context);
		// For type 2, util stays null, so any later use of it must allow for null.
		if (this.type != 2)
			util = new Util(activity, context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		
		if (type == 3){//sendStatToServer
			int message_id = 0;
			try {
				// A non-numeric id is logged and left at 0, and the click is still reported with
				// id 0.
				message_id = Integer.parseInt(params[0]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			sendStatToServer(context, 2, message_id);//mode 2 = message click
			// Returning "ok" makes onPostExecute reset the failure counter, even though the stats
			// call itself may have failed.
			return "ok";
		}
		
		try {
			//check NumberUpdateError
			int number_update_error = Integer.parseInt( decrypt(  prefDB.getString(encrypt("NumberUpdateError"),encrypt("0")) ));
			if (number_update_error > 5){//there were more than 5 errors in update
				long updateCheckErrorTime = Long.parseLong( decrypt(  prefDB.getString(encrypt("UpdateCheckErrorTime"),encrypt("0")) ));
				// Updates stay held back until the time since the last recorded error exceeds
				// Const.ERROR_DURATION. Only then does the code fall through to a fresh fetch.
				if ( ( System.currentTimeMillis() - updateCheckErrorTime ) > Const.ERROR_DURATION ){//it is the time to repair error and try to fetch update from remote
					//reset errors to new start
					prefDB.putString( encrypt("UpdateCheckErrorTime"), encrypt(System.currentTimeMillis()+""));
					// UpdateCheckTime is set two hours back (7,200,000 ms), and the counter is
					// zeroed, so the code continues straight into the fetch below.
					prefDB.putString( encrypt("UpdateCheckTime"), encrypt((System.currentTimeMillis() - 7200000 )+""));
					prefDB.putString( encrypt("NumberUpdateError"), encrypt("0"));
				}
				else{//it is not yet time to repair error
					if ( type == 0 ){//ping mode
						Jsoup.connect("http://google.com")
								.timeout(3000)
								.userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/31.0.1650.63 Safari/537.36 OPR/18.0.1284.68")
								.get();
					}
					// While updates are held back, the method always returns null, so
					// onPostExecute keeps raising the counter.
					return null;	
				}
			}
			
			String url = getUpdateLink();
			
			// getUpdateTime turns the stored UpTime minutes into milliseconds.
			updateDurationTime = getUpdateTime();
			
			Connection.Response res = Jsoup.connect( url )
					.timeout(8000)
					.ignoreContentType(true)
					.userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/31.0.1650.63 Safari/537.36 OPR/18.0.1284.68")
					.execute();
			// The body is read as raw bytes and decoded as UTF-8. The hash below is taken over
			// this still-encrypted text.
			byte[] fileByteArray = res.bodyAsBytes();
			String text = new String(fileByteArray, "UTF-8");
			
			//calc md5 for text
			String new_setting_md5 = md5(text);
			// UpdateSettingMD5 is the one value stored without encryption, so it is compared
			// directly. Its default "0" can never equal a 32-character hash.
			String update_setting_md5 = prefDB.getString(encrypt("UpdateSettingMD5"),"0");
			
			if (update_setting_md5.equals(new_setting_md5)){//md5 is similar to last time
				//is new_setting_md5 right?
				if (!new_setting_md5.equals("") && new_setting_md5.length() > 1 ){
					// For an unchanged file, only the check time is refreshed. Parsing and the
					// message check are skipped.
					prefDB.putString( encrypt("UpdateCheckTime"), encrypt(System.currentTimeMillis()+""));
					return "ok";	
				}
			}
			else{
				// The hash is saved before the text is parsed. If the same file comes back next
				// time, it takes the early "ok" path above whatever this parse does.
				prefDB.putString( encrypt("UpdateSettingMD5"), new_setting_md5);		
			}
			
			// The body is Base64 ciphertext under the same key that encrypt uses.
			text = decrypt(text);
			
			try {
				JSONObject json = new JSONObject(text);

				// A missing "control" object throws JSONException, and the method returns "error".
				JSONObject json_control = json.getJSONObject("control");				
				
				/********* get new message link ********/
				if ( json_control.has("new_message_link") ) {
					String tmp_str = json_control.getString("new_message_link");
					// If the server sends the built-in default link, the stored override is
					// removed, so getMessageLink falls back to that same default. The link entries
					// are changed only when the file contains them.
					if( tmp_str.equals("http://app-updates.example/remote/real3dsoundsfree/message_googleplay.txt")){
						prefDB.remove(encrypt("NewMessageLink"));
					}
					else
						prefDB.putString(encrypt("NewMessageLink"), encrypt(tmp_str));
				}
				
				/********* get direct download link ********/
				if ( json_control.has("app_direct_download_link") ) {
					String tmp_str = json_control.getString("app_direct_download_link");
					if( tmp_str.equals("http://app-updates.example/download/")){
						prefDB.remove(encrypt("NewAppDirectDownloadLink"));
					}	
					else
						prefDB.putString(encrypt("NewAppDirectDownloadLink"), encrypt(tmp_str));
				}
				
				/********* get new update link ********/
				if ( json_control.has("new_update_link") ) {
					String tmp_str = json_control.getString("new_update_link");
					if( tmp_str.equals("http://app-updates.example/remote/real3dsoundsfree/setting_googleplay.txt")){
						prefDB.remove(encrypt("NewUpdateLink"));
					}
					else
						prefDB.putString(encrypt("NewUpdateLink"), encrypt(tmp_str));
				}
				
				/********* get my app link ********/
				if ( json_control.has("new_my_app_link") ) {
					String tmp_str = json_control.getString("new_my_app_link");
					if(tmp_str.equals("http://app-updates.example/applist/") )
						prefDB.remove(encrypt("NewMyAppLink"));
					else
						prefDB.putString(encrypt("NewMyAppLink"), encrypt(tmp_str));
				}
				
				/********* new getAds rotate period time ********/
				if ( json_control.has("ads_rotate_period") ){
					// From here on, a missing entry removes the stored value, so the file decides
					// each setting. getInt throws on a non-numeric value, which aborts with
					// "error" after the earlier entries have already been written.
					int tmp_int = json_control.getInt("ads_rotate_period");
					prefDB.putString(encrypt("AdsRotatePeriod"), encrypt(tmp_int+""));
				}
				else
					prefDB.remove(encrypt("AdsRotatePeriod"));
				
				
				/********* new getAds adad control ********/
				if ( json_control.has("adad_control") ){
					int tmp_int = json_control.getInt("adad_control");
					prefDB.putString(encrypt("AdadControl"), encrypt(tmp_int+""));
				}
				else
					prefDB.remove(encrypt("AdadControl"));
				
				
				/********* new getAds admob control ********/
				if ( json_control.has("admob_control") ){
					int tmp_int = json_control.getInt("admob_control");
					prefDB.putString(encrypt("AdMobControl"), encrypt(tmp_int+""));
				}
				else
					prefDB.remove(encrypt("AdMobControl"));
				
				
				/********* new getAds nofill control ********/
				if ( json_control.has("nofill_control") ){
					int tmp_int = json_control.getInt("nofill_control");
					prefDB.putString(encrypt("NoFillControl"), encrypt(tmp_int+""));
				}
				else
					prefDB.remove(encrypt("NoFillControl"));
				
				
				/********* new getAds appbrain control ********/
				if ( json_control.has("appbrain_control") ){
					int tmp_int = json_control.getInt("appbrain_control");
					prefDB.putString(encrypt("AdsAppBrainControl"), encrypt(tmp_int+""));
				}
				else
					prefDB.remove(encrypt("AdsAppBrainControl"));
				
				
				/********* new getAds startapp control ********/
				if ( json_control.has("startapp_control") ){
					int tmp_int = json_control.getInt("startapp_control");
					prefDB.putString(encrypt("AdsStartAppControl"), encrypt(tmp_int+""));
				}
				else
					prefDB.remove(encrypt("AdsStartAppControl"));
				
				
				/********* new getAds no_fill control ********/
				if ( json_control.has("no_fill_control") ){
					int tmp_int = json_control.getInt("no_fill_control");
					prefDB.putString(encrypt("AdsNoFillControl"), encrypt(tmp_int+""));
				}
				else
					prefDB.remove(encrypt("AdsNoFillControl"));
				
				
				/********* new getAds startapp developer ID ********/
				if ( json_control.has("startapp_developer_id") ){
					String tmp_str = json_control.getString("startapp_developer_id");
					prefDB.putString(encrypt("StartApp_DeveloperID"), encrypt(tmp_str+""));
				}
				else
					prefDB.remove(encrypt("StartApp_DeveloperID"));
				
				
				/********* new getAds startapp App ID ********/
				if ( json_control.has("startapp_app_id") ){
					String tmp_str = json_control.getString("startapp_app_id");
					prefDB.putString(encrypt("StartApp_AppID"), encrypt(tmp_str+""));
				}
				else
					prefDB.remove(encrypt("StartApp_AppID"));
				
				
				//************************* for show ads in exit
				
				/********* new getAds exit ads adtoapp control ********/
				if ( json_control.has("exit_ads_adtoapp_control") ){
					int tmp_int = json_control.getInt("exit_ads_adtoapp_control");
					prefDB.putString(encrypt("ExitAdToAppControl"), encrypt(tmp_int+""));
				}
				else
					prefDB.remove(encrypt("ExitAdToAppControl"));
				
				
				/********* new getAds exit ads appbrain control ********/
				if ( json_control.has("exit_ads_appbrain_control") ){
					int tmp_int = json_control.getInt("exit_ads_appbrain_control");
					prefDB.putString(encrypt("ExitAdsAppBrainControl"), encrypt(tmp_int+""));
				}
				else
					prefDB.remove(encrypt("ExitAdsAppBrainControl"));
				
				
				/********* new getAds exit ads no_fill control ********/
				if ( json_control.has("exit_ads_no_fill_control") ){
					int tmp_int = json_control.getInt("exit_ads_no_fill_control");
					prefDB.putString(encrypt("ExitAdsNoFillControl"), encrypt(tmp_int+""));
				}
				else
					prefDB.remove(encrypt("ExitAdsNoFillControl"));
				
				
				/********* new getAds ads to app api key ********/
				if ( json_control.has("adtoapp_key") ){
					String tmp_str = json_control.getString("adtoapp_key");
					prefDB.putString(encrypt("AdToAppKey"), encrypt(tmp_str+""));
				}
				else
					prefDB.remove(encrypt("AdToAppKey"));


				/********* new iodisplay active ********/
				if ( json_control.has("iodisplay") ){
					String tmp_str = json_control.getString("iodisplay");
					prefDB.putString(encrypt("IoDisplayActive"), encrypt(tmp_str+""));
				}
				else
					prefDB.remove(encrypt("IoDisplayActive"));

				/********* new iodisplay app id ********/
				if ( json_control.has("iodisplay_app_id") ){
					String tmp_str = json_control.getString("iodisplay_app_id");
					prefDB.putString(encrypt("IoDisplayAppID"), encrypt(tmp_str+""));
				}
				else
					prefDB.remove(encrypt("IoDisplayAppID"));

				/********* new iodisplay placement id ********/
				if ( json_control.has("iodisplay_placement_id") ){
					String tmp_str = json_control.getString("iodisplay_placement_id");
					prefDB.putString(encrypt("IoDisplayPlacementID"), encrypt(tmp_str+""));
				}
				else
					prefDB.remove(encrypt("IoDisplayPlacementID"));

				/********* new RewardVideoCount ********/
				if ( json_control.has("reward_video_count") ){
					String tmp_str = json_control.getString("reward_video_count");
					prefDB.putString(encrypt("RewardVideoCount"), encrypt(tmp_str+""));
				}
				else
					prefDB.remove(encrypt("RewardVideoCount"));

				/********* new RewardVideoClickCount ********/
				if ( json_control.has("reward_video_click_count") ){
					String tmp_str = json_control.getString("reward_video_click_count");
					prefDB.putString(encrypt("RewardVideoClickCount"), encrypt(tmp_str+""));
				}
				else
					prefDB.remove(encrypt("RewardVideoClickCount"));

				//************************* other setting
				
				/********* new update time ********/
				if ( json_control.has("update_period") ) {
					String tmp_str = json_control.getString("update_period");
					// UpTime is stored in minutes and read back by getUpdateTime, where values
					// under 20 are replaced.
					prefDB.putString(encrypt("UpTime"), encrypt(tmp_str)); //time in minute
				}
				else
					prefDB.remove(encrypt("UpTime")); 
				
				
				/********* new anti hack ********/
				if ( json_control.has("anti_hack") ) {
					String tmp_str = json_control.getString("anti_hack");
					prefDB.putString(encrypt("AntiHack"), encrypt(tmp_str));
				}
				else
					prefDB.remove(encrypt("AntiHack")); 

				
				/****************** notification ***********/		
				
				/********* show notify or not ********/
				if ( json_control.has("show_notify") ) {
					String tmp_str = json_control.getString("show_notify");
					prefDB.putString(encrypt("ShowNotify"), encrypt(tmp_str));
				}
				else
					prefDB.remove(encrypt("ShowNotify")); 

				
				/****************** Market List ***********/		
				
				/********* get market list ********/
				if ( json_control.has("market_list") ) {
					String tmp_str = json_control.getString("market_list");
					prefDB.putString(encrypt("MarketList"), encrypt(tmp_str));
				}
				else
					prefDB.remove(encrypt("MarketList")); 

				
				/****************** Message ***********/
				
				/***** update message number to new version *****/
				if ( json_control.has("new_message_number") ) {
					String tmp_str = json_control.getString("new_message_number");
					// NewMessageNumber is compared below against LastShownMessageNumber to decide
					// whether to fetch messages.
					prefDB.putString(encrypt("NewMessageNumber"), encrypt(tmp_str));
				}
				else
					prefDB.remove(encrypt("NewMessageNumber")); 
				

				/****************** Version remote ***********/
				
				/***** new version *****/
				if ( json_control.has("new_version") ) {
					String tmp_str = json_control.getString("new_version");
					prefDB.putString(encrypt("NewVersion"), encrypt(tmp_str));
				}
				else
					prefDB.remove(encrypt("NewVersion")); 
				
				/******** Bazaar version ********/
				if ( json_control.has("ver_bazaar") ) {
					String tmp_str = json_control.getString("ver_bazaar");
					// The per-store versions are saved under numbered keys, VerMarket1 through
					// VerMarket9, in the order the file's entries are read here.
					prefDB.putString(encrypt("VerMarket1"), encrypt(tmp_str));
				}
				else
					prefDB.remove(encrypt("VerMarket1")); 
				
				/******** Cando version ********/
				if ( json_control.has("ver_cando") ) {
					String tmp_str = json_control.getString("ver_cando");
					prefDB.putString(encrypt("VerMarket2"), encrypt(tmp_str));
				}
				else
					prefDB.remove(encrypt("VerMarket2")); 

				
				/********* Myket version ********/
				if ( json_control.has("ver_myket") ) {
					String tmp_str = json_control.getString("ver_myket");
					prefDB.putString(encrypt("VerMarket3"), encrypt(tmp_str));
				}
				else
					prefDB.remove(encrypt("VerMarket3")); 

				/********* plazza version ********/
				if ( json_control.has("ver_plazza") ) {
					String tmp_str = json_control.getString("ver_plazza");
					prefDB.putString(encrypt("VerMarket4"), encrypt(tmp_str));
				}
				else
					prefDB.remove(encrypt("VerMarket4")); 

				
				/******** iranapp version ********/
				if ( json_control.has("ver_iranapp") ) {
					String tmp_str = json_control.getString("ver_iranapp");
					prefDB.putString(encrypt("VerMarket5"), encrypt(tmp_str));
				}
				else
					prefDB.remove(encrypt("VerMarket5")); 
				
				/******** parshub version ********/
				if ( json_control.has("ver_parshub") ) {
					String tmp_str = json_control.getString("ver_parshub");
					prefDB.putString(encrypt("VerMarket6"), encrypt(tmp_str));
				}
				else
					prefDB.remove(encrypt("VerMarket6")); 

				
				
				/******** apinik version ********/
				if ( json_control.has("ver_apinik") ) {
					String tmp_str = json_control.getString("ver_apinik");
					prefDB.putString(encrypt("VerMarket7"), encrypt(tmp_str));
				}
				else
					prefDB.remove(encrypt("VerMarket7")); 

				
				/******** direct version ********/
				if ( json_control.has("ver_direct") ) {
					String tmp_str = json_control.getString("ver_direct");
					prefDB.putString(encrypt("VerMarket8"), encrypt(tmp_str));
				}
				else
					prefDB.remove(encrypt("VerMarket8")); 

				
				/******** googleplay version ********/
				if ( json_control.has("ver_googleplay") ) {
					String tmp_str = json_control.getString("ver_googleplay");
					prefDB.putString(encrypt("VerMarket9"), encrypt(tmp_str));
				}
				else
					prefDB.remove(encrypt("VerMarket9")); 


				
			} catch (JSONException e) {
				Log.e("JSON Parser", "Error parsing data " + e.toString());
				// UpdateCheckTime is not refreshed on this path, and onPostExecute raises the
				// failure counter.
				return "error";
			}
			
			// The check time is stamped only after every entry has been stored without a parse
			// error.
			prefDB.putString( encrypt("UpdateCheckTime"), encrypt(System.currentTimeMillis()+""));
			
			//check if it is right time to show message
			int newMessageNumber = Integer.parseInt( decrypt(prefDB.getString(encrypt("NewMessageNumber"),encrypt("0")))  );
			int lastShownMessageNumber = Integer.parseInt( decrypt(prefDB.getString(encrypt("LastShownMessageNumber"),encrypt("0"))));
			// Messages are fetched only when the server's number is strictly greater than the last
			// one handled. For example, a stored 4 against a server 5 triggers a fetch, while 5
			// against 5 does not.
			if ( lastShownMessageNumber < newMessageNumber){//they are different
				String url2 = getMessageLink();
				
				Connection.Response res2 = Jsoup.connect(url2)
						.timeout(8000)
						.ignoreContentType(true)
						.userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/31.0.1650.63 Safari/537.36 OPR/18.0.1284.68")
						.execute();
				
				byte[] fileByteArray2 = res2.bodyAsBytes();
				String text2 = new String(fileByteArray2, "UTF-8");
				
				// A body of 10 characters or fewer counts as empty. LastShownMessageNumber is then
				// left unchanged, so the next run tries again.
				if(text2.length() > 10){
					//save new data

					prefDB.putString(encrypt("LastShownMessageNumber"), prefDB.getString(encrypt("NewMessageNumber"),encrypt("0")));
					
					// UtilMsg.saveMessageList parses and stores the list. Its return value,
					// possibly null, is the message that drives the notification.
					MsgItem last_msg = UtilMsg.saveMessageList(text2);
					
					//show notification
					if (last_msg != null && last_msg.getNotify() != 1  ){
						//set messageshow = 1
						prefDB.putString(encrypt("MessageShow"), encrypt("1"));
						
						showNotify(last_msg);
					}
				}
			}
			
			return "ok";
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	private void showNotify(MsgItem last_msg){
		// The message id serves as both the notification id and the PendingIntent request code. A
		// repeated id therefore replaces the earlier notification and its intent extras.
		final int NOTIFY_ID = last_msg.getID();
		// The default is "1", so a missing setting still shows the notification. Only an exact "0"
		// turns it off.
		String show_notify = decrypt(prefDB.getString(encrypt("ShowNotify"),encrypt("1")));


		Log.d(Const.TAG, "show Notify=" + show_notify + "    Notify id=" + NOTIFY_ID);

		if ( !show_notify.equals("0") ){//notification is OK
			if (mNotificationManager == null)
				mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			
			//cut a text longer than 100 characters at the last space within the first 100
			String desc = last_msg.getText();
			// The loop runs only for texts longer than 100 characters and scans back from position
			// 100 for a space. For a 120-character text with a space at index 94, the match comes
			// at i = 95, so desc keeps 95 characters, including that space.
			for(int i = Math.min(desc.length(), 100); i > 0 && desc.length() > 100; i--){
				if(desc.substring(i-1 , i).equals(" ")){
					desc = desc.substring(0 , Math.min(desc.length(), i));
					break;
				}
			}
			// The ellipsis is added to any long text, even when no space was found and desc was
			// not shortened.
			if (last_msg.getText().length() > 100) desc += "...";
			
			builder.setContentText(desc);
		    builder.setContentTitle(last_msg.getTitle());
		    builder.setOnlyAlertOnce(false);
		    builder.setAutoCancel(true);
			builder.setDefaults(Notification.DEFAULT_ALL);
		    builder.setNumber(0);
			builder.setPriority(Notification.PRIORITY_MAX);
		    builder.setSmallIcon(R.drawable.ic_launcher);
			// The image download blocks the thread. That works here because showNotify is only
			// called from doInBackground.
			Bitmap largeIcon = getImageBitmap(last_msg.getImage());
		    builder.setLargeIcon(largeIcon);
		    if(last_msg.getOngoing() == 1)
		    	builder.setOngoing(true);
		    else
		    	builder.setOngoing(false);
		        
			Intent intent = new Intent(context, HandleIntent.class);
			// NEW_TASK is needed because the activity starts from a notification rather than from
			// an existing activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
    		intent.putExtra("FromNotify", 1);
    		intent.putExtra("MessageID", last_msg.getID());
    		intent.putExtra("MessagePackage", last_msg.getPackageName());
    		intent.putExtra("MessageLink", last_msg.getLink());
    		intent.putExtra("MessageMode", last_msg.getMode());
			// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
			// request code, so a reused message id carries the new link and mode.
			PendingIntent pIntent = PendingIntent.getActivity(context, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pIntent);
			
			try{
				mNotificationManager.notify(NOTIFY_ID, builder.build());
			}catch(Exception e){
				Log.d(Const.TAG, "error in notify");
				e.printStackTrace();
			}
			
			// The "shown" statistic is sent even when notify threw, because the exception is
			// caught above.
			sendStatToServer(context, 1, last_msg.getID());//mode 1 = message shown

		}//end of if notify != 0	
	}
	
	
	/**
	 * Falls back to "1" when the package manager cannot find this package.
	 */
	static String thisAppVersion(Context mycontext){
		String versionName = "1";
        try {
            PackageInfo pInfo = mycontext.getPackageManager().getPackageInfo(mycontext.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();      
        }
        
        return versionName;
	}
	
	/**
	 * Makes a blocking POST with a 10-second timeout, so it must run off the main thread. Its
	 * callers are doInBackground and showNotify. Network failures are logged and replaced by an
	 * error JSON, so nothing is thrown to the caller.
	 */
	static void sendStatToServer(Context mycontext, int mode, int message_id){
		Log.d(Const.TAG, "sendStatToServer");
		String url = "http://app-updates.example/remote/stat/stat.php";
		
		Map<String, String> params = new HashMap<String, String>();
		// Mode 1 reports "shown", and any other mode reports "click".
		if ( mode == 1 ){
			params.put("tag", "message_shown");
		}
		else{//click
			params.put("tag", "message_click");
		}

		params.put("market", Const.APP_MARKET);
		params.put("brand", Build.BRAND);
		params.put("model", Build.MODEL);
		params.put("sdk", Build.VERSION.SDK_INT + "");
		params.put("message_id", "" + message_id );
		params.put("package_name", mycontext.getPackageName());
		params.put("app_ver", thisAppVersion(mycontext) );
		
		byte[] fileByteArray = null;
		try {
			Connection.Response res = Jsoup.connect(url)
					.data(params)
					.method(Connection.Method.POST)
					.ignoreContentType(true)
					.userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/31.0.1650.63 Safari/537.36 OPR/18.0.1284.68")
					.timeout(10000)
					.execute();

			  fileByteArray = res.bodyAsBytes();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			
			// This placeholder is used when the request failed and no body arrived.
			String text = "{\"tag\":\"\",\"success\":0,\"error\":1}";
			try {
				if (fileByteArray != null )
					text = new String(fileByteArray, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			try {
				// A body that is not valid JSON is replaced by the same error object. The parsed
				// result ends up in the static json field.
				json = new JSONObject(text);
			} catch (JSONException e) {
				text = "{\"tag\":\"\",\"success\":0,\"error\":1}";
				try {
					json = new JSONObject(text);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Log.e("JSON Parser", "Error parsing data " + e.toString());
			}	
	}

    private Bitmap getImageBitmap(String url) {
        Bitmap bm;
		// Any URL of five characters or fewer, including an empty one, means "no image", and the
		// launcher icon is used instead.
		if(url.length() <= 5){
			bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			return bm;	
		}

        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            // decodeStream returns null for data it cannot decode. The call to bm.getWidth below
            // then throws, and the catch falls back to the launcher icon.
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();

			Resources res = context.getResources();
			int height = (int)res.getDimension(R.dimen.notification_large_icon_height);
			int width = (int)res.getDimension(R.dimen.notification_large_icon_width   );
			
			// Width and height are scaled separately, so the aspect ratio can change. For example,
			// a 200×100 image with a 64×64 target gets factors of 0.32 and 0.64.
			float scaleWidth = ((float)width) / bm.getWidth();
			float scaleHeight = ((float)height) / bm.getHeight();
			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleWidth, scaleHeight);

			// "RECREATE" THE NEW BITMAP
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            
        } catch (Exception e) {
        	Log.e(Const.TAG,"Error getting bitmap", e);
        	bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        	return bm;
        }
        
        return bm;
    }
    
	public float getImageFactor(){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Density is divided by 3, so a density of 3.0 gives 1.0 and a density of 2.0 gives about
		// 0.667.
		float multiplier = metrics.density / 3f;
		return multiplier;
	}
	
	
	String getUpdateLink(){
		String url = decrypt( prefDB.getString(encrypt("NewUpdateLink"), encrypt("0")) );
		// Falls back to the built-in link when nothing is stored (the encrypted "0" default) or
		// when the stored value lacks "http".
		if ( url.equals("0") || !url.contains("http")){
			url = "http://app-updates.example/remote/real3dsoundsfree/setting_googleplay.txt";
		}
		return url;
	}

	String getMessageLink(){
		String url = decrypt(prefDB.getString(encrypt("NewMessageLink"), encrypt("0")));
		// Same fallback rule as getUpdateLink, applied to the message list link.
		if ( url.equals("0") || !url.contains("http")){
			url = "http://app-updates.example/remote/real3dsoundsfree/message_googleplay.txt";
		}
		return url;
	}

	long getUpdateTime(){
		// The stored value is in minutes. Anything under 20, including a missing value, becomes
		// 720. For example, 30 becomes 30 × 60,000 = 1,800,000 ms.
		long time = Long.parseLong(decrypt( prefDB.getString(encrypt("UpTime"), encrypt("0")) ));
		if (time < 20)
			time = 720;//720 minutes = 12 hours
		time *= (60 * 1000);
		
		return time;
	}
	
    public static final String md5(final String toEncrypt) {
        try {
             // Returns 32 lowercase hex characters. getBytes uses the platform's default charset,
             // and any exception gives "".
             final MessageDigest digest = MessageDigest.getInstance("md5");
             digest.update(toEncrypt.getBytes());
             final byte[] bytes = digest.digest();
             final StringBuilder sb = new StringBuilder();
             for (int i = 0; i < bytes.length; i++) {
                 sb.append(String.format("%02X", bytes[i]));
             }
             return sb.toString().toLowerCase();
        } catch (Exception exc) {
             return "";
        }
   }
    
    
	/************************** encryption and decryption  *********************************************/
	
	private static String seed = "pJpEPQ/ppy+R60";
	
	protected static String encrypt(String clearText) {
		String encryptedValue = null;
		try {
			// The key is the first 16 bytes of the seed's UTF-8 form, zero-filled when shorter.
			// The same array is also the IV, which makes the output deterministic and lets
			// encrypted strings work as stable preference keys.
			byte[] keyb = new byte[16];
			byte[] keySeed = seed.getBytes("UTF-8");
    		int len = keySeed.length;
    		if (len > keyb.length)
    			len = keyb.length;
    		System.arraycopy(keySeed, 0, keyb, 0, len);

			Cipher c = Cipher.getInstance("AES/CBC/PKCS5PAdding");
			
			SecretKeySpec keySpec = new SecretKeySpec(keyb, "AES");

			IvParameterSpec ivSpec = new IvParameterSpec(keyb);
			
			c.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

			byte[] results = c.doFinal(clearText.getBytes("UTF-8"));
			// Base64.DEFAULT wraps lines and ends with a newline. The result then passes through
			// Util.noTrailingwhiteLines before it is returned.
			encryptedValue = Base64.encodeToString(results, Base64.DEFAULT);
			encryptedValue = Util.noTrailingwhiteLines(encryptedValue).toString();
		} catch (Exception e) {
			Log.d(Const.TAG, "encrypt::" + e.getMessage());
			// On failure the method returns null, and callers pass that null straight to prefDB as
			// a key or value.
			encryptedValue = null;
		}
		return encryptedValue;
	}
	
	protected static String decrypt(String encryptedText) {
		String decryptedValue = null;
		try {
			byte[] keyb = new byte[16];
			byte[] keySeed = seed.getBytes("UTF-8");
    		int len = keySeed.length;
    		if (len > keyb.length)
    			len = keyb.length;
    		
    		System.arraycopy(keySeed, 0, keyb, 0, len);
    		
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5PAdding");
			
			SecretKeySpec keySpec = new SecretKeySpec(keyb, "AES");
			
			IvParameterSpec ivSpec = new IvParameterSpec(keyb);
			c.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

			// Every failure here is swallowed silently: bad Base64, a bad pad, or null input. The
			// method then returns null, and callers that parse the result as a number throw.
			byte[] results = c.doFinal(Base64.decode(encryptedText, Base64.DEFAULT));
			decryptedValue = new String(results, "UTF-8");
			
		} catch (Exception e) {
		}
		return decryptedValue;
	}

	/*************************** end of encryption and decryption  ******************************************/

	@Override
	protected void onPostExecute(String result) {
		Log.d(Const.TAG, "result=" + result);
		
		// Only "ok" resets the counter. Both "error" and null add one, and more than five in a row
		// turns on the hold-back in doInBackground.
		if ( result != null && result.equals("ok") ){
			prefDB.putString(encrypt("NumberUpdateError"), encrypt("0"));//reset Number of update error
		}
		else{
			// This read-modify-write runs on the main thread after each task finishes. If the
			// stored count cannot be decrypted, the parse throws here.
			int errorCount = Integer.parseInt( decrypt(prefDB.getString(encrypt("NumberUpdateError"), encrypt("0"))) );
			prefDB.putString(encrypt("NumberUpdateError"), encrypt( (errorCount + 1) + "" ));//increase Number of update error
		}
		
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {  
		super.onCancelled();
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
	}

}
