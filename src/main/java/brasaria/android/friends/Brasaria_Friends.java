/*
 * Wraps the friends, ranking and nickname requests of Brasaria_Friends_Util behind one shared
 * instance that reports results through a BrasariaFriendsListener. getInstance must be called
 * first: it re-reads the current user's palmId from the entry model's user JSON and stores the
 * caller's Context. Each request method then checks that the Context and listener are present and
 * passes palmId, or the user token, or only a list ID, to the matching util call. It turns the
 * util's ishave/isnothave answers into Brasaria_FriendsSuc or Brasaria_FriendsFal with a string.
 * Failures carry the whole JSON text or null; successes carry either the whole JSON or one named
 * field of it.
 */
package brasaria.android.friends;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

 public class Brasaria_Friends{
	 /**
	  * The one shared instance, created lazily under a class lock in getInstance and not replaced
	  * after that.
	  */
	 private static Brasaria_Friends mBrasaria_Friends=null;
	 /**
	  * Static, so it is shared by every caller; each request method reads it when called and hands
	  * it to the util, so a request made before any user JSON was seen goes out with null.
	  */
	 private static String palmId;
	 /**
	  * Context used only to reach Brasaria_Friends_Util; getInstance overwrites it on every call,
	  * so requests use whichever Context was passed last.
	  */
	 private Context mContext;
	 
	 /**
	  * Private so that instances come only from getInstance.
	  */
	 private Brasaria_Friends(Context context){
			mContext=context;
	}
	 
	public static Brasaria_Friends getInstance(Context context){
		try {
			// With no user JSON the previous palmId is kept rather than cleared; a JSON without
			// "palmId" throws, is logged below, and also leaves the old value.
			if (Brasaria_Entry_Model.getInstance().userInfo.getUserReturnJson()!=null) {
				palmId = Brasaria_Entry_Model.getInstance().userInfo.getUserReturnJson().getString("palmId");
			}
			Logs.i("info", "palmId="+palmId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The outer check skips the lock once the instance exists; the inner one stops two threads
		// that both saw null from each building an instance.
		if (mBrasaria_Friends==null) {
			synchronized (Brasaria_Friends.class) {
				if (mBrasaria_Friends == null) {
					mBrasaria_Friends = new Brasaria_Friends(context);
				}
			}
		}
		// the caller's activity: the one given first may be gone
		mBrasaria_Friends.mContext = context;
		// Returned even when palmId could not be read, so callers cannot tell from the result
		// whether requests will carry a user ID.
		return mBrasaria_Friends;
	}
	/**
	*回调接口  
	**/
	 public interface  BrasariaFriendsListener {	
			/**
			 * 请求失败返回
			 **/
			public void Brasaria_FriendsFal(String Result);
			/**
			 * 请求成功返回
			 **/
			public void Brasaria_FriendsSuc(String Result);
	 }
	 
	 /**
		* <strong>方法名: </strong> Brasaria_FriendsLookUp   <br><br>
		* <strong>功能描述: </strong> 查询 
		* @param friendsListener  请求返回参数
		* @param searchPalmId  搜索胖金ID
		**/
     public void Brasaria_FriendLookUp(final BrasariaFriendsListener friendsListener,String searchPalmId){ 
    	// Each guard returns without calling the listener, so the caller gets no callback at all
    	// for a missing Context, a missing listener or a null or empty search ID.
    	if(mContext==null){
			Logs.i("info", " mContext is null!");
			return ;
    	}
		if(friendsListener==null){
			Logs.i("info", "friendsListener is null!");
			return ;
		}
		if(TextUtils.isEmpty(searchPalmId)){
			Logs.i("info", "friendsListener is searchPalmId!");
			return ;
		}
		// The util is fetched with the current Context on every request; the anonymous Listener
		// captures friendsListener, which is why that parameter is final.
		Brasaria_Friends_Util.getInstance(mContext).getFriendData(new Brasaria_Friends_Util.Listener() {
			
			@Override
			public void isnothave(JSONObject str) {
				// A null failure body is forwarded as null rather than as the text "null"; every
				// request below reports failures the same way.
				if(str!=null){
					friendsListener.Brasaria_FriendsFal(str.toString());
				}else{
					friendsListener.Brasaria_FriendsFal(null);
				}
			}
			
			@Override
			public void ishave(JSONObject str) {
				try {
					// Success carries only the "users" field as a string; a null body becomes a
					// success with null, and a body without "users" turns into a failure with
					// null.
					if(str!=null){
						friendsListener.Brasaria_FriendsSuc(str.getString("users"));
					}else{
						friendsListener.Brasaria_FriendsSuc(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					friendsListener.Brasaria_FriendsFal(null);
				}
			}
		}, palmId, searchPalmId);
	}
    
    /**
	  * <strong>方法名: </strong> Brasaria_FriendsAdd   <br><br>
	  * <strong>功能描述: </strong> 好友添加     
	  * @param friendsListener 返回参数
 	  * @param friendPalmId 添加的胖金ID
	  **/
	public void Brasaria_FriendsAdd(final BrasariaFriendsListener friendsListener,String friendPalmId) {
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
			return;
		}
		if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
			return;
		}
		if (TextUtils.isEmpty(friendPalmId)) {
			Logs.i("info", "friendsListener is friendPalmId!");
			return ;
		}
		// The current palmId and the target ID go to the util; the success body is not searched
		// for any field.
		Brasaria_Friends_Util.getInstance(mContext).getaddFriend(new Brasaria_Friends_Util.Listener() {
					
					@Override
					public void isnothave(JSONObject str) {
						if (str != null) {
							friendsListener.Brasaria_FriendsFal(str.toString());
						} else {
							friendsListener.Brasaria_FriendsFal(null);
						}
					}
					
					@Override
					public void ishave(JSONObject str) {
							
							try {
								// A null body throws NullPointerException here, which the broad
								// catch turns into a failure with null; otherwise the whole JSON
								// text is passed on.
								friendsListener.Brasaria_FriendsSuc(str.toString());
								
							} catch (Exception e) {
								e.printStackTrace();
								friendsListener.Brasaria_FriendsFal(null);
							}
					}
				}, palmId, friendPalmId);
	}
   
    /**
	 * <strong>方法名: </strong> Brasaria_FriendsAddInfo   <br><br>
	 * <strong>功能描述: </strong> 好友添加请求信息查询    
	 * @param friendsListener 返回参数
	**/
	public void Brasaria_FriendsAddInfo(final BrasariaFriendsListener friendsListener) {	
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
			return;
		}
		if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
			return;
		}
		// Needs only the current palmId; the pending add-friend messages come back as the
		// "messages" field.
		Brasaria_Friends_Util.getInstance(mContext).getAddFriendinfo(new Brasaria_Friends_Util.Listener() {
					
			@Override
					public void isnothave(JSONObject str) {
						if (str != null) {
							friendsListener.Brasaria_FriendsFal(str.toString());
						} else {
							friendsListener.Brasaria_FriendsFal(null);
						}
					}
					
					@Override
					public void ishave(JSONObject str) {
							try {
								// A body lacking "messages" makes getString throw JSONException,
								// which is reported as a failure with null.
								friendsListener.Brasaria_FriendsSuc(str.getString("messages"));
							} catch (JSONException e) {
								e.printStackTrace();
								friendsListener.Brasaria_FriendsFal(null);
							}
					}
				}, palmId);
	 }
	 
	  /**
	   * <strong>方法名: </strong> Brasaria_ReplyAddFriends   <br><br>
	   * <strong>功能描述: </strong> 回复添加好友请求    
	   * @param friendsListener 返回参数
	   * @param messageId 消息ID
	   * @param flag true为同意好友请求，false为拒绝好友请求
	   **/
public void Brasaria_ReplyAddFriends(final BrasariaFriendsListener friendsListener,String messageId,boolean flag) {		
	if (mContext == null) {
		Logs.i("info", " mContext is null!");
		return;
	}
	if (friendsListener == null) {
		Logs.i("info", "friendsListener is null!");
		return;
	}
		// messageId is not checked for emptiness here; it, palmId and flag go to the util as
		// given.
		Brasaria_Friends_Util.getInstance(mContext).getReplyAddFriend(new Brasaria_Friends_Util.Listener() {
					
			@Override
	 			public void isnothave(JSONObject str) {
	 				if (str != null) {
	 					friendsListener.Brasaria_FriendsFal(str.toString());
	 				} else {
	 					friendsListener.Brasaria_FriendsFal(null);
	 				}
	 			}
	 			
	 			@Override
	 			public void ishave(JSONObject str) {
					try {
		 				friendsListener.Brasaria_FriendsSuc(str.toString());
					} catch (Exception e) {
						e.printStackTrace();
						friendsListener.Brasaria_FriendsFal(null);
					}
	 			}
	 		}, palmId, messageId ,flag);
	 }

    /**
	   * <strong>方法名: </strong> Brasaria_FriendsAddResult   <br><br>
	   * <strong>功能描述: </strong> 查询  好友回复  
	   * @param friendsListener 返回参数
	   **/
	public void Brasaria_FriendsAddResult(final BrasariaFriendsListener friendsListener) {	
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
			return;
		}
		if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
			return;
		}
		Brasaria_Friends_Util.getInstance(mContext).getReplyResult(new Brasaria_Friends_Util.Listener() {
						
							@Override
							public void isnothave(JSONObject str) {
								if (str != null) {
									friendsListener.Brasaria_FriendsFal(str.toString());
								} else {
									friendsListener.Brasaria_FriendsFal(null);
								}
							}
							
							@Override
							public void ishave(JSONObject str) {
								try {
									// Catches any exception, so both a null body and a missing
									// "callResults" field end in a failure with null.
									friendsListener.Brasaria_FriendsSuc(str.getString("callResults"));
								} catch (Exception e) {
									e.printStackTrace();
									friendsListener.Brasaria_FriendsFal(null);
								}
							}
					}, palmId);
	 }
  
	  /**
	   * <strong>方法名: </strong> Brasaria_FriendsRecommended   <br><br>
	   * <strong>功能描述: </strong> 好友推荐  
	   * @param friendsListener 返回参数
	   **/
public void Brasaria_FriendsRecommended(final BrasariaFriendsListener friendsListener) {
	if (mContext == null) {
		Logs.i("info", " mContext is null!");
		return;
	}
	if (friendsListener == null) {
		Logs.i("info", "friendsListener is null!");
		return;
	}
			Brasaria_Friends_Util.getInstance(mContext).friendRecommended(new Brasaria_Friends_Util.Listener() {
						
						@Override
						public void isnothave(JSONObject str) {
							if (str != null) {
								friendsListener.Brasaria_FriendsFal(str.toString());
							} else {
								friendsListener.Brasaria_FriendsFal(null);
							}
						}
						
						@Override
						public void ishave(JSONObject str) {
							try {
								// Recommendations are read from the same "users" field that the
								// lookup uses.
								friendsListener.Brasaria_FriendsSuc(str.getString("users"));
							} catch (Exception e) {
								e.printStackTrace();
								friendsListener.Brasaria_FriendsFal(null);
							}
						}
					}, palmId);
	 }
	  
  
  /**
   * <strong>方法名: </strong> Brasaria_FriendsUploadScore   <br><br>
   * <strong>功能描述: </strong> 用户上传积分   
   * @param score      用户积分
   * @param categoryId 排行榜的ID
   **/
public void Brasaria_FriendsUploadScore(final BrasariaFriendsListener friendsListener,String score,String categoryId) {	
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
			return;
		}
		if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
			return;
		}
			// score and categoryId are passed through unchecked, in that order after palmId.
			Brasaria_Friends_Util.getInstance(mContext).uploadscore(new Brasaria_Friends_Util.Listener() {
				
				@Override	
				public void isnothave(JSONObject str) {
					if (str != null) {
						friendsListener.Brasaria_FriendsFal(str.toString());
					} else {
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
					
				@Override
				public void ishave(JSONObject str) {
					try {
						friendsListener.Brasaria_FriendsSuc(str.toString());
					} catch (Exception e) {
						e.printStackTrace();
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
			},palmId, score,categoryId);
	 }
  
   
  /**
   * <strong>方法名: </strong> Brasaria_FriendsALLRankList   <br><br>
   * <strong>功能描述: </strong> 好友查询---排行榜  
   * @param friendsListener 返回参数
   **/
public void Brasaria_FriendsALLRankList(final BrasariaFriendsListener friendsListener,String rankListId) {
	// rankListId is not checked, so a null or empty ID reaches the util unchanged.
	if (mContext == null) {
		Logs.i("info", " mContext is null!");
		return;
	}
	if (friendsListener == null) {
		Logs.i("info", "friendsListener is null!");
		return;
	}
			Brasaria_Friends_Util.getInstance(mContext).getALLRankListData(new Brasaria_Friends_Util.Listener() {
				
				@Override
				public void ishave(JSONObject str) {
					try {
						
						// The overall ranking is read from "users"; the friends-only ranking below
						// reads "friends" instead.
						String rankList=str.getString("users");
						friendsListener.Brasaria_FriendsSuc(rankList);
						
					} catch (JSONException e) {
						e.printStackTrace();
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
				
				
				@Override
				public void isnothave(JSONObject str) {
					if (str != null) {
						friendsListener.Brasaria_FriendsFal(str.toString());
					} else {
						friendsListener.Brasaria_FriendsFal(null);
					}
				}
			},palmId,rankListId);
  		
	 }
   
 
  /**
   * <strong>方法名: </strong> Brasaria_FriendsRankList   <br><br>
   * <strong>功能描述: </strong> 好友排行榜   
   * @param friendsListener 返回参数
   **/
	 public void Brasaria_FriendsRankList(final BrasariaFriendsListener friendsListener){
    	if(mContext==null){
			Logs.i("info", " mContext is null!");
			return ;
    	}
		if(friendsListener==null){
			Logs.i("info", "friendsListener is null!");
			return ;
		}
			Brasaria_Friends_Util.getInstance(mContext).getFriendsRankListData(new Brasaria_Friends_Util.Listener() {
							
				@Override
 				public void ishave(JSONObject str) {
						try {
							// A missing "friends" field throws JSONException and becomes a failure
							// with null.
							String rankList=str.getString("friends");
							friendsListener.Brasaria_FriendsSuc(rankList);
	 					} catch (JSONException e) {
	 						e.printStackTrace();
							friendsListener.Brasaria_FriendsFal(null);
						}
	 			}
	 			
	 			@Override
	 			public void isnothave(JSONObject str) {
	 				if (str != null) {
						friendsListener.Brasaria_FriendsFal(str.toString());
					} else {
						friendsListener.Brasaria_FriendsFal(null);
					}
	 			}
	 		},palmId);
	 	}
  
 
 /**
  * <strong>方法名: </strong> Brasaria_FriendsUpdateNickName   <br><br>
  * <strong>功能描述: </strong> 修改胖金昵称   
  * @param friendsListener 返回参数
  **/
	public void Brasaria_FriendsUpdateNickName(final BrasariaFriendsListener friendsListener,String nickName) {		
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
			return;
		}
		if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
			return;
		}
			// Unlike the other requests, this one sends the user token from the entry model, read
			// at call time, instead of palmId.
			Brasaria_Friends_Util.getInstance(mContext).updateNickName(new Brasaria_Friends_Util.Listener() {
				
				@Override
	 				public void isnothave(JSONObject str) {
	 					if (str != null) {
	 						friendsListener.Brasaria_FriendsFal(str.toString());
	 					} else {
	 						friendsListener.Brasaria_FriendsFal(null);
	 					}
	 				}
	 				
	 				@Override
	 				public void ishave(JSONObject str) {
	 					// No field is extracted and nothing is caught: the whole body, or null, is
	 					// reported as a success.
	 					if (str != null) {
						friendsListener.Brasaria_FriendsSuc(str.toString());
					} else {
						friendsListener.Brasaria_FriendsSuc(null);
					}
	 		}
	 	}, Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), nickName);
	 }

    
   /**
    * <strong>方法名: </strong> Brasaria_FriendsWinningList   <br><br>
    * <strong>功能描述: </strong> 查询  获奖数据 
    * @param friendsListener 返回参数
    **/
	public void Brasaria_FriendsWinningList(final BrasariaFriendsListener friendsListener,String rankListId) {	
		if (mContext == null) {
			Logs.i("info", " mContext is null!");
			return;
		}
		if (friendsListener == null) {
			Logs.i("info", "friendsListener is null!");
			return;
		}
			// Only rankListId is sent; the user's palmId is not part of this request, and the
			// winners are read from "users".
			Brasaria_Friends_Util.getInstance(mContext).gethuojiang(new Brasaria_Friends_Util.Listener() {
				
				@Override
 				public void ishave(JSONObject str) {
 					try {
 						String rankList=str.getString("users");
 						friendsListener.Brasaria_FriendsSuc(rankList);
 					} catch (JSONException e) {
 						e.printStackTrace();
 						friendsListener.Brasaria_FriendsFal(null);
 					}
 				}
 				
 				
 				@Override
 				public void isnothave(JSONObject str) {
 					if (str != null) {
						friendsListener.Brasaria_FriendsFal(str.toString());
					} else {
						friendsListener.Brasaria_FriendsFal(null);
					}
 				}
 			},rankListId);
	 }
 
     
}
