/*
 * Keeps monster records in one SQLite table, shuka_monster, in Monster.db, with three operations:
 * list all rows newest first, insert one row, and delete every row. SQLiteOpenHelper runs onCreate
 * on first open to build the table, and each operation fetches its own database handle into the
 * shared db field.
 */
package com.app.myidol.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class DB extends SQLiteOpenHelper{

	private static final String DB_NAME = "Monster.db";
	private static final int DB_VERSION = 1;
	/**
	 * Reassigned by every operation; SQLiteOpenHelper hands back its cached open database, so this
	 * holds the latest handle and nothing here closes it.
	 */
	private SQLiteDatabase db;
	//コンストラクタ
	public DB(Context context) {
		super(context,DB_NAME, null, DB_VERSION);
	}
	
	//テーブルの新規作成時に呼ばれる
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table shuka_monster (_id integer primary key autoincrement,monster_id\tinteger,name\t\t\ttext,rank\t\t\ttext,life\t\t\tinteger,power\t\tinteger,shitsuke\t\tinteger,price\t\tinteger);";
		db.execSQL(sql);

	}
	

	
	/**
	 * Ordering by the autoincrement _id puts the most recently inserted row first; the caller owns
	 * the returned cursor and must close it.
	 */
	public Cursor select_shuka_monster00(){
		db = this.getReadableDatabase();
		return db.rawQuery("select * from shuka_monster order by _id desc", null );
	}


	/**
	 * Binds all seven values through a compiled statement and returns the new row id from
	 * executeInsert; a null Integer fails on unboxing inside the try, so the transaction ends
	 * without setTransactionSuccessful and nothing is stored.
	 */
	public long insert_shuka_monster(Integer monster_id,String name,String rank,Integer life,Integer power,Integer shitsuke,Integer price){
		db = this.getWritableDatabase();
		long id;

		// SQLを実行
		db.beginTransaction();
		try {
		     String sql = "INSERT INTO shuka_monster (monster_id,name,rank,life,power,shitsuke,price) VALUES (?, ?, ?, ?, ?, ?, ?);";
		     SQLiteStatement stmt = db.compileStatement(sql);
		     stmt.bindLong(1, monster_id);
		     stmt.bindString(2, name);
		     stmt.bindString(3, rank);
		     stmt.bindLong(4, life);
		     stmt.bindLong(5, power);
		     stmt.bindLong(6, shitsuke);
		     stmt.bindLong(7, price);

		     id = stmt.executeInsert();
		     stmt.close();

		     db.setTransactionSuccessful();
		  } finally {
		     db.endTransaction();
		  }

		return id;

	}
	
	//リストを全削除
	public void delete_shuka_monster00(){
		db = this.getWritableDatabase();
		// SQLを実行
		db.beginTransaction();
		try {
		     String sql = "DELETE FROM shuka_monster ;";
		     db.execSQL(sql);

		     db.setTransactionSuccessful();
		  } finally {
		     db.endTransaction();
		  }

	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
