/*
 * Creates and versions the local SQLite database that holds one table of user account rows, whose
 * table and column names come from Brasaria_UserInfo. onCreate builds the schema inside a
 * transaction, and onUpgrade drops that table and rebuilds it empty, so stored accounts do not
 * survive a version change.
 */
package brasaria.android.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.tools.android.logs.Logs;

public class Brasaria_SQLiteOpenHelper extends SQLiteOpenHelper
{
	public static final String LOG_TAG = "Brasaria_SQLiteOpenHelper";
  private static final String DATABASE_NAME = "brasaria_sdk.db";
  private static final int DATABASE_VERSION = 3;

	public Brasaria_SQLiteOpenHelper(Context context)
	{
		// The one-argument constructor fixes the file name and schema version 3; raising
		// DATABASE_VERSION makes onUpgrade run on devices holding a file of an older version.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public Brasaria_SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}
	
	public void onCreate(SQLiteDatabase db)
	{
		db.beginTransaction();
		try
		{
			StringBuilder sql = new StringBuilder("");
			// USERID is not null and unique, so a second insert with the same user id fails;
			// USERTOKEN is also required, while every other column may be null.
			sql.append("create table if not exists ").append(Brasaria_UserInfo.TABLE_NAME).append("(")
			.append(Brasaria_UserInfo.Columns._ID).append(" integer primary key autoincrement,")
			.append(Brasaria_UserInfo.Columns.USERID).append(" text not null unique,")
			.append(Brasaria_UserInfo.Columns.USERPWD).append(" text,")
			.append(Brasaria_UserInfo.Columns.USERTOKEN).append(" text not null,")
			.append(Brasaria_UserInfo.Columns.USERID_OTHER).append(" text,")
			.append(Brasaria_UserInfo.Columns.USERTOKEN_OTHER).append(" text,")
			.append(Brasaria_UserInfo.Columns.USEREMAIL).append(" text,")
			.append(Brasaria_UserInfo.Columns.USERETYPE).append(" integer,")
			.append(Brasaria_UserInfo.Columns.USERHEADURL).append(" text,")
			.append(Brasaria_UserInfo.Columns.USERLOGINTYPE).append(" text,")
			.append(Brasaria_UserInfo.Columns.USERNAME).append(" text,")
			.append(Brasaria_UserInfo.Columns.USERNICK).append(" text,")
			.append(Brasaria_UserInfo.Columns.USERPHONE).append(" text,")
			.append(Brasaria_UserInfo.Columns.USERAUTOLOGIN).append(" text,")
		  .append(Brasaria_UserInfo.Columns.UPDATETIME).append(" text,")
		  .append(Brasaria_UserInfo.Columns.USERLOGINFLAG).append(" integer")
			.append(");");
                        Logs.i("info"," ===     "+sql.toString());
			db.execSQL(sql.toString());
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// The if not exists clause in onCreate keeps the rebuild harmless when the table was not
		// dropped.
		if (oldVersion != newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + Brasaria_UserInfo.TABLE_NAME);
		}
		onCreate(db);
	}
}
