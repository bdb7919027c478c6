/*
 * Schedules birthday alarms from stored settings and the data file. startRemind first reads which
 * of six lead times are enabled and the hour of day, then parses each line of the data file into a
 * Person. It skips people 30 or more days away and computes a wake-up time for every enabled lead
 * time, counted from today's midnight. remind drops times already past and sets a wake-up alarm
 * whose broadcast carries the person's fields under the same extra keys that RemindReceiver reads.
 */
package com.zalrevel.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalrevel.bean.Person;
import com.zalrevel.util.FileManager;
import com.zalrevel.util.SharedPreferenceUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StartRemindManager {
	
	/**
	 * Settings are read once, before the file loop, so every person shares the same lead times and
	 * hour.
	 */
	public static void startRemind(Context context){

		Log.i("xiaoming", "StartRemindManager.startRemind()...");
		
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		
        //获取所有选中的提醒参数
        boolean[] before = {true,true,true,true,true,true};
		// A missing or empty value keeps all six slots enabled; otherwise the stored list is comma
		// separated, as in "1,0,1,1,0,0".
		String value = SharedPreferenceUtils.getValue(context, "before");
		if (value != null && !"".equals(value)) {
			String[] values = value.split(",");
			for (int i = 0; i < values.length; i++) {
				// Item i of the list sets slot i. Only the number 1 enables a slot; any other
				// number disables it. Slots map to the same day and to 1, 3, 7, 15 and 30 days
				// before.
				before[i] = Integer.parseInt(values[i]) == 1;
			}
		}
		
		//获取提醒的时间
		int hour = SharedPreferenceUtils.getIntValue2(context, "remindHour");
		// A value of -1 counts as no setting, and the reminder hour falls back to 9.
		if(hour == -1)
			hour = 9;
		
		FileInputStream in = null;
		BufferedReader reader = null;
		try {
			in = new FileInputStream(FileManager.getInstance().getDataFile());
			reader = new BufferedReader(new InputStreamReader(in));
			String line;

			while ((line = reader.readLine()) != null) {//如果line为空说明读完了

				Person p = new Person();
				// Each line is comma separated: name, birthday, first char, phone, remind, request
				// code, then type at index 7; a line that does not parse is skipped.
				String[] params = line.split(",");
				try {
					p.name = params[0];
					p.birthday = params[1];
					p.firstChar = params[2];
					p.phoneNumber = params[3];
					p.remind = params[4];
					p.isAdded = true;
					p.requestCode = Long.parseLong(params[5]);
					// Index 6 is never read, so a usable line needs at least eight fields; a
					// shorter line or a bad number throws a RuntimeException, which the catch
					// below turns into a skip.
					p.caculateType = Integer.parseInt(params[7]);
				} catch (RuntimeException e) {
					e.printStackTrace();
					continue;
				}
				
				long daycount = p.calculateDayCount();
				// The longest lead time is 30 days, so a person exactly 30 or more days away is
				// skipped.
				if(daycount >= 30){
					continue;
				}
				
				Date now = new Date();
				SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
				SimpleDateFormat format1 = new SimpleDateFormat("yyyy年MM月dd日 hh:mm:ss");
				
				String nowYear = format.format(now).split("年")[0];
				String nowMonth = format.format(now).split("年")[1].split("月")[0];
				String nowDay = format.format(now).split("年")[1].split("月")[1].replace("日", "");
				
				// Formatting today's date and parsing it back with a zero time gives today's local
				// midnight in milliseconds, which is the base for every wake-up time.
				long nowT = format1.parse(nowYear+"年"+nowMonth+"月"+nowDay+"日 00:00:00").getTime();
				
				for(int i=0;i<before.length;i++){
					if(before[i] == false)
						continue;
					switch(i){
					case 0://当天
						// With daycount 10 and hour 9, this is midnight plus 10 days plus 9 hours,
						// which is 9 in the morning on the birthday.
						long wakeUptime = 86400000*daycount+nowT+1000*60*60*hour;
						Log.i("xiaoming", "当天.wakeUptime="+new Date(wakeUptime).toLocaleString());
						remind(wakeUptime, context, p, alarmManager);
						break;
					case 1://提前1天
						// Each lead time subtracts its days from daycount; with daycount 10 this
						// gives 9 days from now at the chosen hour.
						wakeUptime = 86400000*(daycount-1)+nowT+1000*60*60*hour;
						try {
							Log.i("xiaoming", "提前1天.wakeUptime="+new Date(wakeUptime).toLocaleString());
							remind(wakeUptime, context, p, alarmManager);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 2://提前3天
						 wakeUptime = 86400000*(daycount-3)+nowT+1000*60*60*hour;
						try {
							Log.i("xiaoming", "提前3天.wakeUptime="+new Date(wakeUptime).toLocaleString());
							remind(wakeUptime, context, p, alarmManager);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 3://提前7天
						 wakeUptime = 86400000*(daycount-7)+nowT+1000*60*60*hour;
						try {
							Log.i("xiaoming", "提前7天.wakeUptime="+new Date(wakeUptime).toLocaleString());
							remind(wakeUptime, context, p, alarmManager);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 4://提前15天
						 // With daycount 10 the offset is -5 days, so the time lies in the past
						 // and remind drops it.
						 wakeUptime = 86400000*(daycount-15)+nowT+1000*60*60*hour;
						try {
							Log.i("xiaoming", "提前15天.wakeUptime="+new Date(wakeUptime).toLocaleString());
							remind(wakeUptime, context, p, alarmManager);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 5://提前30天
						 wakeUptime = 86400000*(daycount-30)+nowT+1000*60*60*hour;
						try {
							Log.i("xiaoming", "提前30天.wakeUptime="+new Date(wakeUptime).toLocaleString());
							remind(wakeUptime, context, p, alarmManager);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}finally{
			try {
				if (in != null) {
					in.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	private static String getNextRemind(String remind, int type){
		
		return null;
	}
	
	/**
	 * Times already past are dropped. The request code joins the person's code with the wake-up
	 * time, so each chosen day keeps its own alarm.
	 */
	private static void remind(long wakeUptime, Context context, Person person, AlarmManager alarmManager){
        
        Date nowtime = new Date();
        long now = nowtime.getTime();
        
        // Past times are skipped rather than fired immediately.
        if (wakeUptime < now) {
			Log.i("xiaoming","StartRemindManager.time passed");
			return;
		}
        
        Intent intent = new Intent();
		intent.setAction("com.zalrevel.remind");
		intent.putExtra("name", person.name);
		intent.putExtra("id", person.requestCode);
		intent.putExtra("remind", person.remind);
		intent.putExtra("type", person.caculateType);
		intent.putExtra("phonenumber", person.phoneNumber);
		intent.putExtra("birthday", person.birthday);
		// The sum is cast to int, keeping only its low 32 bits. Calling again with the same person
		// and time yields an equal PendingIntent, so the new alarm replaces the earlier one
		// instead of adding a duplicate.
		PendingIntent pendIntent = PendingIntent.getBroadcast(
				context.getApplicationContext(), (int)(person.requestCode + wakeUptime), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Log.i("xiaoming", "StartRemindManager.alarmManager.set()...remind="+wakeUptime);
		// RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep.
		alarmManager.set(AlarmManager.RTC_WAKEUP, wakeUptime, pendIntent);
    }
}
