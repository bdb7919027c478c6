// A stand-in for the phone's contacts provider (authority com.android.contacts), which is part of
// the device and absent under Robolectric. Runs and tests register it with
// Robolectric.setupContentProvider and fill it through insert. It keeps the contacts and data rows
// in an in-memory SQLite database; the phones URI reads the phone data rows joined with their
// contact's name.
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
				+ " has_phone_number INTEGER, photo_id INTEGER)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
		db.execSQL("CREATE VIEW phones AS SELECT data.*, display_name, photo_id FROM data"
				+ " JOIN contacts ON data.contact_id = contacts._id"
				+ " WHERE mimetype = 'vnd.android.cursor.item/phone_v2'");
		return true;
	}

	/** contacts: the contacts table; data/phones: the phones view; data: the data table. */
	private String table(Uri uri) {
		String path = uri.getPath();
		if (path.equals("/data/phones")) {
			return "phones";
		}
		return path.substring(1);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Does nothing and gives 0, as does update below, unlike the device's provider, which deletes
	 * or updates matching rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
