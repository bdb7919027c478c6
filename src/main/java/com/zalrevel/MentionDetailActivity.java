package com.zalrevel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevel.bean.Person;
import com.zalrevel.util.CommonTools;

/**
 * One person's birthday: the days left and the age to come, with calling, a greeting message,
 * ordering a cake and editing the person.
 */
public class MentionDetailActivity extends Activity implements View.OnClickListener {
	private Person person;
	private TextView tvName, tvDurationOfBirthday, tvAge, tvToday;
	private LinearLayout llToday, llNotToday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mention_detail);
		person = (Person) getIntent().getSerializableExtra("person");
		initView();
		dealEvents();
		loadData();
	}

	private void initView() {
		tvName = (TextView) findViewById(R.id.tvName);
		llToday = (LinearLayout) findViewById(R.id.llToday);
		tvToday = (TextView) findViewById(R.id.tvToday);
		llNotToday = (LinearLayout) findViewById(R.id.llNotToday);
		tvDurationOfBirthday = (TextView) findViewById(R.id.tvDurationOfBirthday);
		tvAge = (TextView) findViewById(R.id.tvAge);
	}

	private void dealEvents() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.ivEdit).setOnClickListener(this);
		findViewById(R.id.tvActionPhone).setOnClickListener(this);
		findViewById(R.id.tvActionMessage).setOnClickListener(this);
		findViewById(R.id.tvActionOrder).setOnClickListener(this);
	}

	/**
	 * Same rule as the rows of MentionListActivity: 0 is today, a negative count has passed,
	 * otherwise the days left and the age, which calculateDayCount sets up.
	 */
	private void loadData() {
		tvName.setText(person.name);
		long dayCount = person.calculateDayCount();
		if (dayCount == 0) {
			llToday.setVisibility(View.VISIBLE);
			llNotToday.setVisibility(View.GONE);
			tvToday.setText("今天生日");
		} else if (dayCount < 0) {
			llToday.setVisibility(View.VISIBLE);
			llNotToday.setVisibility(View.GONE);
			tvToday.setText("生日日期已过");
		} else {
			llToday.setVisibility(View.GONE);
			llNotToday.setVisibility(View.VISIBLE);
			tvDurationOfBirthday.setText(dayCount + "");
			tvAge.setText(person.calculateAge() + "");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.ivEdit:
			Intent edit = new Intent(this, HandsAddActivity.class);
			edit.putExtra(HandsAddActivity.SOURCE_TYPE, 3);
			edit.putExtra("person", person);
			startActivityForResult(edit, 0);
			break;
		case R.id.tvActionPhone:
			CommonTools.call(this, person.phoneNumber);
			break;
		case R.id.tvActionMessage:
			Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + person.phoneNumber));
			sms.putExtra("sms_body", person.name + "，祝你生日快乐！");
			startActivity(sms);
			break;
		case R.id.tvActionOrder:
			startActivity(new Intent(this, ProductDisplayActivity.class));
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// RemindReceiver brings an open detail back with the reminded person.
		person = (Person) intent.getSerializableExtra("person");
		loadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// HandsAddActivity returns 200 with the changed person when opened with sourceType 3.
		if (resultCode == 200) {
			person = (Person) data.getSerializableExtra("person");
			loadData();
		}
	}
}
