/*
 * Opens the local SQLite database "contacts" at schema version 1. On first creation it builds the
 * contacts table, and when the version goes up it adds a grade column to that table.
 */
package com.bradeno.moa.daligov_v2.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "contacts";
	private static final int VERSION = 1;
	
	 public DbHelper(Context context) {
		 super(context,DB_NAME,null,VERSION);
		 
		 Log.d("cwy","构造方法调用!");
	}
	
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		  String sql="create table IF NOT EXISTS contacts (id Integer primary key autoincrement, uid text,name text, tel text, email text, job text,dept text,pinyin text,szm text,cnt Integer)";
		  //构建出建表的字符串
		  db.execSQL(sql);
		  Log.d("cwy","database create!");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs the same ALTER whatever oldVersion and newVersion are; rows that already exist get
		// NULL in the new grade column.
		db.execSQL("ALTER TABLE contacts ADD grade integer");

	}
	
	
}
