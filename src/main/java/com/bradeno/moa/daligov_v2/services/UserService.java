/*
 * Reads and writes the local contacts table through a DbHelper, opening and closing a database
 * handle inside each method. save replaces every row in one transaction and resets call counts to
 * zero. addCall increments one contact's count. getAll returns contacts ordered by that count and
 * then by pinyin, so often-called contacts come first.
 */
package com.bradeno.moa.daligov_v2.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.bradeno.moa.daligov_v2.api.DbHelper;
import com.bradeno.moa.daligov_v2.bean.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地通讯录（表 contacts）的读写
 */
public class UserService {

	private static final String TABLE = "contacts";

	private DbHelper dbHelper;

	public UserService(Context context) {
		dbHelper = new DbHelper(context);
	}

	/**
	 * 联系人的拨打次数加 1
	 */
	public void addCall(String contactId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The bind argument keeps contactId out of the SQL text; an unknown uid updates no row and
		// raises no error.
		db.execSQL("update contacts set cnt = cnt + 1 where uid = ?", new Object[] { contactId });
		db.close();
	}

	/**
	 * 清空通讯录表，成功返回 true
	 */
	public boolean deleteTable(Context context) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// A null where clause deletes every row; on SQLException the method returns false, and
			// finally still closes the handle.
			db.delete(TABLE, null, null);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			db.close();
		}
	}

	/**
	 * 保存下载的通讯录（替换表中原有数据）；拼音和首字母存为小写
	 */
	public void save(List<Contact> contacts) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The delete and all inserts share one transaction: if anything throws before
		// setTransactionSuccessful, endTransaction rolls back and the old rows remain.
		db.beginTransaction();
		try {
			db.delete(TABLE, null, null);
			for (Contact contact : contacts) {
				ContentValues values = new ContentValues();
				values.put("uid", contact.getContactId());
				values.put("name", contact.getNodeName());
				values.put("tel", contact.getMobileTel());
				values.put("email", contact.getEmail());
				values.put("job", contact.getJob());
				values.put("dept", contact.getDept());
				values.put("pinyin", contact.getPinyin() == null ? null : contact.getPinyin().toLowerCase());
				values.put("szm", contact.getSzm() == null ? null : contact.getSzm().toLowerCase());
				// Every saved row starts at 0, so counts gathered by addCall do not survive a
				// re-download.
				values.put("cnt", 0);
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 读取全部联系人，常用的（拨打次数多的）在前，其余按拼音排序
	 */
	public List<Contact> getAll() {
		List<Contact> contacts = new ArrayList<Contact>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// A contact with cnt 3 precedes one with cnt 0; ties sort by the lowercased pinyin, so
		// "li" comes before "wang", and SQLite puts null pinyin first.
		Cursor cursor = db.rawQuery(
				"select uid, name, tel, email, job, dept, pinyin, szm from contacts order by cnt desc, pinyin",
				null);
		try {
			while (cursor.moveToNext()) {
				Contact contact = new Contact();
				contact.setContactId(cursor.getString(0));
				contact.setNodeName(cursor.getString(1));
				contact.setMobileTel(cursor.getString(2));
				contact.setEmail(cursor.getString(3));
				contact.setJob(cursor.getString(4));
				contact.setDept(cursor.getString(5));
				contact.setPinyin(cursor.getString(6));
				contact.setSzm(cursor.getString(7));
				// 表中只有人员
				contact.setType("user");
				contacts.add(contact);
			}
		} finally {
			cursor.close();
			db.close();
		}
		return contacts;
	}
}
