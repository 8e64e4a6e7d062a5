/*
 * Wraps one Android SQLite connection, opened either by name through DK_DataBaseHelper
 * (OpenWriteDB, OpenReadDB) or directly from a file under external storage (OpenDBFromSD). Every
 * query, insert, delete, update and drop method works on the stored connection, so an open method
 * must run first. The connection stays open between calls until CloseDB. Most data methods catch
 * exceptions, log them and report failure as null, -1 or false, while OperateSQL lets them
 * propagate. Rename, backup and delete methods work on database files by name through the Context.
 */
package brasaria.tools.android.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import brasaria.tools.android.logs.Logs;

public class DK_UseSqlLite {
	public static final String TAG = "brasaria_db";
	
	private Context dk_context = null;
	private DK_DataBaseHelper dk_databasehelper = null;
	private SQLiteDatabase dk_sqllitedatabase = null;
	/**
	 * Tables dropped by OpenDBFromSD on a version change; this list is separate from the helper's
	 * own, so setting it here never reaches onUpgrade.
	 */
	private String[] dk_droptable_name = null;
	
	private File file_path;
	private File file_db;
	
	public DK_UseSqlLite(Context context)
	{
		dk_context = context;
	}
	
	public void OpenWriteDB(String db_name,int version,String[][] db_info)//打开数据库，Writeable，name=null为内存数据库
	{
		// Opening goes through the helper, so a new database runs onCreate with db_info and a
		// version change runs onUpgrade.
		dk_databasehelper = new DK_DataBaseHelper(dk_context,db_name,null,version,db_info);
		dk_sqllitedatabase = dk_databasehelper.getWritableDatabase();
	}
	
	public void OpenReadDB(String db_name,int version, String[][] db_info)//打开数据库，Readble，name=null为内存数据库
	{
		dk_databasehelper = new DK_DataBaseHelper(dk_context,db_name,null,version,db_info);
		dk_sqllitedatabase = dk_databasehelper.getReadableDatabase();
	}
	
	public void OpenDBFromSD(String db_path,String db_name,int version,String[][] db_info)//打开SD卡上的数据库
	{
		try
		{
			// db_path is appended as it stands, so it carries its own separators: "/app/" plus
			// "data.db" gives "<external>/app/data.db".
			String path = Environment.getExternalStorageDirectory().toString() + db_path;
			file_path = new File(path);
			Logs.i(TAG,"path + db_name   ==   " + path + db_name);
			file_db = new File(path + db_name);
			if(!file_path.exists())//若不存在此路径，则创建一个新的
			{
				file_path.mkdirs();
	        }
			if(!file_db.exists())//若不存在此数据库文件，则创建一个新的
			{
				try
				{
					file_db.createNewFile();
				}
				catch(IOException e)
				{
					e.printStackTrace();
					Logs.e(TAG,"CreateNewFile is Error");
				}
			}
			// Opened directly rather than through the helper, so the version check and table
			// creation below are done by hand.
			dk_sqllitedatabase = SQLiteDatabase.openOrCreateDatabase(file_db, null);
			// A newly created empty file reads as version 0, so passing any other version creates
			// the tables on first open.
			int oldversion = dk_sqllitedatabase.getVersion();
			Logs.i(TAG,"oldversion  ==  " + oldversion);
			boolean iscreatetable = false;
			if(oldversion != version)//版本不一样，需要删除老的表
			{
				iscreatetable = true;
				if(null != dk_droptable_name)
				{
					int droptable_num = dk_droptable_name.length;
					for(int i=0;i<droptable_num;i++)
					{
						dk_sqllitedatabase.execSQL("drop table if exists "+dk_droptable_name[i]);
					}
				}
			}
			// The new version is stored before the tables are made, so a table that fails to
			// create is not retried at the next open with the same version.
			if(db_info!=null && dk_sqllitedatabase!=null && iscreatetable)
			{
				dk_sqllitedatabase.setVersion(version);
				for(int i=0;i<db_info.length;i++)
				{
					try
					{
						String str = "create table " + db_info[i][0] + " (" + db_info[i][1] + ");";
						dk_sqllitedatabase.execSQL(str);
						Logs.i(TAG,"create table["+i+"] is OK");
					}
					catch(SQLException e)
					{
						// A failed create is logged and the loop moves on to the next table.
						Logs.e(TAG,"create table["+i+"] is Fail, e == " + e);
					}
				}
			}
		}
		catch(Exception e)
		{
			// If the open itself throws, the field keeps whatever connection it held before.
			Logs.e(TAG,"openOrCreateDatabase is Error, e == "+e);
		}
	}
	
	/**
	 * Only OpenDBFromSD reads this, so it has to be set before that call.
	 */
	public void setDropTableName(String[] droptablename){
		dk_droptable_name = droptablename;
	}
		
	public void CloseDB()//关闭数据库连接
	{
		// Clearing both fields lets CloseDB run twice; later data calls then hit a null
		// connection.
		if(dk_sqllitedatabase != null)
		{
			if(dk_sqllitedatabase.isOpen())
				dk_sqllitedatabase.close();
			dk_sqllitedatabase = null;
		}
		if(dk_databasehelper != null)
		{
			dk_databasehelper.close();
			dk_databasehelper = null;
		}
	}
			
	/**
	 * Null arguments leave out their clause; null is returned if the query throws, and the caller
	 * closes the cursor.
	 */
	public Cursor QueryDB(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit)//数据库查询
	{
		Cursor cur = null;
		try
		{
			cur = dk_sqllitedatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		}
		catch(Exception e)
		{
			Logs.e(TAG,"QueryDB is fail, e == "+e);
		}
		
		return cur;
	}
	
	/**
	 * No bound arguments, so any values must already be written into sql.
	 */
	public Cursor RawQueryDB(String sql)
	{
		Cursor cur = null;
		try
		{
			cur = dk_sqllitedatabase.rawQuery(sql, null);
		}
		catch(Exception e)
		{
			Logs.e(TAG,"RawQueryDB is fail, e == "+e);
		}
		return cur;
	}
	
	public long AddDatatoDB(ContentValues value, String tablename)//数据库插入数据：ContentValues:Map<string,object>
	{
		// Begun outside the try, so a failure to start the transaction reaches the caller instead
		// of returning -1.
		dk_sqllitedatabase.beginTransaction();
		long id = 0;
		try
		{
			id = dk_sqllitedatabase.insert(tablename, null, value);
			// Marked successful before the id is checked; the id, -1 when insert fails, is what
			// tells the caller whether a row was added.
			dk_sqllitedatabase.setTransactionSuccessful();
			if(id == -1)
			{
				Logs.e(TAG,"Add data is fail,id == " + id);
			}
		}
		catch(Exception e)
		{
			id = -1;
			Logs.e(TAG,"Exception, e == "+e);
		}
		finally
		{
			dk_sqllitedatabase.endTransaction();
		}
		return id;
	}
	
	/**
	 * All rows share one transaction: they commit together, or none do after the first failed
	 * insert or exception.
	 */
	public boolean AddDatastoDB(List<ContentValues> lstContentValues, String tablename)//数据库插入数据：ContentValues:Map<string,object>
	{
		boolean b = false;
		dk_sqllitedatabase.beginTransaction();
		
		try
		{
			int numValues = lstContentValues.size();
			for(int i = 0; i < numValues; i++)
			{
				long id = 0;
				id = dk_sqllitedatabase.insert(tablename, null, lstContentValues.get(i));
				if(id < 0)
				{
					// Returning skips setTransactionSuccessful, and the finally block's
					// endTransaction then rolls back the rows already inserted.
					return false;
				}
			}
			dk_sqllitedatabase.setTransactionSuccessful();
			b = true;
		}
		catch(Exception e)
		{
			b = false;
			Logs.e(TAG,"Exception, e == "+e);
		}
		finally
		{
			dk_sqllitedatabase.endTransaction();
		}
		return b;
	}
	
	/**
	 * Runs any statement; true means only that execSQL did not throw.
	 */
	public boolean DeleteDataFromDB(String sql)
	{
		boolean b = false;
		
		try
		{
			dk_sqllitedatabase.execSQL(sql);
			b = true;
		}
		catch(Exception e)
		{
			b = false;
			Logs.e(TAG, "DeleteDataFromDB, Exception e == " + e);
		}
		
		return b;
	}
	
	public boolean DeleteDataFromDB(String table,String key, String data)//数据库删除数据,table:表名,key:关键字参数名，data：关键字值
	{
		boolean b = false;
		try
		{
			// key goes into the where clause as "key=?" with data bound to it; true only when at
			// least one row was deleted.
			int row_id = dk_sqllitedatabase.delete(table,key+"=?", new String[] { data });
			if(row_id > 0)
				b = true;
		}
		catch(Exception e)
		{
			b = false;
			Logs.e(TAG,"DeleteDataFromDB is fail,Exception e == " + e);
		}
		
		return b;
	}
	/**
	 * The caller's array fills the single placeholder in key=?; true needs at least one deleted
	 * row.
	 */
	public boolean DeleteDataFromDB(String table,String key, String[] data){
		boolean b =false;
		try
		{
			int row_id = dk_sqllitedatabase.delete(table, key+"=?", data);
			if(row_id>0)
				b=true;
		}
		catch(Exception e)
		{
			Logs.e(TAG,"DeleteDataFromDB is fail, Exception e == " + e);
		}
		return b;
	}
	
	public boolean UpdateDataFromDB(String table, String key, String olddata, ContentValues value)//数据库更新对应的一条数据
	{
		boolean b = false;
		try
		{
			// Every row whose key equals olddata is updated; true when one or more rows changed.
			int row_id = dk_sqllitedatabase.update(table,value,key+"=?", new String[] { olddata });
			if(row_id > 0)
				b = true;
		}
		catch(Exception e)
		{
			b = false;
			Logs.e(TAG,"UpdateDataFromDB is fail, Exception e == " + e);
		}
		
		return b;
	}
	
	/**
	 * Lists databases in the app's private database directory; files opened by OpenDBFromSD are
	 * not among them.
	 */
	public String[] GetDBName()
	{
		String[] s = dk_context.databaseList();
		for(int i=0;i<s.length;i++)
		{
			Logs.i(TAG,"DBName = " + s[i]);
		}
		return s;
	}
	
	public boolean ReNameDB(String oldDBname, String newDBname)
	{
		boolean b = false;
		
		// Both names resolve inside the private database directory, and only that one file is
		// moved.
		File f = dk_context.getDatabasePath(oldDBname);
		Logs.i(TAG,"oldDBname AbsolutePath ===  "+f.getAbsolutePath());
		File rf = dk_context.getDatabasePath(newDBname);
		Logs.i(TAG,"newDBname AbsolutePath ===  "+rf.getAbsolutePath());

		b = f.renameTo(rf);
		if(b)
		{
			Logs.i(TAG,"ReNameDB is OK");
		}
		else
			Logs.i(TAG,"ReNameDB is Fail");
		
		return b;
	}
	
	public boolean BackUpDB(String oldDBname,String backupDBname)
	{
		boolean b = false;
		
		File old_f = dk_context.getDatabasePath(oldDBname);
		File back_f = dk_context.getDatabasePath(backupDBname);
		String path = back_f.getAbsolutePath();
		
		// Raw copy in 128-byte chunks that replaces any file at the backup path; a missing source
		// throws and returns false.
		try (FileInputStream fis = new FileInputStream(old_f);
				FileOutputStream fos = new FileOutputStream(path))
		{
            BufferedOutputStream bos = new BufferedOutputStream(fos);  
            int i;  
            byte[] buf = new byte[128];  
            while((i = fis.read(buf)) > 0)  
            {  
                bos.write(buf, 0, i);  
            }  
            // These closes run before try-with-resources closes fis and fos again; a second close
            // on these streams does nothing.
            bos.close();  
            fos.close();   
            fis.close();
            b = true;
		}
		catch(Exception e)
		{
			b = false;
			Logs.e(TAG,"BackUpDB is Fail, e == " + e);
		}
		return b;
	}
	
	/**
	 * Not caught, so an SQLException reaches the caller.
	 */
	public void OperateSQL(String sql)//直接执行SQL语句
	{
		dk_sqllitedatabase.execSQL(sql);
	}
	
	/**
	 * Also true when the table did not exist, because of "if exists".
	 */
	public boolean DeleteTable(String tablename)//删除表
	{
		boolean b = true;
		try
		{
			dk_sqllitedatabase.execSQL("drop table if exists "+tablename);
		}
		catch(Exception e)
		{
			b = false;
			Logs.e(TAG,"DeleteTable is fail, e == " + e);
		}
		
		return b;
	}
	
	/**
	 * Context.deleteDatabase removes the named private database together with its journal files.
	 */
	public boolean DeleteDB(String dbname)//删除数据库文件
	{
		boolean b = false;
		
		try
		{
			b = dk_context.deleteDatabase(dbname);
			if(b)
				Logs.i(TAG,"DeleteDB is OK,name == "+dbname);
			else
				Logs.i(TAG,"DeleteDB is fail,name == "+dbname);
		}
		catch(Exception e)
		{
			b = false;
			Logs.e(TAG,"DeleteDB is fail, e == " + e);
		}
		
		return b;
	}
	
	public boolean DeleteDBFromSD(String dbname)//SD卡上的数据库
	{
		// Starts true, so a path with no file behind it reports success.
		boolean b = true;
		if(dbname == null)
		{
			Logs.e(TAG,"DeleteDBFromSD is fail,name == "+dbname);
			b = false;
		}
		else
		{
			// dbname is a full path here and is not joined to the external storage directory.
			File file_db = new File(dbname);
			if(file_db.exists())
			{
				b = file_db.delete();
			}
			if(b)
				Logs.i(TAG,"DeleteDBFromSD is OK,name == "+dbname);
			else
				Logs.i(TAG,"DeleteDBFromSD is fail,name == "+dbname);
		}
		return b;
	}
}
