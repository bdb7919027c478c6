/*
 * Turns a reminder broadcast into a birthday notification. onReceive rebuilds a Person from the
 * intent's extras, asks it for the days left and the coming age, and picks either a today message
 * or a days-ahead message. sendNotify then posts a notification with sound whose tap opens
 * MentionDetailActivity, carrying a fresh Person built from the same values. onReceive must set
 * mContext before calling sendNotify, because sendNotify takes its services and application
 * context from that field.
 */
package com.zalrevel.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalrevel.MentionDetailActivity;
import com.zalrevel.R;
import com.zalrevel.bean.Person;

/**
 * 广播接收者,接收在某个特定时间收到广播后，发送通知
 */
public class RemindReceiver extends BroadcastReceiver {

	private Context mContext;
	/**
	 * Shared by all instances and incremented before each use, so successive notifications get
	 * different pending intent codes: 101, 102, and so on.
	 */
	private static int code = 100;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String actionString = intent.getAction();
		mContext = context;
		
		Person p = new Person();
		String name = intent.getStringExtra("name");
		String phoneNumber = intent.getStringExtra("phonenumber");
		Log.i("xiaoming", "RemindReceiver.action="+actionString+",name="+name);
		// Missing extras fall back to type 1 and id 0; the id serves both as the person's request
		// code and, later, as the notification id.
		int type = intent.getIntExtra("type", 1);
		long requestCode = intent.getLongExtra("id", 0);
		String remind = intent.getStringExtra("remind");
		String birthday = intent.getStringExtra("birthday");

		p.name = name;
		p.phoneNumber = phoneNumber;
		p.caculateType = type;
		p.requestCode = requestCode;
		p.remind = remind;
		p.birthday = birthday;
		
		long remindDays = p.calculateDayCount();
		int age = p.calculateAge();
		
		// Zero days left selects the today wording; any other count, for example 5, yields a
		// message that opens with that number of days.
		if(remindDays == 0)
			sendNotify("今天是 "+name+" 的"+age+"岁"+"生日,记得把你的祝福送给TA哦!", requestCode, context, name, phoneNumber, remind, birthday, type);
		else
			sendNotify(remindDays+"天后是 "+name+" 的"+age+"岁"+"生日,记得把你的祝福送给TA哦!", requestCode, context, name, phoneNumber, remind, birthday, type);
	}
	
	/**
	 * 在通知栏发送提醒
	 * 
	 * @param content
	 *            提醒的内容
	 */
	private void sendNotify(String content, long id, Context context, String name, String phoneNumber, String remind, String birthday, int type) {
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = content;

		CharSequence contentTitle = "生日提醒";
		CharSequence contentText = content;
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		// Tapping the notification removes it, and only the default sound is requested in its
		// defaults.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;

		Intent notificationIntent = new Intent(context, MentionDetailActivity.class);
		// A receiver context has no task of its own, so NEW_TASK is needed to start the activity;
		// CLEAR_TOP with SINGLE_TOP reuses an existing top instance instead of stacking a new one.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		Person p = new Person();
		p.name = name;
		p.phoneNumber = phoneNumber;
		p.remind = remind;
		p.birthday = birthday;
		p.caculateType = type;
		p.requestCode = id;
		
		notificationIntent.putExtra("person", p);
		Log.i("xiaoming","sendNotify.person="+p);
		Log.i("xiaoming", "sendNotify.requestCode="+p.requestCode);
		
		// A new request code per call keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT
		// does not overwrite the person extra of an earlier notification that is still showing.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, ++code,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(mContext.getApplicationContext(),
				contentTitle, contentText, contentIntent);

		// The long id is cast to int, and notifying again with the same id replaces the earlier
		// notification for that person instead of adding another.
		mNotificationManager.notify((int) id, notification);
	}
}
