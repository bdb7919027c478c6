/*
 * Shows the saved birthday list and reloads it from the data file each time the screen resumes. A
 * worker thread reads and sorts the file, then hands the new list to mHandler on the main thread,
 * which refills savedData, the list PersonAdapter shows. The add, settings and delete dialogs are
 * each built on demand and kept in a field that their dismiss listener clears, so a second tap
 * while one is open does nothing. The settings dialog reads and writes six reminder flags and a
 * reminder hour in shared preferences, then calls StartRemindManager.startRemind. Saving settings
 * or deleting a person shows a success dialog that mHandler2 closes one second later.
 */
package com.zalrevel;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrevel.bean.Person;
import com.zalrevel.receiver.StartRemindManager;
import com.zalrevel.util.CommonTools;
import com.zalrevel.util.FileManager;
import com.zalrevel.util.SaveData;
import com.zalrevel.util.SharedPreferenceUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MentionListActivity extends Activity implements View.OnClickListener{
	
	private ImageView ivBack,ivSetting,ivAdd,ivPlus,ivMinus;
	private ListView lv;
	private PersonAdapter adapter;
	private LayoutInflater mInflater;
	private Dialog settingDialog,addDialog,delDialog,successDialog;
	private ImageView ivZero,ivOne,ivThree,ivSeven,ivFifth,ivThirty;
	private RelativeLayout rlZero,rlOne,rlThree,rlSeven,rlFifth,rlThirty;
	/**
	 * Six reminder flags, one per settings row in the order rlZero, rlOne, rlThree, rlSeven,
	 * rlFifth, rlThirty; all are on until a saved value is read in showSettingDialog.
	 */
	private boolean[] openValue = new boolean[]{true,true,true,true,true,true};
	/**
	 * Hour of day for reminders, kept in 0..23 by the plus and minus buttons and shown with the
	 * suffix 时.
	 */
	private int remindHour;
	private TextView tvRemindHour;
	/**
	 * Set together by the list's long-click handler and read by the delete button: the requestCode
	 * goes to SaveData.delete and the position goes to savedData.remove.
	 */
	private long requestDelId;
	private int deletePos;
	/**
	 * The adapter wraps this same list object, so it is only cleared and refilled, never replaced;
	 * mHandler does the refill on the main thread.
	 */
	private ArrayList savedData = new ArrayList(); 
	private TextView tvNodata;
	private ProgressDialog loadingDialog;
	
	/**
	 * Collections.sort is stable, so people with the same day count keep the order they had in the
	 * file.
	 */
	private void sortArrayList(ArrayList list){
		Collections.sort(list, new SortByDayCount());
	}
	
	@Override
	protected void onResume() {
		startLoad();
		super.onResume();
	}
	
	/**
	 * Reloads the list on every call. The progress dialog shown here is dismissed by mHandler once
	 * the loading thread posts what it read, including when the data file could not be read.
	 */
	private void startLoad(){
		// Closes a dialog left open by an earlier load, so that only the newest one is tracked in
		// loadingDialog.
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
		loadingDialog = ProgressDialog.show(MentionListActivity.this, "请稍后", "正在加载中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message carries the loaded list as obj; mHandler was created with the
				// activity on the main thread, so handleMessage runs there and may touch the
				// views.
				mHandler.obtainMessage(0, loadSavedSdcard()).sendToTarget();
			}
		}).start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mention_list);
		
		initView();
		dealEvents();
		
		// Set after initView; the adapter reads mInflater only in getView, which has no rows to
		// draw until the first load fills the list.
		mInflater = getLayoutInflater();
	}
	
	private void initView(){
		ivBack = (ImageView)findViewById(R.id.ivBack);
		ivSetting = (ImageView)findViewById(R.id.ivSetting);
		ivAdd = (ImageView)findViewById(R.id.ivAdd);
		lv = (ListView)findViewById(R.id.lv);
		adapter = new PersonAdapter(MentionListActivity.this, 0, savedData);
		lv.setAdapter(adapter);
		tvNodata = (TextView)findViewById(R.id.tvNodata);
	}

	@Override
	public void onClick(View v) {
		// Dispatches the three header buttons that dealEvents registers, by view id.
		switch (v.getId()) {
		case R.id.ivSetting:
			showSettingDialog();
			break;
		case R.id.ivAdd:
			showAddDialog();
			break;
		case R.id.ivBack:
			MentionListActivity.this.finish();
			break;
		default:
			break;
		}
	}
	
	private void showDelDialog(){
		// Only one delete dialog at a time: the field is cleared on dismiss, so the next long
		// press builds a fresh one.
		if(delDialog  == null){
			delDialog = new Dialog(MentionListActivity.this, R.style.MyDialog3);
			View contentView = getLayoutInflater().inflate(R.layout.dialog_del, null);
			delDialog.setContentView(contentView);
			// Sizes the dialog window to the full screen width and height, as the other dialogs
			// here do.
			delDialog.getWindow().setLayout(CommonTools.getScreenInfo(MentionListActivity.this).widthPixels,CommonTools.getScreenInfo(MentionListActivity.this).heightPixels);
			

			contentView.findViewById(R.id.btnDel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(delDialog != null){
						delDialog.dismiss();
						delDialog = null;
					}
					
					// Removes the stored record by requestCode, then drops the row at deletePos
					// from the in-memory list, so the screen updates without a reload.
					SaveData.delete(requestDelId);
					showSuccessDialog();
					savedData.remove(deletePos);
					adapter.notifyDataSetChanged();
					
					// Same empty-list switch as in mHandler: with no rows left, the no-data text
					// replaces the list.
					if(savedData.size() == 0){
						tvNodata.setVisibility(View.VISIBLE);
						lv.setVisibility(View.GONE);
					}else{
						tvNodata.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
					}
				}
			});
			
			delDialog.setCanceledOnTouchOutside(false);
			delDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					delDialog = null;
				}
			});
			delDialog.setCancelable(true);
			delDialog.setCanceledOnTouchOutside(false);
			delDialog.show();
		}
	}
	
	private void showAddDialog(){
		if(addDialog  == null){
			addDialog = new Dialog(MentionListActivity.this, R.style.MyDialog3);
			View contentView = getLayoutInflater().inflate(R.layout.dialog_add, null);
			addDialog.setContentView(contentView);
			addDialog.getWindow().setLayout(CommonTools.getScreenInfo(MentionListActivity.this).widthPixels,CommonTools.getScreenInfo(MentionListActivity.this).heightPixels);
			

			contentView.findViewById(R.id.btnHandsAdd).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(addDialog != null){
						addDialog.dismiss();
						addDialog = null;
					}
					Intent it = new Intent(MentionListActivity.this, HandsAddActivity.class);
					// Opens the manual entry screen with SOURCE_TYPE set to 1.
					it.putExtra(HandsAddActivity.SOURCE_TYPE, 1);
					startActivity(it);
				}
			});
			
			contentView.findViewById(R.id.btnContactsAdd).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The contacts screen starts only while the dialog field is still set, whereas
					// the manual button starts its screen in any case.
					if(addDialog != null){
						addDialog.dismiss();
						addDialog = null;
						
						Intent it = new Intent(MentionListActivity.this, ContactsListActivity.class);
						startActivity(it);
					}
				}
			});
			
			contentView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(addDialog != null){
						addDialog.dismiss();
						addDialog = null;
					}
				}
			});
			
			addDialog.setCanceledOnTouchOutside(false);
			addDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					addDialog = null;
				}
			});
			addDialog.setCancelable(true);
			addDialog.setCanceledOnTouchOutside(false);
			addDialog.show();
		}
	}
	
	private void showSettingDialog(){
		// Flags and hour are read again each time the dialog is built, so when a flag string has
		// been saved it replaces toggles left over from a cancelled dialog.
		if(settingDialog  == null){
			String before = SharedPreferenceUtils.getValue(MentionListActivity.this, "before");
			if(before != null && !"".equals(before)){
				// The saved form is 0/1 values joined by commas, for example "1,1,0,1,1,1", which
				// turns every flag on except the third; each value sets the flag at its own
				// position.
				String[] str = before.split(",");
				for (int i = 0; i < str.length; i++) {
					openValue[i] = Integer.parseInt(str[i]) == 1;
				}
			} 
			
			remindHour = SharedPreferenceUtils.getIntValue2(MentionListActivity.this, "remindHour");
			// A stored -1 is treated as no saved hour and becomes 9.
			if(remindHour == -1){
				remindHour = 9;
			}
			
			settingDialog = new Dialog(MentionListActivity.this, R.style.MyDialog3);
			View contentView = getLayoutInflater().inflate(R.layout.dialog_setting, null);
			
			rlZero = (RelativeLayout)contentView.findViewById(R.id.rlZero);
			rlOne = (RelativeLayout)contentView.findViewById(R.id.rlOne);
			rlThree = (RelativeLayout)contentView.findViewById(R.id.rlThree);
			rlSeven = (RelativeLayout)contentView.findViewById(R.id.rlSeven);
			rlFifth = (RelativeLayout)contentView.findViewById(R.id.rlFifth);
			rlThirty = (RelativeLayout)contentView.findViewById(R.id.rlThirty);
			
			ivZero = (ImageView)contentView.findViewById(R.id.ivZero);
			ivOne = (ImageView)contentView.findViewById(R.id.ivOne);
			ivThree = (ImageView)contentView.findViewById(R.id.ivThree);
			ivSeven = (ImageView)contentView.findViewById(R.id.ivSeven);
			ivFifth = (ImageView)contentView.findViewById(R.id.ivFifth);
			ivThirty = (ImageView)contentView.findViewById(R.id.ivThirty);
			
			ivPlus = (ImageView)contentView.findViewById(R.id.ivPlus);
			ivMinus = (ImageView)contentView.findViewById(R.id.ivMinus);
			tvRemindHour = (TextView)contentView.findViewById(R.id.tvRemindHour);
			
			// Draws each row's checked or unchecked icon from its flag; index i follows the row
			// order of openValue.
			for (int i = 0; i < openValue.length; i++) {
				switch (i) {
				case 0:
					if(openValue[0]){
						ivZero.setImageResource(R.drawable.setting_checked);
					}else{
						ivZero.setImageResource(R.drawable.setting_unchecked);
					}
					break;
				case 1:
					if(openValue[1]){
						ivOne.setImageResource(R.drawable.setting_checked);
					}else{
						ivOne.setImageResource(R.drawable.setting_unchecked);
					}
					break;
				case 2:
					if(openValue[2]){
						ivThree.setImageResource(R.drawable.setting_checked);
					}else{
						ivThree.setImageResource(R.drawable.setting_unchecked);
					}
					break;
				case 3:
					if(openValue[3]){
						ivSeven.setImageResource(R.drawable.setting_checked);
					}else{
						ivSeven.setImageResource(R.drawable.setting_unchecked);
					}
					break;
				case 4:
					if(openValue[4]){
						ivFifth.setImageResource(R.drawable.setting_checked);
					}else{
						ivFifth.setImageResource(R.drawable.setting_unchecked);
					}
					break;
				case 5:
					if(openValue[5]){
						ivThirty.setImageResource(R.drawable.setting_checked);
					}else{
						ivThirty.setImageResource(R.drawable.setting_unchecked);
					}
					break;
				default:
					break;
				}
			}
			tvRemindHour.setText(remindHour + "时");
			
			// Each row toggles only its own flag and redraws its icon; nothing is stored until OK
			// is pressed.
			rlZero.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openValue[0] = !openValue[0];
					if(openValue[0]){
						ivZero.setImageResource(R.drawable.setting_checked);
					}else{
						ivZero.setImageResource(R.drawable.setting_unchecked);
					}
				}
			});
			rlOne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openValue[1] = !openValue[1];
					if(openValue[1]){
						ivOne.setImageResource(R.drawable.setting_checked);
					}else{
						ivOne.setImageResource(R.drawable.setting_unchecked);
					}
				}
			});
			rlThree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openValue[2] = !openValue[2];
					if(openValue[2]){
						ivThree.setImageResource(R.drawable.setting_checked);
					}else{
						ivThree.setImageResource(R.drawable.setting_unchecked);
					}
				}
			});
			rlSeven.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openValue[3] = !openValue[3];
					if(openValue[3]){
						ivSeven.setImageResource(R.drawable.setting_checked);
					}else{
						ivSeven.setImageResource(R.drawable.setting_unchecked);
					}
				}
			});
			rlFifth.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openValue[4] = !openValue[4];
					if(openValue[4]){
						ivFifth.setImageResource(R.drawable.setting_checked);
					}else{
						ivFifth.setImageResource(R.drawable.setting_unchecked);
					}
				}
			});
			rlThirty.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openValue[5] = !openValue[5];
					if(openValue[5]){
						ivThirty.setImageResource(R.drawable.setting_checked);
					}else{
						ivThirty.setImageResource(R.drawable.setting_unchecked);
					}
				}
			});
			ivPlus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					remindHour++;
					// Wraps around, so 23 plus one gives 0.
					if(remindHour > 23){
						remindHour = 0;
					}
					tvRemindHour.setText(remindHour + "时");
				}
			});
			ivMinus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					remindHour--;
					// Wraps the other way, so 0 minus one gives 23.
					if(remindHour < 0){
						remindHour = 23;
					}
					tvRemindHour.setText(remindHour + "时");
				}
			});
			
			
			// Cancel stores nothing, but the flags and hour changed in this dialog stay in the
			// fields until the next build reads the preferences again.
			contentView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(settingDialog != null){
						settingDialog.dismiss();
						settingDialog = null;
					}
				}
			});
			
			contentView.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds the saved form: six flags give a string such as "1,0,1,1,1,1," with a
					// trailing comma, twelve characters, and the substring drops that last comma,
					// leaving eleven.
					String commitStrRemind = "";
					
					for (int i = 0; i < openValue.length; i++) {
						if(openValue[i]){
							commitStrRemind += "1" + ",";
						}else{
							commitStrRemind += "0" + ",";
						}
					}

					commitStrRemind = commitStrRemind.substring(0, commitStrRemind.length() - 1);
					SharedPreferenceUtils.setValue(MentionListActivity.this, "before",commitStrRemind);
					SharedPreferenceUtils.setIntValue(MentionListActivity.this, "remindHour",remindHour);
					
					// Called only after both preferences are written.
					StartRemindManager.startRemind(MentionListActivity.this);
					
					if(settingDialog != null){
						settingDialog.dismiss();
						settingDialog = null;
					}
					showSuccessDialog();
					
				}
			});
			
			// The content view is attached after every listener is set, and the window is then
			// sized to the full screen.
			settingDialog.setContentView(contentView);
			settingDialog.getWindow().setLayout(CommonTools.getScreenInfo(MentionListActivity.this).widthPixels,CommonTools.getScreenInfo(MentionListActivity.this).heightPixels);
			settingDialog.setCanceledOnTouchOutside(false);
			settingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					settingDialog = null;
				}
			});
			settingDialog.setCancelable(true);
			settingDialog.setCanceledOnTouchOutside(false);
			settingDialog.show();
		}
	}
	
	private void dealEvents(){
		ivBack.setOnClickListener(this);
		ivSetting.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
		// A tap opens the detail screen with the tapped Person as the "person" extra.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent it = new Intent(MentionListActivity.this, MentionDetailActivity.class);
				it.putExtra("person", (Person)parent.getItemAtPosition(position));
				startActivity(it);
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads from savedData by position, which matches the adapter's rows because the
				// adapter wraps this list.
				requestDelId = ((Person)savedData.get(position)).requestCode;
				deletePos = position;
				showDelDialog();
				// Returning true consumes the long press, so the tap handler does not also run.
				return true;
			}
		});
	}
	
	/**
	 * Each line of the data file holds eight comma-separated fields in this order: name, birthday,
	 * firstChar, phoneNumber, remind, requestCode, addByManual, caculateType. This runs on a
	 * worker thread and returns a new list; mHandler puts it in savedData, the list the adapter
	 * wraps, on the main thread.
	 */
	private ArrayList loadSavedSdcard() {
		// Starts empty, so a missing or unreadable file yields an empty list, and mHandler then
		// shows the no-data view.
		ArrayList loaded = new ArrayList();
    	FileInputStream fis = null;
		BufferedReader reader = null;
		try {
			fis = new FileInputStream(FileManager.getInstance().getDataFile());
			reader = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			while ((line = reader.readLine()) != null) {
				Person person = new Person();
				String[] str = line.split(",");
				// A line without the eight fields, such as one whose name held a comma, is skipped.
				try {
					person.name = str[0];
					person.birthday = str[1];
					person.firstChar = str[2];
					person.phoneNumber = str[3];
					person.remind = str[4];
					person.requestCode = Long.parseLong(str[5]);
					// Every person read from the file is marked as added.
					person.isAdded = true;
					person.addByManual = Integer.parseInt(str[6]);
					person.caculateType = Integer.parseInt(str[7]);
				} catch (RuntimeException e) {
					e.printStackTrace();
					continue;
				}
				loaded.add(person);
			}
			// Sorted here on the worker thread, because the comparator recomputes day counts on
			// every comparison.
			sortArrayList(loaded);
			fis.close();
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The streams are closed again in finally, so they are released even when reading
			// fails part way.
			try {
				if (fis != null) {
					fis.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return loaded;
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replaces the contents in place, so the adapter keeps seeing the same list object.
			savedData.clear();
			savedData.addAll((ArrayList) msg.obj);
			Log.i("mentionlist", "savedData.size="+savedData.size());
			if(savedData.size() == 0){
				tvNodata.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
			}else{
				tvNodata.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
			
			// Dismisses the dialog stored by the most recent startLoad.
			loadingDialog.dismiss();
		};
	};
	
	private void showSuccessDialog(){
		if(successDialog == null){
			successDialog = new Dialog(MentionListActivity.this,R.style.MyDialog3);
			View contentView = getLayoutInflater().inflate(R.layout.dialog_save_success, null);
			successDialog.setContentView(contentView);
			successDialog.getWindow().setLayout(CommonTools.getScreenInfo(MentionListActivity.this).widthPixels,CommonTools.getScreenInfo(MentionListActivity.this).heightPixels);
			successDialog.setCanceledOnTouchOutside(false);
			successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					successDialog = null;
				}
			});
			successDialog.setCancelable(true);
			successDialog.setCanceledOnTouchOutside(false);
			successDialog.show();
		}
		
		// The one-second close is scheduled on every call, including when a success dialog was
		// already showing.
		mHandler2.sendEmptyMessageDelayed(0, 1000);
	}
	
	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The null check makes a late message do nothing once the dialog has already been
			// closed another way.
			if(successDialog != null){
				successDialog.dismiss();
				successDialog = null;
			}
		};
	};
	
	private class PersonAdapter extends ArrayAdapter<Person> {

		public PersonAdapter(Context context, int textViewResourceId,
				List<Person> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			Person person = getItem(position);
			ViewHolder viewHolder;
			
			// Rows are recycled: a view is inflated and its ViewHolder stored as its tag only when
			// no reused view is passed in.
			if(contentView == null){
				contentView = mInflater.inflate(
						R.layout.item_metion, null);
				viewHolder = new ViewHolder();
				viewHolder.tvName = (TextView)contentView.findViewById(R.id.tvName);
				viewHolder.tvBirthday = (TextView)contentView.findViewById(R.id.tvBirthday);
				viewHolder.tvDayCount = (TextView)contentView.findViewById(R.id.tvDurationOfBirthday);
				viewHolder.tvToday = (TextView)contentView.findViewById(R.id.tvToday);
				viewHolder.tvTian = (TextView)contentView.findViewById(R.id.tvTian);
				viewHolder.tvAfter = (TextView)contentView.findViewById(R.id.tvAfter);
				contentView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)contentView.getTag();
			}
			viewHolder.tvName.setText(person.name);
			// Shows the part after the first 年, so "1990年5月3日" gives "5月3日".
			viewHolder.tvBirthday.setText(person.birthday.split("年")[1]);
			
			// Three cases: a count of 0 shows the birthday-today text, a negative count shows the
			// date-has-passed text, and a positive count shows the number.
			long dayCount = person.calculateDayCount();
			Log.i("mentionlist", "position="+position+",dayCount="+dayCount);
			// Every branch sets the visibility of all four views, because a recycled row still
			// carries the state it was last drawn with.
			if(dayCount  == 0){
				viewHolder.tvToday.setVisibility(View.VISIBLE);
				viewHolder.tvDayCount.setVisibility(View.GONE);
				viewHolder.tvTian.setVisibility(View.GONE);
				viewHolder.tvAfter.setVisibility(View.GONE);
				viewHolder.tvToday.setText("今天生日");
			}
			else if(dayCount <0){
				viewHolder.tvToday.setVisibility(View.VISIBLE);
				viewHolder.tvDayCount.setVisibility(View.GONE);
				viewHolder.tvTian.setVisibility(View.GONE);
				viewHolder.tvAfter.setVisibility(View.GONE);
				viewHolder.tvToday.setText("生日日期已过");
			}
			else{
				viewHolder.tvToday.setVisibility(View.GONE);
				viewHolder.tvDayCount.setVisibility(View.VISIBLE);
				viewHolder.tvTian.setVisibility(View.VISIBLE);
				viewHolder.tvAfter.setVisibility(View.VISIBLE);
				viewHolder.tvDayCount.setText(dayCount + "");
				// For a count of 12 the row shows 12, then 后 followed by the age from calculateAge
				// and 岁生日.
				viewHolder.tvAfter.setText("后" + person.calculateAge() + "岁生日");
			}
			
			return contentView;
		}
	}
	
	/**
	 * Holds a row's views so that getView looks them up once per inflated row, not on every
	 * redraw.
	 */
	static class ViewHolder {
		TextView tvName;
		TextView tvBirthday;
		TextView tvDayCount;
		TextView tvToday;
		TextView tvTian;
		TextView tvAfter;
	}
	
	
	// Upcoming birthdays (day count >= 0) come first, past ones after; each group ascending by day count
	class SortByDayCount implements Comparator {
		public int compare(Object o1, Object o2) {
			Person s1 = (Person) o1;
			Person s2 = (Person) o2;
			
			// Stays 0 only for equal counts within the same group. For example, day counts 5, -3,
			// 0 and -10 sort to 0, 5, -10, -3.
			int result = 0;
			if(s1.calculateDayCount() < 0 && s2.calculateDayCount() < 0){
				if(s1.calculateDayCount() > s2.calculateDayCount()){
					result = 1;
				}else if(s1.calculateDayCount() < s2.calculateDayCount()){
					result = -1;
				}else if(s1.calculateDayCount() == s2.calculateDayCount()){
					result = 0;
				}
			}else if(s1.calculateDayCount() >= 0 && s2.calculateDayCount() >= 0){
				if(s1.calculateDayCount() < s2.calculateDayCount()){
					result = -1;
				}else if(s1.calculateDayCount() > s2.calculateDayCount()){
					result = 1;
				}else if(s1.calculateDayCount() == s2.calculateDayCount()){
					result = 0;
				}
			}else if(s1.calculateDayCount() < 0 && s2.calculateDayCount() >= 0){
				result = 1;
			}else if(s1.calculateDayCount() >= 0 && s2.calculateDayCount() < 0){
				result = -1;
			}
			
			return result;
		}
	}
	
}
