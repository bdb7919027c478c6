/*
 * Shows the device's contacts as a letter-sectioned list with a pinned header and a touch strip
 * for jumping between sections. onCreate shows a progress dialog and starts a worker thread that
 * gives contactsMap an empty list per key in strs, then runs loadData, which reads saved entries
 * from the data file, then birthday contacts, then all contacts, and turns the map into itemsList.
 * The worker then signals mHandler, which builds the adapters and list view on the main thread and
 * dismisses the dialog. Saved entries mark matching contacts as added, and a contact already in
 * the birthday group is kept out of its letter group.
 */
package com.zalrevel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.zalrevel.bean.Person;
import com.zalrevel.listview.PinnedHeaderListView;
import com.zalrevel.listview.SectionListAdapter;
import com.zalrevel.listview.SectionListItem;
import com.zalrevel.util.FileManager;
import com.zalrevel.util.PinyinManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactsListActivity extends Activity implements View.OnClickListener{
	private ImageView ivBack;
	private Button btnEdit;
	protected LayoutInflater mLayoutInflater;
	/**
	 * One SectionListItem per key in strs, in strs order; filled on the worker thread by loadData,
	 * handed to the adapters only when mHandler runs, and indexed by Person.x in onActivityResult.
	 */
	private ArrayList<SectionListItem> itemsList = new ArrayList<SectionListItem>();
	private StandardArrayAdapter arrayAdapter;
	private SectionListAdapter sectionAdapter;
	private PinnedHeaderListView listView;
	/**
	 * Letter strip whose height onTouchLetter divides into strs.length equal bands.
	 */
	private View llLetterView = null;
	private ProgressDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		initView();
		dealEvents();
		// The dialog stays up until mHandler runs after loading has finished.
		loadingDialog = ProgressDialog.show(this, "请稍后", "正在加载中...");
		new Thread(new Runnable(){

			@Override
			public void run() {
				// Every key needs a list before loadData runs, because the loaders fetch lists by
				// key and add to them without a null check.
				for(int i =0;i < strs.length;i ++){
					contactsMap.put(strs[i], new ArrayList<Person>());
				}
				
				//读取SD卡配置、带生日的联系人和通讯录联系人，按字母分组
				loadData();
				// The message carries no data; receiving it is what makes mHandler build the list
				// from itemsList.
				mHandler.sendEmptyMessage(0);
				
			}
			
		}).start();
		llLetterView = this.findViewById(R.id.llLetter);
		llLetterView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					llLetterView.setBackgroundResource(R.color.transparent);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					llLetterView.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
				// Until mHandler has run, sectionAdapter and listView are null, so onTouchLetter
				// throws and the exception is dropped here; touches during loading do nothing.
				try{
					onTouchLetter(event);
				}catch(Exception e){
					
				}
				System.out.print("onScroll");
				// Returning true consumes the touch, so the strip keeps receiving move events and
				// a drag jumps from section to section.
				return true;
			}

		});

	}
	
	/**
	 * Only the back button and the inflater are set here; btnEdit is supplied later through
	 * setEditButton.
	 */
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		mLayoutInflater = getLayoutInflater();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;

		default:
			break;
		}
	}

	private void dealEvents() {
		ivBack.setOnClickListener(this);
	}
	/**
	 * Entries read from the data file by loadSavedSdcard; both contact loaders read it to set
	 * isAdded, so it has to be filled before they run.
	 */
	private ArrayList sdPerson = new ArrayList();
	private void loadSavedSdcard(){
		FileInputStream fis = null;
		BufferedReader reader = null;
		try {
		    // A missing file is caught below and leaves sdPerson empty, so no contact gets marked
		    // as added.
		    fis = new FileInputStream(FileManager.getInstance().getDataFile());
			reader = new BufferedReader(new InputStreamReader(fis));
			String str = "";
			// Each line must hold at least 8 comma-separated fields in this order: name, birthday,
			// firstChar, phoneNumber, remind, requestCode, addByManual, caculateType. A line that
			// does not, such as one whose name held a comma, is skipped.
			while ((str = reader.readLine()) != null) {
				Person p = new Person();
				String[] info = str.split(",");
				try {
					p.name = info[0];
					p.birthday = info[1];
					p.firstChar = info[2];
					p.phoneNumber = info[3];
					p.remind = info[4];
					p.requestCode = Long.parseLong(info[5]);
					// Every entry read back from the file counts as added.
					p.isAdded = true;
					p.addByManual = Integer.parseInt(info[6]);
					p.caculateType = Integer.parseInt(info[7]);
				} catch (RuntimeException e) {
					e.printStackTrace();
					continue;
				}
				sdPerson.add(p);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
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
	}
	/**
	 * Keys are the entries of strs: "*" holds birthday contacts, "#" contacts whose key character
	 * has no group of its own, and each letter its own contacts.
	 */
	private HashMap contactsMap = new HashMap<String,ArrayList<Person>>();
	/**
	 * Created as a field while the activity is constructed, so it uses the main thread's looper
	 * and the adapters and views are built on the UI thread although loading runs on the worker.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			arrayAdapter = new StandardArrayAdapter(ContactsListActivity.this,R.id.name,itemsList);
			sectionAdapter = new SectionListAdapter(mLayoutInflater,arrayAdapter,ContactsListActivity.this);
			listView = (PinnedHeaderListView) findViewById(R.id.section_list_view);
			listView.setAdapter(sectionAdapter);
			listView.setOnScrollListener(sectionAdapter);
			// The header is inflated with listView as parent but not attached, so it gets the
			// list's layout parameters without being added to it.
			listView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.list_section, listView, false));
			loadingDialog.dismiss();
			
		}
	};

	/**
	 * ArrayAdapter over the section items that also exposes the same list through its public
	 * itemsList field.
	 */
	public class StandardArrayAdapter extends ArrayAdapter<SectionListItem>{

		public final ArrayList	itemsList;

		public StandardArrayAdapter(Context context, int textViewResourceId,ArrayList itemsSecList) {
			super(context, textViewResourceId,itemsSecList);
			itemsList = itemsSecList;

		}

	}
	/**
	 * Reads every contact, sorted by display name with localized collation, and files each into a
	 * group in contactsMap. An exception anywhere ends the whole pass; contacts already filed stay
	 * in the map.
	 */
	public void loadContacts() {
		try{
	        try {
	        	Log.i("hanmei","begin="+System.currentTimeMillis());
	            String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
	            //排序：按照姓名
	            String SORT_ORDER = DISPLAY_NAME + " COLLATE LOCALIZED ASC";

	            //取得联系人基本信息：姓名，id

	            Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
	                    null, null, null, SORT_ORDER);
	            Log.i("hanmei","localContactCount="+cur.getCount()+","+System.currentTimeMillis());
	            if (cur != null) {
	            	int displayNameColumn = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
	                while (cur.moveToNext()) {
	                	Person person = new Person();
	                	String disPlayName = cur.getString(displayNameColumn);
	                	if(disPlayName != null){
	                		disPlayName.replace(" ", "");
	                	}else{
	                		disPlayName = "";
	                	}
	                	// The upper-cased first character of PinyinManager's result is the group
	                	// key; a character with no key in contactsMap falls back to "#" below.
	                	String pinyinName = PinyinManager.converterToFirstSpell(disPlayName);
	                	char firstChar = pinyinName.toUpperCase().charAt(0);
	                	person.name = disPlayName;
	                	String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
	                	int phoneCount = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
	                	if(phoneCount > 0){
	                		Cursor phones = getContentResolver().query(
	                				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
	                				null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
	                		if (phones.moveToFirst()) {
	        	                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	        	                person.phoneNumber = phoneNumber;
	        	            }
	                		// Only the first phone row is kept; spaces, dashes and the literal
	                		// text "null" are removed, so "138-0000 1111" becomes "13800001111".
	                		if(person.phoneNumber != null && person.phoneNumber.length() > 0){
		                		person.phoneNumber = person.phoneNumber.replaceAll("null", "");
		                		person.phoneNumber = person.phoneNumber.replaceAll(" ", "");
		                		person.phoneNumber = person.phoneNumber.replaceAll("-", "");
	                		}
	                		phones.close();
	                	}// if has phones
	                	// A number that is empty after cleanup drops the contact. A null number,
	                	// for a contact without phones, does not match this check and is not
	                	// dropped here, nor does it match a saved or birthday entry below.
	                	if(person.phoneNumber != null && "".equals(person.phoneNumber)){continue;}
	                	ArrayList<Person> list = (ArrayList<Person>) contactsMap.get(firstChar+"");
	                	if(list == null){
	                		list = (ArrayList<Person>) contactsMap.get("#");
	                	}
	                	ArrayList<Person> hasBirthList = (ArrayList<Person>) contactsMap.get("*");
	                	boolean isFoundOnHasBirthdayList = false;
	                	// A saved entry marks this contact as added when its addByManual is 0, its
	                	// name is the same and either number contains the other; for example,
	                	// saved "13800001111" matches contact "+8613800001111".
	                	for(int k =0;k < sdPerson.size();k ++){
	                		Person temp = (Person)sdPerson.get(k);
	                		if(temp.addByManual == 0 && temp.name.equals(person.name) && person.phoneNumber != null && (temp.phoneNumber.contains(person.phoneNumber) || person.phoneNumber.contains(temp.phoneNumber))){
	                			person.isAdded = true;
	                			break;
	                		}
	                	}
	                	// A contact matching an entry of the "*" list by name and number is left
	                	// out of its letter group, so it appears only under "*"; this relies on
	                	// loadHasBirthContacts having run first.
	                	for(int k =0;k < hasBirthList.size();k ++){
	                		Person temp = (Person)hasBirthList.get(k);
	                		if(temp.name.equals(person.name) && person.phoneNumber != null && (temp.phoneNumber.contains(person.phoneNumber) || person.phoneNumber.contains(temp.phoneNumber))){
	                			isFoundOnHasBirthdayList = true;
	                			break;
	                		}
	                	}
	                	if(!isFoundOnHasBirthdayList)
	                		list.add(person);
	                }//while
	                
	            }// if(cur != null)
	            Log.i("hanmei","end="+System.currentTimeMillis());
	            cur.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Section keys in display order; an index into this array is both the position in itemsList
	 * and the section index used by onTouchLetter.
	 */
	private String[] strs = new String[]{"*","#","A","B","C","D","E","F","G","H","I","J","K","L","M",
			"N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	/**
	 * The order matters: sdPerson must be filled before either contact loader checks it, and the
	 * "*" list must be filled before loadContacts checks it.
	 */
	private void loadData() {
		loadSavedSdcard();
		loadHasBirthContacts();
		loadContacts();
		for(int i =0;i < strs.length;i ++){
			ArrayList<Person> personsGroupByLetter = (ArrayList<Person>) contactsMap.get(strs[i]);
			SectionListItem sectionItem = new SectionListItem("haha","hehe",strs[i],personsGroupByLetter);
			itemsList.add(sectionItem);
			
		}
	}
	/**
	 * Splits the strip into strs.length equal bands and jumps to the section of the band under the
	 * finger. For a strip 560 pixels high each band is 20 pixels, so y = 45 gives band 2, the "A"
	 * entry in strs order. A band index of 29 or more, or below zero, takes the default branch and
	 * goes to section 27.
	 */
	public void onTouchLetter(MotionEvent event){
		float height = (float) llLetterView.getHeight() / strs.length;
		int i = (int) (event.getY() / height);
		switch (i) {
		case 0:
			int p0 = sectionAdapter.getPositionForSection(0);
			listView.setSelectionFromTop(p0, 0);
			break;
		case 1:
			int p1 = sectionAdapter.getPositionForSection(1);
			listView.setSelectionFromTop(p1, 0);
			break;
		case 2:
			int p2 = sectionAdapter.getPositionForSection(2);
			listView.setSelectionFromTop(p2, 0);
			break;
		case 3:
			int p3 = sectionAdapter.getPositionForSection(3);
			listView.setSelectionFromTop(p3, 0);
			break;
		case 4:
			int p4 = sectionAdapter.getPositionForSection(4);
			listView.setSelectionFromTop(p4, 0);
			break;
		case 5:
			int p5 = sectionAdapter.getPositionForSection(5);
			listView.setSelectionFromTop(p5, 0);
			break;
		case 6:
			int p6 = sectionAdapter.getPositionForSection(6);
			listView.setSelectionFromTop(p6, 0);
			break;
		case 7:
			int p7 = sectionAdapter.getPositionForSection(7);
			listView.setSelectionFromTop(p7, 0);
			break;
		case 8:
			int p8 = sectionAdapter.getPositionForSection(8);
			listView.setSelectionFromTop(p8, 0);
			break;
		case 9:
			int p9 = sectionAdapter.getPositionForSection(9);
			listView.setSelectionFromTop(p9, 0);
			break;
		case 10:
			int p10 = sectionAdapter.getPositionForSection(10);
			listView.setSelectionFromTop(p10, 0);
			break;
		case 11:
			int p11 = sectionAdapter.getPositionForSection(11);
			listView.setSelectionFromTop(p11, 0);
			break;
		case 12:
			int p12 = sectionAdapter.getPositionForSection(12);
			listView.setSelectionFromTop(p12, 0);
			break;
		case 13:
			int p13 = sectionAdapter.getPositionForSection(13);
			listView.setSelectionFromTop(p13, 0);
			break;
		case 14:
			int p14 = sectionAdapter.getPositionForSection(14);
			listView.setSelectionFromTop(p14, 0);
			break;
		case 15:
			int p15 = sectionAdapter.getPositionForSection(15);
			listView.setSelectionFromTop(p15, 0);
			break;
		case 16:
			int p16 = sectionAdapter.getPositionForSection(16);
			listView.setSelectionFromTop(p16, 0);
			break;
		case 17:
			int p17 = sectionAdapter.getPositionForSection(17);
			listView.setSelectionFromTop(p17, 0);
			break;
		case 18:
			int p18 = sectionAdapter.getPositionForSection(18);
			listView.setSelectionFromTop(p18, 0);
			break;
		case 19:
			int p19 = sectionAdapter.getPositionForSection(19);
			listView.setSelectionFromTop(p19, 0);
			break;
		case 20:
			int p20 = sectionAdapter.getPositionForSection(20);
			listView.setSelectionFromTop(p20, 0);
			break;
		case 21:
			int p21 = sectionAdapter.getPositionForSection(21);
			listView.setSelectionFromTop(p21, 0);
			break;
		case 22:
			int p22 = sectionAdapter.getPositionForSection(22);
			listView.setSelectionFromTop(p22, 0);
			break;
		case 23:
			int p23 = sectionAdapter.getPositionForSection(23);
			listView.setSelectionFromTop(p23, 0);
			break;
		case 24:
			int p24 = sectionAdapter.getPositionForSection(24);
			listView.setSelectionFromTop(p24, 0);
			break;
		case 25:
			int p25 = sectionAdapter.getPositionForSection(25);
			listView.setSelectionFromTop(p25, 0);
			break;
		case 26:
			int p26 = sectionAdapter.getPositionForSection(26);
			listView.setSelectionFromTop(p26, 0);
			break;
		case 27:
			int p27 = sectionAdapter.getPositionForSection(27);
			listView.setSelectionFromTop(p27, 0);
			break;
		case 28:
			int p28 = sectionAdapter.getPositionForSection(28);
			listView.setSelectionFromTop(p28, 0);
			break;
		default:
			int p29 = sectionAdapter.getPositionForSection(27);
			listView.setSelectionFromTop(p29, 0);
			break;
		}
	}
	/**
	 * Builds the "*" group from birthday events: it queries data rows whose mimetype is the
	 * contact event type and whose type column data2 is the birthday type, then takes the name and
	 * number from the raw contact's phone rows. Each matching event row adds one entry, so a
	 * contact with birthday events on two raw contacts appears twice.
	 */
	public void loadHasBirthContacts(){
		try {
			String[] projection = new String[]{
					ContactsContract.Data.RAW_CONTACT_ID,
			ContactsContract.Data.DATA1
			};
			String selection = "mimetype='"+ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE+"' and data2='"+ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY+"'";
			
			Cursor cur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, null,null);
			if (cur != null) {
				while (cur.moveToNext()) {
					Person p = new Person();
					String birthday = null;
					if (cur.getString(cur.getColumnIndex("data1")) != null) {
						birthday = cur.getString(cur.getColumnIndex("data1"));
						String row_id = cur.getString(cur.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
						// A date with exactly three dash-separated parts is rewritten with 年, 月
						// and 日, so "1990-05-12" becomes "1990年05月12日"; "--05-12" splits into four
						// parts and is kept as is.
						if(birthday != null && birthday.contains("-")){
							String[] temp = birthday.split("-");
							if(temp.length == 3){
								birthday = temp[0] + "年" + temp[1] + "月" + temp[2] + "日";
							}
						}
						String[] projection2 = new String[]{
								ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
								ContactsContract.CommonDataKinds.Phone.NUMBER,
								ContactsContract.CommonDataKinds.Phone.PHOTO_ID
						};
						Cursor cur2 = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection2,ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID+"=?",
								new String[]{row_id},null);
						String name = null;
						String phoneNumber = null;
						if(cur2 != null){
							// Only the first phone row of the raw contact is used for the name and
							// number; a raw contact without phone rows is skipped.
							if(!cur2.moveToFirst()){cur2.close();continue;}
							name = cur2.getString(cur2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
							phoneNumber = cur2.getString(cur2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						}
						p.birthday = birthday;
						// The formatted birthday is stored both as the birthday and as the remind
						// text.
						p.remind = birthday;
						p.name = name;
						p.phoneNumber = phoneNumber;
						if(p.phoneNumber != null){
							// Spaces, dashes and the literal text "null" are removed; a number
							// left empty drops the entry on the next line.
							p.phoneNumber = p.phoneNumber.replaceAll(" ", "").replaceAll("-", "").replaceAll("null", "");
						}
						if(p.phoneNumber != null && "".equals(p.phoneNumber)){cur2.close();continue;}
						// firstChar holds the first character of the pinyin initials, but the
						// entry still goes into "*", not into a letter group.
						p.firstChar = PinyinManager.converterToFirstSpell(name).substring(0,1);
						// Same added-check as in loadContacts: addByManual of 0, same name, and
						// one number containing the other.
						for(int k =0;k < sdPerson.size();k ++){
							Person tempP = (Person)sdPerson.get(k);
							Log.i("hanmei","tempP.addByManual="+tempP.addByManual+",tempP.name="+tempP.name+",p.name="+p.name+",tempP.phoneNumber="+tempP.phoneNumber+",p.phoneNumber="+p.phoneNumber);
							if(tempP.addByManual == 0 && tempP.name.equals(p.name) && (tempP.phoneNumber.contains(p.phoneNumber) || p.phoneNumber.contains(tempP.phoneNumber))){
								p.isAdded = true;
								break;
							}
						}
						ArrayList<Person> list = (ArrayList<Person>) contactsMap.get("*");
						list.add(p);
						cur2.close();
					}
				}
			}
			cur.close();
		}catch(Exception ex){
			System.out.println(ex.toString());
			ex.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("hanmei","onActivityResult.resultCode="+resultCode);
		// Only request code 0 with result code 1 is handled: the button last given to
		// setEditButton is switched to "已添加" and disabled.
		if(requestCode == 0 && resultCode == 1){
			if(btnEdit != null){
				btnEdit.setText("已添加");
				btnEdit.setEnabled(false);
				// The returned "person" extra must carry x as its section index in itemsList and y
				// as its index in that section's persons, since those two values choose which
				// entry gets isAdded set.
				Person p = (Person) data.getSerializableExtra("person");
				((SectionListItem)itemsList.get(p.x)).persons.get(p.y).isAdded = true;
			}
		}
	}
	/**
	 * Records the button that the next matching activity result updates; until this is called,
	 * such results change nothing.
	 */
	public void setEditButton(Button btn) {
		btnEdit = btn;
		
	}
	
}
