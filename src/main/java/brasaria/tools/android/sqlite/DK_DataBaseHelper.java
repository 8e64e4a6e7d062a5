/*
 * Builds SQLite tables through the Android open-helper lifecycle, using a table list passed in at
 * construction. onCreate turns each row of that list into a create statement. onUpgrade drops the
 * tables named by setDropTableName and then reruns onCreate. setDropTableName must therefore be
 * called before the database is opened at a newer version, or the upgrade changes nothing.
 */
package brasaria.tools.android.sqlite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import brasaria.tools.android.logs.Logs;

public class DK_DataBaseHelper extends SQLiteOpenHelper{
	/**
	 * Row i gives the table name in [0] and the column text in [1], so {"user", "id integer
	 * primary key, name text"} yields "create table user (id integer primary key, name text);".
	 */
	private String[][] dk_dbinfo = null;
	private String[] dk_droptable_name = null;

	public DK_DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, 
			String[][] dbinfo) {
		super(context, name, factory, version);
		dk_dbinfo = dbinfo;
		Logs.i(DK_UseSqlLite.TAG,"new DK_DataBaseHelper() is OK, dbname == "+name+", dbversion == "+version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logs.i(DK_UseSqlLite.TAG,"DK_DataBaseHelper onCreate method is Running...");
		if(dk_dbinfo != null)
		{
			for(int i=0;i<dk_dbinfo.length;i++)
			{
				try
				{
					String str = "create table " + dk_dbinfo[i][0] + " (" + dk_dbinfo[i][1] + ");";
					db.execSQL(str);
					Logs.i(DK_UseSqlLite.TAG,"create table["+i+"] is OK");
				}
				catch(SQLException e)
				{
					Logs.e(DK_UseSqlLite.TAG,"create table["+i+"] is Fail");
					// Rethrown after logging, so the failure reaches whoever called
					// getWritableDatabase or getReadableDatabase.
					throw e;
				}
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logs.i(DK_UseSqlLite.TAG,"DK_DataBaseHelper onUpgrade method is Running," +
				" oldVersion == "+oldVersion+", newVersion == "+newVersion);
		if(dk_droptable_name != null)
		{
			int droptable_num = dk_droptable_name.length;
			for(int i=0;i<droptable_num;i++)
			{
				db.execSQL("drop table if exists "+dk_droptable_name[i]);
			}
			// Recreates every table in the constructor's list; a listed table that was not dropped
			// already exists, so its create throws out of onCreate.
			onCreate(db);
		}
	}

	public void setDropTableName(String[] droptablename){
		dk_droptable_name = droptablename;
	}
}
