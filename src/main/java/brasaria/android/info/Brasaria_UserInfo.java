/*
 * Holds one account's login details and maps them to and from the UserInfo SQLite table through
 * Brasaria_SQLiteOpenHelper. A server login response fills an instance through praseToBaseInfo.
 * compactValue turns an instance into ContentValues, encrypting the password and stamping the
 * current time, and build reads a cursor row back, decrypting the password. The static save,
 * getUserInfoList, getUserInfo and delete methods each open their own helper, run one query or
 * write, and close it before returning, so no database handle is shared between calls. Columns
 * holds the column names that build, compactValue and the queries all use.
 */
package brasaria.android.info;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_SQLiteOpenHelper;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_UserInfo {
	
	/**
	 * Compared against USER_LOGIN_AUTOM when getUserInfoList is asked for login-flagged rows.
	 */
	private int UserLoginFlag;
	private String UserAutoLogin;
	private String UserID_Other;
	private String UserToken_Other;
	/**
	 * The member value 0 is the default for UserType and is the only type getUserInfoList filters
	 * for.
	 */
	public static final int USER_TYPE_Tourist = 1;
	public static final int USER_TYPE_Member = 0;
	/**
	 * getUserInfoList filters on the value 1; cleanUserInfo resets the flag to 0.
	 */
	public static final int USER_LOGIN_AUTOM = 1;
	public static final int USER_LOGIN_MANUAL = 0;
	/**
	 * Set only from the optional returnJson of a login response; compactValue does not write it
	 * and build does not read it, so it is lost on a save and load round trip.
	 */
	private JSONObject UserReturnJson;
	private String UserNick;
	private String UserEmail;
	private String UserPhone;
	private String UserLoginType;
	private String UserHeadUrl;
	private String UserID;
	/**
	 * Kept in plain form in memory; only the stored column holds the encrypted form.
	 */
	private String UserPwd;
	private String UserToken;
	private String UserName;
	private int UserType = USER_TYPE_Member;
	
	public void setUserloginType(String loginType){
		this.UserLoginType = loginType;
	}
	
	public String getUserLoginType(){
		return this.UserLoginType;
	}
	
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getUserPwd() {
		return UserPwd;
	}
	public void setUserPwd(String pwd) {
		UserPwd = pwd;
	}
	public String getUserToken() {
		return UserToken;
	}
	public void setUserToken(String userToken) {
		UserToken = userToken;
	}
	public String getUserAutoLogin() {
		return UserAutoLogin;
	}
	public void setUserAutoLogin(String userAutoLogin) {
		UserAutoLogin = userAutoLogin;
	}
	
	public String getUserID_Other() {
		return UserID_Other;
	}
	public void setUserID_Other(String userID_Other) {
		UserID_Other = userID_Other;
	}
	public String getUserToken_Other() {
		return UserToken_Other;
	}
	public void setUserToken_Other(String userToken_Other) {
		UserToken_Other = userToken_Other;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getUserNick() {
		return UserNick;
	}
	public void setUserNick(String userNick) {
		UserNick = userNick;
	}
	public String getUserEmail() {
		return UserEmail;
	}
	public void setUserEmail(String userEmail) {
		UserEmail = userEmail;
	}
	public String getUserPhone() {
		return UserPhone;
	}
	public void setUserPhone(String userPhone) {
		UserPhone = userPhone;
	}
	public String getUserHeadUrl() {
		return UserHeadUrl;
	}
	public void setUserHeadUrl(String userHeadUrl) {
		UserHeadUrl = userHeadUrl;
	}
	
	public int getUserType() {
		return UserType;
	}
	public void setUserType(int userType) {
		UserType = userType;
	}
	public int getUserLoginFlag() {
		return UserLoginFlag;
	}
	public void setUserLoginFlag(int userLoginFlag) {
		UserLoginFlag = userLoginFlag;
	}
	
	
	
	public JSONObject getUserReturnJson() {
		return UserReturnJson;
	}

	public void setUserReturnJson(JSONObject returnJson) {
		UserReturnJson = returnJson;
	}

	/**
	 * Reads tokenId and loginType from the top level, and id and userName from the nested userInfo
	 * object. A missing key throws JSONException, which is caught and logged. Fields set before
	 * the failing key keep their new values, and later ones keep their old values. For example, if
	 * userName is absent, the token, login type and ID are already updated.
	 */
	public void praseToBaseInfo(JSONObject response) {
		try {
			JSONObject userinfo = response.getJSONObject("userInfo");
			setUserToken(response.getString("tokenId"));
			setUserloginType(response.getString("loginType"));
			setUserID(userinfo.getString("id"));
			setUserName(userinfo.getString("userName"));
			// returnJson is optional; when it is absent, any earlier UserReturnJson stays in
			// place.
			if (userinfo.has("returnJson")) {
				setUserReturnJson(userinfo.getJSONObject("returnJson"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logs.i("info", "praseToBaseInfo is error, e == " + e);
		}
	}
	
	/**
	 * Holds only column names; BaseColumns adds _ID and _COUNT. UPDATETIME is written by
	 * compactValue and used only for ordering in getUserInfoList.
	 */
	public class Columns implements BaseColumns {
		
		private Columns(){
			
		}
		
		public static final String USERID = "userid";
		public static final String USERPWD = "userpwd";
		public static final String USERTOKEN = "usertoken";
		public static final String USERAUTOLOGIN = "userautologin";
		public static final String USERID_OTHER = "user_other";
		public static final String USERTOKEN_OTHER = "usertoken_other";
		public static final String USERNAME = "username";
		public static final String USERNICK = "usernick";
		public static final String USEREMAIL = "useremail";
		public static final String USERPHONE = "userphone";
		public static final String USERHEADURL = "userheadurl";
		public static final String USERETYPE = "usertype";
		public static final String USERLOGINTYPE = "userlogintype";
		public static final String USERLOGINFLAG = "userloginflag";
		public static final String UPDATETIME = "updatetime";
		
	}
	
	public static final String DEFAULT_SORT_ORDER = "sort asc";
	public static final String TABLE_NAME = "UserInfo";
	
	
	/**
	 * Reads the row the cursor currently points at, so the caller must have moved it onto a row
	 * first. Indexes are looked up by name, so the result does not depend on column order in a
	 * select *. UPDATETIME is not read back.
	 */
	public static Brasaria_UserInfo build(Cursor cursor){
		int idxuserid = cursor.getColumnIndex(Brasaria_UserInfo.Columns.USERID);
		int idxuserpwd = cursor.getColumnIndex(Brasaria_UserInfo.Columns.USERPWD);
		int idxusertoken = cursor.getColumnIndex(Brasaria_UserInfo.Columns.USERTOKEN);
		int idxuserautologin = cursor.getColumnIndex(Brasaria_UserInfo.Columns.USERAUTOLOGIN);
		int idxuserid_other = cursor.getColumnIndex(Brasaria_UserInfo.Columns.USERID_OTHER);
		int idxusertoken_other = cursor.getColumnIndex(Brasaria_UserInfo.Columns.USERTOKEN_OTHER);
		int idxusername = cursor.getColumnIndex(Brasaria_UserInfo.Columns.USERNAME);
		int idxusernick = cursor.getColumnIndex(Brasaria_UserInfo.Columns.USERNICK);
		int idxuseremail = cursor.getColumnIndex(Brasaria_UserInfo.Columns.USEREMAIL);
		int idxuserphone = cursor.getColumnIndex(Brasaria_UserInfo.Columns.USERPHONE);
		int idxuserheadurl = cursor.getColumnIndex(Brasaria_UserInfo.Columns.USERHEADURL);
		int idxusertype = cursor.getColumnIndex(Brasaria_UserInfo.Columns.USERETYPE);
		int idxuserlogintype = cursor.getColumnIndex(Brasaria_UserInfo.Columns.USERLOGINTYPE);
		int idxuserloginflag = cursor.getColumnIndex(Brasaria_UserInfo.Columns.USERLOGINFLAG);

		  Brasaria_UserInfo userinfo = new Brasaria_UserInfo();
		  userinfo.setUserID(cursor.getString(idxuserid));
		  // Inverse of the encryption in compactValue, using the same Brasaria_kkey, so both sides
		  // must keep the same key.
		  userinfo.setUserPwd(DK_CreateSecret.DecryptByDESFromStringKey(cursor.getString(idxuserpwd), Brasaria_Statics.Brasaria_kkey));
		  userinfo.setUserToken(cursor.getString(idxusertoken));
		  userinfo.setUserAutoLogin(cursor.getString(idxuserautologin));
		  userinfo.setUserID_Other(cursor.getString(idxuserid_other));
		  userinfo.setUserToken_Other(cursor.getString(idxusertoken_other));
		  userinfo.setUserName(cursor.getString(idxusername));
		  userinfo.setUserNick(cursor.getString(idxusernick));
		  userinfo.setUserEmail(cursor.getString(idxuseremail));
		  userinfo.setUserPhone(cursor.getString(idxuserphone));
		  userinfo.setUserHeadUrl(cursor.getString(idxuserheadurl));
		  userinfo.setUserType(cursor.getInt(idxusertype));
		  userinfo.setUserloginType(cursor.getString(idxuserlogintype));
		  userinfo.setUserLoginFlag(cursor.getInt(idxuserloginflag));
		return userinfo;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static ContentValues compactValue(Brasaria_UserInfo userinfo){
		ContentValues values = new ContentValues();
		
		values.put(Brasaria_UserInfo.Columns.USERID,  userinfo.getUserID());
		// The pattern puts the year first and zero-pads every field, so ordering the stored text
		// as strings matches time order.
		SimpleDateFormat sDateFormat = new   SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
		String date  = sDateFormat.format(new  Date());
		values.put(Brasaria_UserInfo.Columns.USERPWD, DK_CreateSecret.EncryptByDESFromStringKey(userinfo.getUserPwd(), Brasaria_Statics.Brasaria_kkey));
		values.put(Brasaria_UserInfo.Columns.USERTOKEN, userinfo.getUserToken());
		values.put(Brasaria_UserInfo.Columns.USERAUTOLOGIN, userinfo.getUserAutoLogin());
		values.put(Brasaria_UserInfo.Columns.USERID_OTHER, userinfo.getUserID_Other());
		values.put(Brasaria_UserInfo.Columns.USERTOKEN_OTHER, userinfo.getUserToken_Other());
			
		values.put(Brasaria_UserInfo.Columns.USERNAME, userinfo.getUserName());
		values.put(Brasaria_UserInfo.Columns.USERNICK, userinfo.getUserNick());
		values.put(Brasaria_UserInfo.Columns.USEREMAIL, userinfo.getUserEmail());
		values.put(Brasaria_UserInfo.Columns.USERPHONE, userinfo.getUserPhone());
		values.put(Brasaria_UserInfo.Columns.USERHEADURL, userinfo.getUserHeadUrl());
		values.put(Brasaria_UserInfo.Columns.USERETYPE, userinfo.getUserType());
		values.put(Brasaria_UserInfo.Columns.USERLOGINTYPE, userinfo.getUserLoginType());
		values.put(Brasaria_UserInfo.Columns.USERLOGINFLAG, userinfo.getUserLoginFlag());
		values.put(Brasaria_UserInfo.Columns.UPDATETIME, date );
		
		return values;
	}
	
	/**
	 * Builds the WHERE clause from the two flags. (true, true) gives "where userloginflag = 1 and
	 * usertype = 0"; (true, false) gives only the login flag test; (false, true) gives "where
	 * usertype = 0"; (false, false) gives no WHERE. Only constants are appended, so no caller text
	 * enters the SQL. Rows come back newest update first, and the list is empty, never null, when
	 * nothing matches.
	 */
	public static ArrayList<Brasaria_UserInfo> getUserInfoList(Context context, boolean loginflag, boolean usertype){
		ArrayList<Brasaria_UserInfo> userList = new ArrayList<Brasaria_UserInfo>();
		Brasaria_SQLiteOpenHelper helper = new Brasaria_SQLiteOpenHelper(context);
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append(Brasaria_UserInfo.TABLE_NAME);
			if (loginflag) {
				sb.append(" where ").append(Brasaria_UserInfo.Columns.USERLOGINFLAG).append(" = ").append(Brasaria_UserInfo.USER_LOGIN_AUTOM);
				if (usertype) {
					sb.append(" and ").append(Brasaria_UserInfo.Columns.USERETYPE).append(" = ").append(Brasaria_UserInfo.USER_TYPE_Member);
				}
			}else {
				if (usertype) {
					sb.append(" where ").append(Brasaria_UserInfo.Columns.USERETYPE).append(" = ").append(Brasaria_UserInfo.USER_TYPE_Member);
				}
			}
			
			
			sb.append(" order by ").append(Brasaria_UserInfo.Columns.UPDATETIME).append(" desc ");
			cursor = db.rawQuery(sb.toString(),null);
			if(cursor != null){
				// On an empty cursor, moveToFirst leaves it after the last row, so the loop below
				// does not run.
				cursor.moveToFirst();
				while(cursor.isAfterLast() == false){
					Brasaria_UserInfo userinfo = Brasaria_UserInfo.build(cursor);
					userList.add(userinfo);
					cursor.moveToNext();
				}
			}
			db.close();
		} finally{
			if(cursor != null){
				cursor.close();
			}
			helper.close();
		}
		return userList;
	}
	
	/**
	 * Acts as an upsert keyed on user ID. If any row already has this userid it is updated,
	 * otherwise a new row is inserted. Both paths go through compactValue, so the password is
	 * re-encrypted and the update time refreshed each time.
	 */
	public static void save(Context context,Brasaria_UserInfo userinfo){
		Brasaria_SQLiteOpenHelper helper = new Brasaria_SQLiteOpenHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		
		try{
			// String.valueOf turns a null ID into the text "null", and that text is what gets
			// matched.
			String[] idArgs = new String[]{String.valueOf(userinfo.getUserID())};
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append(Brasaria_UserInfo.TABLE_NAME);
			sb.append(" where ").append(Brasaria_UserInfo.Columns.USERID).append(" = ?");
			cursor = db.rawQuery(sb.toString(), idArgs);
			Logs.i("info", "  userinfo  = " +  userinfo );
			if(cursor != null && cursor.getCount() > 0){
				db.update(Brasaria_UserInfo.TABLE_NAME, Brasaria_UserInfo.compactValue(userinfo), Brasaria_UserInfo.Columns.USERID + " = ?", idArgs);
			}else{
				db.insert(Brasaria_UserInfo.TABLE_NAME, null, Brasaria_UserInfo.compactValue(userinfo));
			}
			db.close();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			helper.close();
		}

	}
	
	/**
	 * Looks the account up by user name rather than ID and builds only the first matching row.
	 */
	public static Brasaria_UserInfo getUserInfo(Context context , String UserName){
		Brasaria_UserInfo userinfo = null;
		Brasaria_SQLiteOpenHelper helper = new Brasaria_SQLiteOpenHelper(context);
		Cursor cursor = null;
		try{
			SQLiteDatabase db = helper.getReadableDatabase();
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append(Brasaria_UserInfo.TABLE_NAME);
			sb.append(" where ").append(Brasaria_UserInfo.Columns.USERNAME).append(" = ?");
			cursor = db.rawQuery(sb.toString(), new String[]{String.valueOf(UserName)});
			// no matching row leaves userinfo null
			if(cursor != null && cursor.moveToFirst()){
				userinfo = build(cursor);
			}
			db.close();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			helper.close();	
		}
		return userinfo;
	}
	
	/**
	 * Uses a writable database and matches the name exactly as a bound argument.
	 */
	public static void delete(Context context, String username){
		Brasaria_SQLiteOpenHelper helper = new Brasaria_SQLiteOpenHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		if (username != null) {
			db.delete(Brasaria_UserInfo.TABLE_NAME, Brasaria_UserInfo.Columns.USERNAME + " = ?", new String[]{username});
		} else {
			// a null name clears the whole table
			db.delete(Brasaria_UserInfo.TABLE_NAME, null, null);
		}
		db.close();
		helper.close();
	}
	
	/**
	 * Passes null to delete, which removes every stored account.
	 */
	public static void DeleteAll(Context context) {
		Brasaria_UserInfo.delete(context, null);
	}
	
	/**
	 * Resets only this in-memory object and leaves the database untouched. Strings become empty
	 * rather than null, and UserType and UserLoginFlag go back to 0, the member and manual values.
	 * UserReturnJson keeps its value.
	 */
	public void cleanUserInfo() {
		UserAutoLogin = "";
		UserEmail = "";
		UserPwd = "";
		UserHeadUrl = "";
		UserID = "";
		UserID_Other = "";
		UserLoginType = "";
		UserName = "";
		UserNick = "";
		UserPhone = "";
		UserToken= "";
		UserToken_Other = "";
		UserType = 0;
		UserLoginFlag = 0;
	}
	

}
