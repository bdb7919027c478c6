/*
 * One Robolectric test of ContactsListActivity. It fills a stub contacts provider and the app's
 * data file, then checks the grouped list, the letter-bar jump, and adding a contact through
 * HandsAddActivity. addContact writes a Contacts row and, when given, phone and birthday Data rows
 * tied to its id. Lines in the data file mark which contacts already count as added. The final
 * steps check that a saved add shows in both the row and the file.
 */
package com.zalrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalrevel.bean.Person;
import com.zalrevel.listview.PinnedHeaderListView;
import com.zalrevel.listview.SectionListAdapter;
import com.zalrevel.listview.SectionListItem;
import com.zalrevel.util.FileManager;

import contacts.ContactsProvider;

import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ContactsListActivityTest {

	@Test
	public void groupsContactsJumpsByLetterAndAddsOne() throws Exception {
		// ContactsContract URIs use the com.android.contacts authority, so the stub provider
		// serves every query and insert below.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// a contact with a birthday and no phone, saved before from the contacts
		addContact(cr, "孙七", null, "1985-10-01");
		addContact(cr, "王芳", "13800001111", "1990-05-12");
		addContact(cr, "李雷", "138 0000-2222", null);
		addContact(cr, "Alice", "13900003333", null);
		addContact(cr, "张伟", "13700004444", null);
		addContact(cr, "9527", "13600005555", null);
		// Comma-separated lines with name, dates, section letter, phone and three numbers. 孙七's
		// phone field is empty.
		FileWriter fw = new FileWriter(FileManager.getInstance().getDataFile());
		fw.write("孙七,1985年10月01日,S,,1985年10月01日,2,0,2,\n");
		// a line from before names were kept free of commas
		fw.write("张,三,1990年05月12日,Z,13700004444,1990年05月12日,5,0,2,\n");
		// Alice is in the file with her number, so her row must show as already added.
		fw.write("Alice,1992年03月04日,A,13900003333,1992年03月04日,1,0,2,\n");
		fw.close();

		final ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
		final PinnedHeaderListView listView = (PinnedHeaderListView) activity.findViewById(R.id.section_list_view);
		// The list fills asynchronously; the test waits up to 10 seconds for its first row.
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return listView.getChildCount() > 0;
			}
		}, 10000);

		// groups in the letter bar's order, each with its people
		SectionListAdapter adapter = (SectionListAdapter) listView.getAdapter();
		StringBuilder groups = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			SectionListItem item = adapter.getItem(i);
			groups.append(item.section);
			for (Person p : item.persons) {
				groups.append("(" + p.name + ")");
			}
		}
		// Each section is followed by its people in parentheses. Sections without people still
		// appear, so the string follows the bar's full order: *, #, then A to Z. 9527 falls under
		// #.
		assertEquals("*(王芳)#(9527)A(Alice)BCDEFGHIJKL(李雷)MNOPQRS(孙七)TUVWXYZ(张伟)", groups.toString());
		// Child 2 is group A, after * at 0 and # at 1.
		Button aliceAdd = (Button) row(listView.getChildAt(2)).findViewById(R.id.btnAdd);
		assertEquals("已添加", aliceAdd.getText().toString());
		assertFalse(aliceAdd.isEnabled());

		// touching the letter bar's L band brings group L to the top, under the pinned header
		View llLetter = activity.findViewById(R.id.llLetter);
		// The bar has 28 equal bands: *, # and 26 letters. 13.5/28 of its height is the middle of
		// band 13, which is L (A is band 2, so L is 2 + 11).
		float y = llLetter.getHeight() * 13.5f / 28;
		llLetter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(13, listView.getFirstVisiblePosition());
		assertEquals("L", ((TextView) listView.getPinnedHeaderView()).getText().toString());

		// add 李雷: HandsAddActivity comes filled in, a birthday is picked and saved
		Button liAdd = (Button) row(listView.getChildAt(0)).findViewById(R.id.btnAdd);
		liAdd.performClick();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(0, started.requestCode);
		assertEquals(2, started.intent.getIntExtra(HandsAddActivity.SOURCE_TYPE, 0));
		HandsAddActivity handsAdd = Robolectric.buildActivity(HandsAddActivity.class, started.intent).setup().get();
		assertEquals("李雷", ((TextView) handsAdd.findViewById(R.id.etName)).getText().toString());
		// The provider stored 138 0000-2222; it arrives with the space and dash removed.
		assertEquals("13800002222", ((TextView) handsAdd.findViewById(R.id.etTelPhone)).getText().toString());
		// Opens the date picker and confirms its default date before saving.
		handsAdd.findViewById(R.id.tvBirthday).performClick();
		handsAdd.findViewById(R.id.tvDateConfirm).performClick();
		handsAdd.findViewById(R.id.tvConfirm).performClick();
		// Finishing and setting the result can lag behind the click, so the looper is idled for a
		// second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(handsAdd.isFinishing());
		assertEquals(1, shadowOf(handsAdd).getResultCode());

		// Delivers HandsAddActivity's result back to the list, as the system would.
		shadowOf(activity).receiveResult(started.intent, 1, shadowOf(handsAdd).getResultIntent());
		assertEquals("已添加", liAdd.getText().toString());
		assertFalse(liAdd.isEnabled());
		// Item 13 is group L.
		assertTrue(adapter.getItem(13).persons.get(0).isAdded);
		String saved = new String(Files.readAllBytes(FileManager.getInstance().getDataFile().toPath()),
				StandardCharsets.UTF_8);
		// 李雷 must begin a line after some earlier line, and must carry the cleaned number.
		assertTrue(saved, saved.contains("\n李雷,") && saved.contains(",13800002222,"));
	}

	/** The first person line inside a group's list row. */
	private View row(View groupRow) {
		return ((ViewGroup) groupRow.findViewById(R.id.llRoot)).getChildAt(0);
	}

	private void addContact(ContentResolver cr, String name, String number, String birthday) {
		ContentValues contact = new ContentValues();
		contact.put(Contacts.DISPLAY_NAME, name);
		contact.put(Contacts.HAS_PHONE_NUMBER, number == null ? 0 : 1);
		long id = ContentUris.parseId(cr.insert(Contacts.CONTENT_URI, contact));
		if (number != null) {
			ContentValues phone = new ContentValues();
			phone.put(Data.CONTACT_ID, id);
			phone.put(Data.RAW_CONTACT_ID, id);
			phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			phone.put(Phone.NUMBER, number);
			phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
			cr.insert(Data.CONTENT_URI, phone);
		}
		if (birthday != null) {
			ContentValues event = new ContentValues();
			event.put(Data.CONTACT_ID, id);
			event.put(Data.RAW_CONTACT_ID, id);
			event.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
			event.put(Event.START_DATE, birthday);
			event.put(Event.TYPE, Event.TYPE_BIRTHDAY);
			cr.insert(Data.CONTENT_URI, event);
		}
	}
}
