/*
 * Lets the user add or edit a contact's name, phone number and a birthday picked on three wheels
 * (year, month, day) in either the lunar (type 1) or solar (type 2) calendar, then saves or
 * updates a Person. onCreate reads sourceType from the intent, fills the fields from a passed
 * Person when editing, starts a thread that parses lunar asset files into nongliDatesList, and
 * opens the SQLite table alldays, copying it from a raw resource first when the file is absent.
 * The picker's position lives in currentYearIndex, currentMonthIndex and currentDayIndex, with
 * year index 0 meaning 1901; switching calendars converts these indices through alldays queries.
 * Saving hands the person to SaveData, restarts reminders and, after a one-second success dialog,
 * mHandler finishes the screen.
 */
package com.zalrevel;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevel.bean.Day;
import com.zalrevel.bean.Month;
import com.zalrevel.bean.Person;
import com.zalrevel.bean.Year;
import com.zalrevel.receiver.StartRemindManager;
import com.zalrevel.util.CommonTools;
import com.zalrevel.util.DateUtils;
import com.zalrevel.util.SaveData;
import com.zalrevel.view.widget.wheel.OnWheelChangedListener;
import com.zalrevel.view.widget.wheel.OnWheelScrollListener;
import com.zalrevel.view.widget.wheel.WheelView;
import com.zalrevel.view.widget.wheel.adapters.ArrayWheelAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Clicks on all registered views go through onClick by view id; touches on the two text fields go
 * through onTouch, which closes the date picker.
 */
public class HandsAddActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	private ImageView ivBack;
	private EditText etName;
	private TextView tvBirthDay;
	private EditText etPhone;

	private TextView tvCancel;
	private TextView tvConfirm;

	private TextView tvNongLi;
	private TextView tvGongLi;

	private View rootViewOfDate;
	private TextView tvDateConfirm;
	/**
	 * Wheel positions shared by every picker method: the year is an offset from 1901, and the
	 * month and day are zero-based. The wheel change listeners update them, and initWheel and the
	 * two find methods recompute them.
	 */
	private int currentYearIndex;
	private int currentMonthIndex;
	private int currentDayIndex;

	private Person mPerson;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private String currentChooseDate = "";

	/**
	 * Success dialog; both its dismiss listener and mHandler reset it to null, so
	 * showAddSuccessDialog builds it at most once per display.
	 */
	private Dialog addDialog;
	public static final String SOURCE_TYPE = "sourceType";

	/**
	 * Solar day labels indexed [yearIndex][monthIndex][dayIndex]; findNongliByGongli strips a 日
	 * from them before querying.
	 */
	private String[][][] gongliDates;
	private String[] gongliYears;
	/**
	 * Built by the same DateUtils.getYears call as gongliYears, so a year index means the same
	 * year in both calendars.
	 */
	private String[] nongliYears;
	private String[] nongliMonths;
	private String[] nongliDays;

	/**
	 * Stays null until the database file exists and has been opened, either in onCreate or in
	 * mHandler2 after the copy.
	 */
	private SQLiteDatabase sdb;
	private String DATABASE_PATH = "/sdcard/zalrevel";
	private ProgressDialog loadingDialog;

	// 1: 农历, 2: 公历
	private int type = 2;
	// 1: 新增, 2: 编辑, 3: 修改
	private int sourceType = 1;
	private String[] gongliMonths = { "01月", "02月", "03月", "04月", "05月",
			"06月", "07月", "08月", "09月", "10月", "11月", "12月" };
	/**
	 * Month labels used when the year wheel is at index 0; there the month wheel's index 0 is 02月,
	 * not 01月.
	 */
	private String[] gongliMonthsForYears1901 = { "02月", "03月", "04月", "05月",
			"06月", "07月", "08月", "09月", "10月", "11月", "12月" };

	/**
	 * Runs on the main thread once the delayed message from showAddSuccessDialog arrives. For edit
	 * (2) it returns the updated person with result code 1, and for modify (3) with code 200. A
	 * new entry (1) sets no result; every case closes the dialog and finishes.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (addDialog != null) {
				addDialog.dismiss();
				addDialog = null;
			}
			switch (sourceType) {
			case 2:
				Intent it = new Intent();
				it.putExtra("person", mPerson);
				setResult(1, it);
				break;
			case 3:
				Intent it3 = new Intent();
				it3.putExtra("person", mPerson);
				setResult(200, it3);
				break;
			}
			finish();
		};
	};

	/**
	 * One Year per asset file read without error, in ascending year order. Its positions match
	 * currentYearIndex only while every year file from 1901 on loads.
	 */
	private ArrayList<Year> nongliDatesList = new ArrayList<Year>();
	private Thread nongliLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hands_add);
		initView();
		dealEvents();
		Intent it = getIntent();
		// Defaults to 1 (add) when the caller passes no extra.
		sourceType = it.getIntExtra(SOURCE_TYPE, 1);
		if (sourceType == 2 || sourceType == 3) {
			mPerson = (Person) it.getSerializableExtra("person");
			// initData runs only when a person actually came with the intent.
			if (mPerson != null) {
				initData();
			}
		} else {
			mPerson = new Person();
		}

		// Lunar data is parsed off the main thread. nongliDatesList is filled in the background
		// and read by the wheel code only in lunar mode, which setNongLi enters after waiting for
		// the loading to finish.
		nongliLoader = new Thread(new Runnable() {

			@Override
			public void run() {
				loadNongli();
			}
		});
		nongliLoader.start();
		// When the database file is missing, a progress dialog is shown and the copy runs on a
		// worker thread; mHandler2 gets 0 to open the database or 1 to finish the activity.
		final String databaseFilename = "/sdcard/zalrevel/sp.db";
		File dir = new File(DATABASE_PATH);
		// mkdir creates only the last path level, so the parent directory must already exist.
		if (!dir.exists())
			dir.mkdir();
		if (!(new File(databaseFilename)).exists()) {
			loadingDialog = ProgressDialog.show(HandsAddActivity.this, "请稍后",
					"正在初始化资源...");
			new Thread(new Runnable() {
				public void run() {
					try {
						copydb(R.raw.sp, databaseFilename, 944128);
						mHandler2.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler2.sendEmptyMessage(1);
					}
				};
			}).start();
		} else {
			sdb = openDatabase();
		}

	}

	/**
	 * Parses years 1901 through 2049, each from asset data/<year> read as GBK text. Each line has
	 * the form monthName:day,day,... and becomes one Month whose Day entries keep the full text.
	 * Later code takes the part after 月 from each day name, so every day entry must contain 月.
	 */
	private void loadNongli() {
		for (int i = 1901; i < 2050; i++) {
			try {
				InputStreamReader inputReader = new InputStreamReader(
						getResources().getAssets().open("data/" + i), "gbk");
				BufferedReader bufReader = new BufferedReader(inputReader);
				String line = "";
				Year year = new Year();
				year.yearName = String.valueOf(i);
				year.monthList = new ArrayList<Month>();
				while ((line = bufReader.readLine()) != null) {
					Month month = new Month();
					// A line without a colon makes temp[1] throw; the catch below then drops that
					// whole year.
					String temp[] = line.split(":");
					month.monthName = temp[0];
					String day[] = temp[1].split(",");
					month.dayList = new ArrayList<Day>();
					for (int k = 0; k < day.length; k++) {
						Day oneDay = new Day();
						oneDay.dateName = day[k];
						month.dayList.add(oneDay);
					}
					year.monthList.add(month);
				}
				bufReader.close();
				// The year is added only after its file is fully parsed. The list is written from
				// the loader thread, so setNongLi joins that thread before reading.
				nongliDatesList.add(year);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Highlights the tab for type 1 (lunar) or 2 (solar) and clears the other; any other value
	 * changes nothing.
	 */
	private void changBgOfDateType(int type) {
		if (type == 1) {
			tvNongLi.setBackgroundResource(R.drawable.setting_date_type_selected);
			tvGongLi.setBackgroundResource(R.color.transparent);
		} else if (type == 2) {
			tvGongLi.setBackgroundResource(R.drawable.setting_date_type_selected);
			tvNongLi.setBackgroundResource(R.color.transparent);
		}
	}

	private void initData() {
		try {
			// The picker starts in the calendar the person was saved with.
			type = mPerson.caculateType;
			changBgOfDateType(type);
			etName.setText(mPerson.name);
			etPhone.setText(mPerson.phoneNumber == null ? "" : mPerson.phoneNumber);
			Log.i("HandsAdd", "sourceType=" + sourceType + "mPerson.remind="
					+ mPerson.remind);
			// For edit mode with a reminder set, the shown date is rebuilt from birthday
			// (yyyy-MM-dd) and the calendar is forced to solar. For example, 1990-05-08 becomes
			// 1990年05月08日. The type field keeps the value read above.
			if (sourceType == 2) {
				if (mPerson.remind == null || mPerson.remind.equals("")) {
					tvBirthDay.setText("点击设置");
					tvBirthDay.setTextColor(getResources().getColor(
							R.color.text_color_disabled));
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date tempDate = sdf.parse(mPerson.birthday);
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
					mPerson.remind = sdf2.format(tempDate);
					mPerson.caculateType = 2;
					tvBirthDay.setText(mPerson.remind);
					tvBirthDay.setTextColor(getResources().getColor(R.color.white));
				}
			} else {
				if (mPerson.remind == null || mPerson.remind.trim().equals("")) {
				} else {
					tvBirthDay.setText(mPerson.remind);
					tvBirthDay.setTextColor(getResources().getColor(R.color.white));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			tvBirthDay.setText(mPerson.remind);
			tvBirthDay.setTextColor(getResources().getColor(R.color.white));
		}

	}

	private void initView() {

		ivBack = (ImageView) findViewById(R.id.ivBack);
		etName = (EditText) findViewById(R.id.etName);
		tvBirthDay = (TextView) findViewById(R.id.tvBirthday);
		etPhone = (EditText) findViewById(R.id.etTelPhone);
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvConfirm = (TextView) findViewById(R.id.tvConfirm);
		tvNongLi = (TextView) findViewById(R.id.tvNongli);
		tvGongLi = (TextView) findViewById(R.id.tvGongli);
		tvDateConfirm = (TextView) findViewById(R.id.tvDateConfirm);
		rootViewOfDate = findViewById(R.id.llDateChoose);

		yearWheel = (WheelView) findViewById(R.id.wheel0);
		monthWheel = (WheelView) findViewById(R.id.wheel1);
		dayWheel = (WheelView) findViewById(R.id.wheel2);

		gongliDates = DateUtils.getSunDates();
		gongliYears = DateUtils.getYears();

		nongliYears = DateUtils.getYears();
	}

	/**
	 * 显示保存成功提示信息,1秒后关闭页面
	 */
	private void showAddSuccessDialog() {
		// The dialog is built only when none is showing, but the delayed finish message is posted
		// on every call.
		if (addDialog == null) {
			addDialog = new Dialog(this, R.style.MyDialog3);
			View contentView = getLayoutInflater().inflate(
					R.layout.dialog_save_success, null);
			addDialog.setContentView(contentView);
			// The window is sized to the whole screen, and it can't be cancelled by back or an
			// outside touch.
			addDialog.getWindow().setLayout(
					CommonTools.getScreenInfo(this).widthPixels,
					CommonTools.getScreenInfo(this).heightPixels);
			addDialog.setCanceledOnTouchOutside(false);
			addDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							addDialog = null;
						}
					});
			addDialog.setCancelable(false);
			addDialog.setCanceledOnTouchOutside(false);
			addDialog.show();
		}
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}

	private void saveInfo() {
		// Saving is refused while the name is empty or the birthday still shows the placeholder
		// text.
		if (TextUtils.isEmpty(etName.getText())
				|| tvBirthDay.getText().equals("点击设置")) {
			Toast.makeText(this, "请完善相关信息！", Toast.LENGTH_LONG).show();
			return;
		}
		if (mPerson == null) {
			mPerson = new Person();
		}
		mPerson.name = etName.getText().toString();
		mPerson.phoneNumber = etPhone.getText().toString();
		// birthday takes the displayed date text, which equals remind once a date was confirmed.
		mPerson.birthday = tvBirthDay.getText().toString();
		if (sourceType == 1) {
			mPerson.addByManual = 1;
		}
		if (sourceType == 1 || sourceType == 2) {
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			if (mPerson.remind == null) {//没有在生日这个地方设置，默认为下次的提醒日期就是生日
				// Example: with current year Y and birthday text B, remind becomes Y-B, or (Y+1)-B
				// when calculateDayCount is negative.
				mPerson.remind = year + "-" + mPerson.birthday;
				if (mPerson.calculateDayCount() < 0) {
					mPerson.remind = (year+1) + "-" + mPerson.birthday;//生日日期已经过去，设置为明年
				}
			}
			SaveData.save(mPerson);
		} else if (sourceType == 3) {
			SaveData.update(mPerson);
		}
		// Reminders are rescheduled after both a save and an update; the success dialog then
		// closes the screen.
		StartRemindManager.startRemind(this);
		showAddSuccessDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rootLL:
			CommonTools.hideKeyBoard(this);
			break;
		case R.id.etName:
			rootViewOfDate.setVisibility(View.GONE);
			updateTvBirthState(false);
			etName.setCursorVisible(true);
			etPhone.setCursorVisible(true);
			break;
		// initWheel runs on every tap so the wheels reflect the current remind or today's date;
		// the same tap then toggles the picker open or closed.
		case R.id.tvBirthday:
			CommonTools.hideKeyBoard(this);
			initWheel();
			etName.setCursorVisible(false);
			etPhone.setCursorVisible(false);
			if (rootViewOfDate.getVisibility() == View.GONE) {
				rootViewOfDate.setVisibility(View.VISIBLE);
				updateTvBirthState(true);
			} else {
				rootViewOfDate.setVisibility(View.GONE);
				updateTvBirthState(false);
			}
			break;
		case R.id.etTelPhone:
			rootViewOfDate.setVisibility(View.GONE);
			updateTvBirthState(false);
			etName.setCursorVisible(true);
			etPhone.setCursorVisible(true);
			break;
		case R.id.tvCancel:
			finish();
			break;
		case R.id.tvConfirm:
			// While the picker is open, confirm only closes it, so saving needs a second tap.
			if (rootViewOfDate.getVisibility() == View.VISIBLE) {
				rootViewOfDate.setVisibility(View.GONE);
				updateTvBirthState(false);
			} else {
				saveInfo();
			}
			break;
		case R.id.tvGongli:// 这里会自动转化日期
			// Converts only when leaving lunar mode, so the solar wheels open on the same day;
			// setGongLi then rebuilds all three wheels.
			if (type == 1)
				findGongliByNongli();
			setGongLi();
			break;
		case R.id.tvNongli:// 这里会自动转化日期
			// Converts only when leaving solar mode; setNongLi then waits for the lunar data and
			// rebuilds the wheels.
			if (type == 2)
				findNongliByGongli();
			setNongLi();
			break;
		case R.id.tvDateConfirm:
			// Stores which calendar the chosen date uses, so initWheel can later parse remind
			// correctly.
			mPerson.caculateType = type;
			switch (type) {
			case 2:
				// At year index 0, month labels come from the February-first list. For other
				// years, for example year index 5, month index 2 and day index 9, remind is
				// gongliYears[5] + 03月 + gongliDates[5][2][9].
				if (yearWheel.getCurrentItem() == 0) {
					mPerson.remind = gongliYears[0]
							+ gongliMonthsForYears1901[monthWheel
									.getCurrentItem()]
							+ gongliDates[0][monthWheel.getCurrentItem()][dayWheel
									.getCurrentItem()];
				} else {
					mPerson.remind = gongliYears[yearWheel.getCurrentItem()]
							+ gongliMonths[monthWheel.getCurrentItem()]
							+ gongliDates[yearWheel.getCurrentItem()][monthWheel
									.getCurrentItem()][dayWheel
									.getCurrentItem()];
				}
				break;
			case 1:
				// Lunar text is the year label, the month name and the part of the day name after
				// 月.
				Month month = nongliDatesList.get(yearWheel.getCurrentItem()).monthList
						.get(monthWheel.getCurrentItem());
				Day day = month.dayList.get(dayWheel.getCurrentItem());

				String nongLiStr = nongliYears[yearWheel.getCurrentItem()]
						+ month.monthName + day.dateName.split("月")[1];

				mPerson.remind = nongLiStr;
				break;
			}
			rootViewOfDate.setVisibility(View.GONE);
			updateTvBirthState(false);
			tvBirthDay.setText(mPerson.remind);
			tvBirthDay.setTextColor(getResources().getColor(R.color.white));
			break;

		case R.id.ivBack:
			finish();
			break;

		}
	}

	/**
	 * 更新 生日 的状态,
	 * 
	 * @param hasFocus
	 */
	private void updateTvBirthState(boolean hasFocus) {
		// Changes the text only when no date is set: the grey placeholder while the picker is
		// closed, an empty white field while it is open.
		if (!hasFocus) {
			if (mPerson.remind == null || mPerson.remind.equals("")) {
				tvBirthDay.setText("点击设置");
				tvBirthDay.setTextColor(getResources().getColor(
						R.color.text_color_disabled));
			}
		} else {
			if (mPerson.remind == null || mPerson.remind.equals("")) {
				tvBirthDay.setText("");
				tvBirthDay.setTextColor(getResources().getColor(R.color.white));
			}
		}
	}

	/**
	 * Registers this activity as click listener for all tappable views and as touch listener for
	 * the two text fields; picker focus changes also refresh the birthday text.
	 */
	private void dealEvents() {
		ivBack.setOnClickListener(this);
		tvBirthDay.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
		tvNongLi.setOnClickListener(this);
		tvGongLi.setOnClickListener(this);
		tvDateConfirm.setOnClickListener(this);
		etName.setOnClickListener(this);
		etPhone.setOnClickListener(this);
		findViewById(R.id.rootLL).setOnClickListener(this);
		rootViewOfDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateTvBirthState(hasFocus);
			}
		});
		etName.setOnTouchListener(this);
		etPhone.setOnTouchListener(this);
	}

	/**
	 * 初始化日期选择器
	 */
	private void initWheel() {
		// With no date set, the wheels start on today's solar date; year Y gives index Y - 1901,
		// and the month and day are shifted down by one.
		if (mPerson.remind == null || mPerson.remind.equals("")) {
			Date now = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String nowStr = sdf.format(now);
			String nowGongliYear = nowStr.split("-")[0];
			String nowGongliMonth = nowStr.split("-")[1];
			String nowGongliDay = nowStr.split("-")[2];
			currentYearIndex = Integer.parseInt(nowGongliYear) - 1901;
			currentMonthIndex = Integer.parseInt(nowGongliMonth) - 1;
			currentDayIndex = Integer.parseInt(nowGongliDay) - 1;
		} else {

			if (mPerson.caculateType == 1) {
				// Lunar remind has the form <year>年<month>月<day name>. The month index comes from
				// the alldays table, and the day name is mapped to a number.
				String[] tempStr = mPerson.remind.split("年");
				String year = tempStr[0];
				String month = tempStr[1].split("月")[0];
				String day = tempStr[1].split("月")[1];

				currentYearIndex = Integer.parseInt(year) - 1901;
				currentMonthIndex = getNongliMonthIndex(year, month);
				currentDayIndex = Integer
						.parseInt(getDayZhongwenToAlabo(day)) - 1;
				setNongLi();
			} else {
				// Solar remind has the form yyyy年MM月dd日; for example, 1990年05月08日 gives indices
				// 89, 4 and 7.
				String[] tempStr = mPerson.remind.split("年");
				String year = tempStr[0];
				String month = tempStr[1].split("月")[0];
				String day = tempStr[1].split("月")[1];

				day = day.replace("日", "");
				currentYearIndex = Integer.parseInt(year) - 1901;
				currentMonthIndex = Integer.parseInt(month) - 1;
				currentDayIndex = Integer.parseInt(day) - 1;
				setGongLi();
			}
		}

		// 分割线颜色
		int lineHeight = getResources().getDimensionPixelSize(
				R.dimen.dialog_city_selectLineHeight);
		int lineColor = getResources().getColor(R.color.transparent);

		yearWheel.setWheelBackground(R.color.transparent);
		yearWheel.setDrawShadows(false);
		yearWheel.setLineSelector(lineHeight, lineColor, 0.55f);

		monthWheel.setWheelBackground(R.color.transparent);
		monthWheel.setDrawShadows(false);
		monthWheel.setLineSelector(lineHeight, lineColor, 0.55f);

		dayWheel.setWheelBackground(R.color.transparent);
		dayWheel.setDrawShadows(false);
		dayWheel.setLineSelector(lineHeight, lineColor, 0.55f);

		// After the year wheel stops, the month and day wheels are rebuilt for the new year,
		// keeping their positions clamped to the new lengths.
		yearWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				switch (type) {
				case 2:
					// currentYearIndex already holds the new year here, because the change
					// listener below updates it during the scroll.
					if (currentYearIndex == 0) {
						setMonthsWheel(monthWheel, gongliMonthsForYears1901,
								monthWheel.getCurrentItem());
						setDaysWheel(
								dayWheel,
								gongliDates[yearWheel.getCurrentItem()][monthWheel
										.getCurrentItem()],
								dayWheel.getCurrentItem());
					} else {
						setMonthsWheel(monthWheel, gongliMonths,
								monthWheel.getCurrentItem());
						setDaysWheel(
								dayWheel,
								gongliDates[yearWheel.getCurrentItem()][monthWheel
										.getCurrentItem()],
								dayWheel.getCurrentItem());
					}
					break;
				case 1:
					// Lunar years can differ in their month lists, so both the month and day
					// labels are rebuilt from the stored indices.
					ArrayList<Month> currentMothList = nongliDatesList.get(
							currentYearIndex).monthList;
					ArrayList<Day> currentDayList = currentMothList.get(
							currentMonthIndex).dayList;
					nongliMonths = new String[currentMothList.size()];
					for (int j = 0; j < currentMothList.size(); j++) {
						nongliMonths[j] = currentMothList.get(j).monthName;
					}
					nongliDays = new String[currentDayList.size()];
					for (int j = 0; j < currentDayList.size(); j++) {
						nongliDays[j] = currentDayList.get(j).dateName
								.split("月")[1];
					}
					setMonthsWheel(monthWheel, nongliMonths,
							monthWheel.getCurrentItem());
					setDaysWheel(dayWheel, nongliDays, dayWheel.getCurrentItem());
					break;
				}

			}
		});

		yearWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentYearIndex = newValue;
			}
		});

		// After the month wheel stops, only the day wheel is rebuilt, since month lengths differ.
		monthWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				switch (type) {
				case 2:
					String[] days = gongliDates[yearWheel.getCurrentItem()][monthWheel
							.getCurrentItem()];
					setDaysWheel(dayWheel, days, dayWheel.getCurrentItem());
					break;
				case 1:
					// 按所选年月重新生成农历天数列表
					ArrayList<Month> currentMothList = nongliDatesList.get(
							yearWheel.getCurrentItem()).monthList;
					ArrayList<Day> currentDayList = currentMothList.get(
							monthWheel.getCurrentItem()).dayList;
					nongliDays = new String[currentDayList.size()];
					for (int j = 0; j < currentDayList.size(); j++) {
						nongliDays[j] = currentDayList.get(j).dateName
								.split("月")[1];
					}
					setDaysWheel(dayWheel, nongliDays, dayWheel.getCurrentItem());
					break;
				}

			}
		});

		monthWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentMonthIndex = newValue;
			}
		});
		dayWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentDayIndex = newValue;
			}
		});

		// Wheels are rebuilt once more for the active calendar after all listeners are attached.
		if (type == 1) {
			setNongLi();
		} else if (type == 2) {
			setGongLi();
		}
	}

	/**
	 * Returns column 4 of the first matching alldays row, a one-based month position, as a
	 * zero-based index, or 0 when no row matches. Needs sdb to be open.
	 */
	private int getNongliMonthIndex(String year, String month) {
		int index = 0;
		String selection = " nongliYear = ? and nongliMonth = ?";
		Cursor cur = sdb.query("alldays", null, selection,
				new String[] { year, month }, null, null, null);
		if (cur.moveToFirst()) {
			index = cur.getInt(4) - 1;
		}
		cur.close();
		return index;
	}

	/**
	 * Maps a lunar day name to a two-digit day string; for example, 初五 gives 05, which callers
	 * turn into index 4. Names are matched exactly as spelled here, and any other text is returned
	 * unchanged.
	 */
	private String getDayZhongwenToAlabo(String day) {
		if (day.equals("初一")) {
			day = "01";
		} else if (day.equals("初二")) {
			day = "02";
		} else if (day.equals("初三")) {
			day = "03";
		} else if (day.equals("初四")) {
			day = "04";
		} else if (day.equals("初五")) {
			day = "05";
		} else if (day.equals("初六")) {
			day = "06";
		} else if (day.equals("初七")) {
			day = "07";
		} else if (day.equals("初八")) {
			day = "08";
		} else if (day.equals("初九")) {
			day = "09";
		} else if (day.equals("初十")) {
			day = "10";
		} else if (day.equals("十一")) {
			day = "11";
		} else if (day.equals("十二")) {
			day = "12";
		} else if (day.equals("十三")) {
			day = "13";
		} else if (day.equals("十四")) {
			day = "14";
		} else if (day.equals("十五")) {
			day = "15";
		} else if (day.equals("十六")) {
			day = "16";
		} else if (day.equals("十七")) {
			day = "17";
		} else if (day.equals("十八")) {
			day = "18";
		} else if (day.equals("十九")) {
			day = "19";
		} else if (day.equals("廿十")) {
			day = "20";
		} else if (day.equals("廿一")) {
			day = "21";
		} else if (day.equals("廿二")) {
			day = "22";
		} else if (day.equals("廿三")) {
			day = "23";
		} else if (day.equals("廿四")) {
			day = "24";
		} else if (day.equals("廿五")) {
			day = "25";
		} else if (day.equals("廿六")) {
			day = "26";
		} else if (day.equals("廿七")) {
			day = "27";
		} else if (day.equals("廿八")) {
			day = "28";
		} else if (day.equals("廿九")) {
			day = "29";
		} else if (day.equals("三十")) {
			day = "30";
		}
		return day;
	}

	private void setNongLi() {
		try {
			// Waits for loadNongli to finish so nongliDatesList is complete; if interrupted, it
			// goes on with whatever has loaded.
			nongliLoader.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		type = 1;
		changBgOfDateType(type);
		ArrayList<Month> currentMothList = nongliDatesList.get(currentYearIndex).monthList;
		nongliMonths = new String[currentMothList.size()];
		for (int j = 0; j < currentMothList.size(); j++) {
			nongliMonths[j] = currentMothList.get(j).monthName;
		}
		ArrayList<Day> currentDayList = currentMothList.get(currentMonthIndex).dayList;
		nongliDays = new String[currentDayList.size()];
		for (int j = 0; j < currentDayList.size(); j++) {
			// Day labels keep only the text after 月 in each stored day name.
			nongliDays[j] = currentDayList.get(j).dateName.split("月")[1];
		}
		setYearsWheel(yearWheel, nongliYears, currentYearIndex);
		setMonthsWheel(monthWheel, nongliMonths, currentMonthIndex);
		setDaysWheel(dayWheel, nongliDays, currentDayIndex);
	}

	private void setGongLi() {
		type = 2;
		changBgOfDateType(type);
		setYearsWheel(yearWheel, gongliYears, currentYearIndex);
		// Year index 0 uses the shorter month list, so currentMonthIndex counts from February
		// there.
		if (currentYearIndex == 0) {
			setMonthsWheel(monthWheel, gongliMonthsForYears1901,
					currentMonthIndex);
		} else {
			setMonthsWheel(monthWheel, gongliMonths, currentMonthIndex);
		}
		String[] tempDays = gongliDates[currentYearIndex][currentMonthIndex];
		setDaysWheel(dayWheel, tempDays, currentDayIndex);
	}

	private void setYearsWheel(WheelView yearWheel, String years[],
			int defualutPosition) {
		// A position past the end is clamped to the last item; for example, day index 30 on a
		// 29-day list becomes 28. setMonthsWheel and setDaysWheel apply the same rule.
		int i = defualutPosition;
		if (i >= years.length) {
			i = years.length - 1;
		}
		ArrayWheelAdapter<String> yearAdapter = new ArrayWheelAdapter<String>(
				this, years);
		yearAdapter.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.dialog_city_textSize));
		yearAdapter.setTextMinHeight(getResources().getDimensionPixelSize(
				R.dimen.dialog_city_textHeight));
		yearAdapter.setTextColor(getResources().getColor(R.color.white));
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCurrentItem(i);
	}

	private void setMonthsWheel(WheelView monthWheel, String months[],
			int defualutPosition) {
		int i = defualutPosition;
		if (i >= months.length) {
			i = months.length - 1;
		}
		ArrayWheelAdapter<String> monthAdapter = new ArrayWheelAdapter<String>(
				this, months);
		monthAdapter.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.dialog_city_textSize));
		monthAdapter.setTextMinHeight(getResources().getDimensionPixelSize(
				R.dimen.dialog_city_textHeight));
		monthAdapter.setTextColor(getResources().getColor(R.color.white));
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCurrentItem(i);
	}

	private void setDaysWheel(WheelView dayWheel, String days[],
			int defualutPosition) {
		int i = defualutPosition;
		if (i >= days.length) {
			i = days.length - 1;
		}
		ArrayWheelAdapter<String> dayAdapter = new ArrayWheelAdapter<String>(
				this, days);
		dayAdapter.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.dialog_city_textSize));
		dayAdapter.setTextMinHeight(getResources().getDimensionPixelSize(
				R.dimen.dialog_city_textHeight));
		dayAdapter.setTextColor(getResources().getColor(R.color.white));
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.setCurrentItem(i);
	}

	/**
	 * Closes the picker and restores the cursors; returning false lets the text field still handle
	 * the touch itself.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		rootViewOfDate.setVisibility(View.GONE);
		updateTvBirthState(false);
		etName.setCursorVisible(true);
		etPhone.setCursorVisible(true);
		return false;
	}

	/**
	 * Opens or creates the fixed database path; any exception is swallowed and null is returned.
	 */
	public SQLiteDatabase openDatabase() {
		SQLiteDatabase database = null;
		try {
			database = SQLiteDatabase.openOrCreateDatabase(
					"/sdcard/zalrevel/sp.db", null);
		} catch (Exception e) {
		}
		return database;
	}

	/**
	 * Receives the result of the copy thread on the main thread: 0 opens the database and closes
	 * the progress dialog, and any other value finishes the activity.
	 */
	private Handler mHandler2 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				sdb = openDatabase();
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				break;
			default:
				finish();
				break;
			}
		}
	};

	/**
	 * Copies the raw resource to the given path in chunks of at most FileSize bytes; 944128 is
	 * passed, so a database of that size or smaller is copied in one read. The loop runs until
	 * read returns 0 or -1. On a failure the partial file is removed and the caller's catch branch
	 * is reached.
	 */
	private void copydb(int dbint, String databaseFilename, int FileSize) {
		InputStream is;
		try {
			is = getResources().openRawResource(dbint);
			FileOutputStream fos = new FileOutputStream(databaseFilename);
			byte[] buffer = new byte[FileSize];
			int count = 0;
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
		} catch (Exception e) {
			new File(databaseFilename).delete();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes each listed file in turn to Fos and closes Fos at the end. Each buffer is sized by
	 * available(), and one read per file decides how many bytes are written.
	 */
	private void createFromRawDbFiles(File[] filelist, FileOutputStream Fos) {
		try {
			for (File file : filelist) {
				InputStream inputFile = new FileInputStream(file);

				int TotalLength = 0;
				try {
					TotalLength = inputFile.available();
				} catch (IOException e) {
					e.printStackTrace();
				}
				byte[] buffer = new byte[TotalLength];
				int len = 0;
				try {
					len = inputFile.read(buffer);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Fos.write(buffer, 0, len);
				inputFile.close();
			}
			Fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the solar date under the wheels and strips 年, 月 and 日 to match the alldays columns.
	 * From the first matching row, column 1 (lunar year), column 4 (month position) and column 3
	 * (lunar day name) set the indices; with no row the indices stay unchanged.
	 */
	private void findNongliByGongli() {
		String gongliYear = gongliYears[yearWheel.getCurrentItem()].replace(
				"年", "");
		// Year index 0 uses the February-first month labels, matching what the wheel shows.
		String gongliMonth = (yearWheel.getCurrentItem() == 0 ? gongliMonthsForYears1901
				: gongliMonths)[monthWheel.getCurrentItem()].replace("月", "");
		String gongliDay = gongliDates[yearWheel.getCurrentItem()][monthWheel
				.getCurrentItem()][dayWheel.getCurrentItem()].replace("日", "");
		String selection = " gongliYear = ? and gongliMonth = ? and gongliDay = ?";
		Cursor cur = sdb.query("alldays", null, selection, new String[] {
				gongliYear, gongliMonth, gongliDay }, null, null, null);
		Log.i("HandsAdd", "findNongliByGongli.selection=" + selection
				+ ",args=" + gongliYear + "," + gongliMonth + "," + gongliDay
				+ ",cursor.size=" + cur.getCount());
		if (cur.moveToFirst()) {
			currentYearIndex = Integer.parseInt(cur.getString(1)) - 1901;
			currentMonthIndex = cur.getInt(4) - 1;
			currentDayIndex = Integer.parseInt(getDayZhongwenToAlabo(cur
					.getString(3))) - 1;
		}
		cur.close();
	}

	/**
	 * Queries alldays with the displayed lunar year, month name and day label; columns 5, 6 and 7
	 * of the first row give the solar year, month and day. With no match the indices stay
	 * unchanged.
	 */
	private void findGongliByNongli() {
		String nongliYear = nongliYears[yearWheel.getCurrentItem()].replace(
				"年", "");
		String nongliMonth = nongliMonths[monthWheel.getCurrentItem()].replace(
				"月", "");
		String nongliDay = nongliDays[dayWheel.getCurrentItem()];
		String selection = " nongliYear = ? and nongliMonth = ? and nongliDay = ?";
		Cursor cur = sdb.query("alldays", null, selection, new String[] {
				nongliYear, nongliMonth, nongliDay }, null, null, null);
		Log.i("HandsAdd", "findGongliByNongli.selection=" + selection
				+ ",args=" + nongliYear + "," + nongliMonth + "," + nongliDay
				+ ",cursor.size=" + cur.getCount());
		if (cur.moveToFirst()) {
			currentYearIndex = Integer.parseInt(cur.getString(5)) - 1901;
			currentMonthIndex = Integer.parseInt(cur.getString(6)) - 1;
			currentDayIndex = Integer.parseInt(cur.getString(7)) - 1;
		}
		cur.close();
	}
}
