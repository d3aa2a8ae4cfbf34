/*
 * Turns each incoming Firebase message into a system notification. onMessageReceived copies the
 * data fields into strings and then routes by sender: senders starting with a given prefix are
 * matched against three values that pick a news or inspiration fragment class and a category,
 * while any other sender also triggers a local broadcast. postNotification lets the numeric type
 * override the target class, builds a PendingIntent to MainActivity carrying that class name, and
 * posts the notification unless the type 111 version check suppresses it.
 */
package com.prilarel.paytren.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.prilarel.paytren.Education.TabMenuFragment;
import com.prilarel.paytren.Education.LatestNewsFragment;
import com.prilarel.paytren.Education.NewsListFragment;
import com.prilarel.paytren.Inspirasi.InspirasiListFragment;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Settings.SettingsFragment;
import com.prilarel.paytren.Transaksi.Tiket.TicketActivity;
import com.prilarel.paytren.Utility.RequestHelper;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.model.DigitSeparator;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService{
	
	/**
	 * Set to 1, 2 or 3 when a prefixed sender matches and never reset, so it keeps its last value
	 * across messages handled by this object.
	 */
	int category = 0;
	/**
	 * Set back to true at the start of every postNotification call and cleared only by the type
	 * 111 version check.
	 */
	boolean showNotification = true;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		//Init ImageLoader
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		
		// Every field starts empty or 0, and each lookup below falls back to an empty string, so a
		// missing key never leaves a null for the notification code.
		String message = "";
		String messageTitle = "";
		String messageImageUrl = "";
		String messageDetail = "";
		int notificationType = 0;
		String messageAppUrl = "";
		String messageClass = "";
		
		Map data = remoteMessage.getData();
		String from = remoteMessage.getFrom();
		
		message = data.get(RequestHelper.decode("")) == null? "" : data.get(DigitSeparator.decode("")).toString();
		messageTitle = data.get(RequestHelper.decode("")) == null ? "" : data.get(DigitSeparator.decode("")).toString();
		messageImageUrl = data.get(RequestHelper.decode("")) == null ? "" : data.get(DigitSeparator.decode("")).toString();
		messageDetail = data.get(RequestHelper.decode("")) == null ? "" : data.get(DigitSeparator.decode("")).toString();
		// A missing or empty type leaves 0; a non-numeric value makes Integer.parseInt throw
		// NumberFormatException, which nothing here catches.
		if(data.get(RequestHelper.decode("")) == null || data.get(DigitSeparator.decode("")).toString().isEmpty()){
			notificationType = 0;
		}else{
			notificationType = Integer.parseInt(data.get(RequestHelper.decode("")).toString());
		}
		messageAppUrl = data.get(DigitSeparator.decode("")) == null ? "" : data.get(RequestHelper.decode("")).toString();
		
		Log.d("", DigitSeparator.decode("")+remoteMessage.getFrom());
		Log.d("", RequestHelper.decode("")+data.toString());
		
		// Matches are exact and case-insensitive; a prefixed sender that matches none of the three
		// keeps messageClass empty and category unchanged.
		if(from.startsWith(DigitSeparator.decode(""))){
			if(from.equalsIgnoreCase(RequestHelper.decode(""))){
				messageClass = InspirasiListFragment.class.getName();
				category = 1;
			}else if(from.equalsIgnoreCase(DigitSeparator.decode(""))){
				messageClass = LatestNewsFragment.class.getName();
				category = 2;
			}else if(from.equalsIgnoreCase(RequestHelper.decode(""))){
				messageClass = NewsListFragment.class.getName();
				category = 3;
			}
		}else{
			if(messageTitle.equalsIgnoreCase(DigitSeparator.decode(""))){
				messageClass = SettingsFragment.class.getName();
			}
			// Extras are added for each substring the title contains, then type, title, message
			// and app URL are always attached; LocalBroadcastManager delivers it only to receivers
			// registered in this process.
			Intent intent = new Intent("");
			
			if(messageTitle.contains(RequestHelper.decode(""))){
				intent.putExtra(DigitSeparator.decode(""), RequestHelper.decode(""));
			}
			if(messageTitle.contains(DigitSeparator.decode(""))){
				intent.putExtra(RequestHelper.decode(""), DigitSeparator.decode(""));
			}
			if(messageTitle.contains(RequestHelper.decode(""))){
				intent.putExtra(DigitSeparator.decode(""), RequestHelper.decode(""));
			}
			intent.putExtra(DigitSeparator.decode(""), notificationType);
			intent.putExtra(RequestHelper.decode(""), messageTitle);
			intent.putExtra(DigitSeparator.decode(""), message);
			intent.putExtra(RequestHelper.decode(""), messageAppUrl);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		// Runs after both branches, so senders that got a broadcast still get a system
		// notification.
		postNotification(messageTitle, message, messageClass, notificationType, messageImageUrl, messageDetail, messageAppUrl, data);
	}
	
	private void postNotification(String messageTitle, String message, String messageClass, int notificationType, String messageImageUrl, String messageDetail, String messageAppUrl, Map data){
		showNotification = true;
		Intent intent = new Intent(MyFcmListenerService.this, MainActivity.class);
		
		// Types 105, 101, 102 and 103 replace messageClass; for example, 105 routes to
		// TicketActivity and 102 to TabMenuFragment, while any other type keeps the class from the
		// sender routing.
		if(notificationType == 105){
			System.out.println(DigitSeparator.decode(""));
			messageClass = TicketActivity.class.getName();
			intent.putExtra("", 2);
			intent.putExtra("", messageAppUrl);
		}
		if(notificationType == 101){
			messageClass = TabMenuFragment.class.getName();
			intent.putExtra("", 0);
			intent.putExtra("", messageAppUrl);
		}
		if(notificationType == 102){
			messageClass = TabMenuFragment.class.getName();
			intent.putExtra("", 1);
			intent.putExtra("", messageAppUrl);
		}
		if(notificationType == 103){
			messageClass = TabMenuFragment.class.getName();
			intent.putExtra("", 2);
			intent.putExtra("", messageAppUrl);
		}
		// Type 111 reads messageAppUrl as a version code: with installed code 42, a field of 40
		// suppresses the notification, while 45 or an empty field replaces the intent with one
		// built from the package name.
		if(notificationType == 111){
			int appVersion = AppUtils.getVersionCode(this);
			if(!messageAppUrl.isEmpty() && appVersion >= Integer.parseInt(messageAppUrl)){
				showNotification = false;
			}else{
				String packageName = this.getPackageName();
				try {
					intent = new Intent(RequestHelper.decode(""), Uri.parse(DigitSeparator.decode("") + packageName));
				} catch (ActivityNotFoundException anfe) {
					intent = new Intent(RequestHelper.decode(""), Uri.parse(DigitSeparator.decode("") + packageName));
				}
			}
		}
		
		System.out.println(RequestHelper.decode("")+notificationType);
		
		System.out.println(DigitSeparator.decode("")+messageClass);
		
		// The class name can be empty when neither routing step set it.
		intent.putExtra(RequestHelper.decode(""), messageClass);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The fixed request code 500 with FLAG_CANCEL_CURRENT cancels the earlier matching
		// PendingIntent, so tapping an older notification for the same intent no longer does
		// anything.
		PendingIntent pIntent = PendingIntent.getActivity(this, 500, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		//Ambil Image
		Bitmap bigImage = ImageLoader.getInstance().loadImageSync(messageImageUrl);
		
		//set sound uri
		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		NotificationManager nm = (NotificationManager) getSystemService(DigitSeparator.decode(""));
		
		
		// On Jelly Bean and later the framework builder adds a large icon and a big picture when
		// an image URL was given; older versions post a plain compat notification without either.
		if(showNotification){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				Notification.Builder builder = new Notification.Builder(this)
				.setContentTitle(messageTitle)
				.setContentText(message)
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
				.setContentIntent(pIntent)
				.setAutoCancel(true)
				.setSound(defaultSoundUri);
				
				if(!messageImageUrl.isEmpty()){
					builder.setStyle(new Notification.BigPictureStyle().bigPicture(bigImage).setBigContentTitle(messageTitle));
				}

				// The current time truncated to int serves as the id, so notifications normally
				// stack instead of replacing one another.
				nm.notify((int)System.currentTimeMillis(), builder.build());
				
			}else{
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(messageTitle)
				.setContentText(message)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pIntent);
				
				nm.notify((int)System.currentTimeMillis(), builder.build());
			}
		}
		
	}

}
