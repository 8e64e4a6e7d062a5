/*
 * Carries the player's server and role details and the game and resource versions as plain
 * strings, set and read through paired accessors. A static field records the game type and is
 * shared by every instance.
 */
package brasaria.android.info;

public class GameInfo {

	/**
	 * Mutable and static, so one assignment changes it for every instance. It starts equal to
	 * GameType_Online and is meant to hold one of the two constants below.
	 */
	public static String GameType  = "1";									//CP游戏类型
	
	public static final String GameType_Online  = "1";						//网游
	public static final String GameType_Console = "2";						//手游
	
	private String gameServerName; 			// 游戏服务器名称
	private String gameServerId;   			// 游戏服务器ID  
	private String roleId;         			// 角色ID  
	private String roleName;       			// 角色名称  
	private String roleLv;         			// 角色等级  
	private String roleVipLv;      			// 角色VIP等级 
	private String gameVersion;   			// 游戏版本号 
	private String gameResVersion; 			// 游戏资源版本
		
	public String getGameServerName() {
		return gameServerName;
	}
	public void setGameServerName(String gameservername) {
		this.gameServerName = gameservername;
	}
	public String getGameServerId() {
		return gameServerId;
	}
	public void setGameServerId(String gameServerId) {
		this.gameServerId = gameServerId;
	}
	public String getRoleName() {
		return roleName;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public String getRoleId() {
		return roleId;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public String getRoleLv() {
		return roleLv;
	}
	public void setRoleLv(String rolelv) {
		this.roleLv = rolelv;
	}
	public String getRoleVipLv() {
		return roleVipLv;
	}
	public void setRoleVipLv(String roleviplv) {
		this.roleVipLv = roleviplv;
	}
	public String getGameVersion() {
		return gameVersion;
	}
	public String getGameResVersion() {
		return gameResVersion;
	}
	public void setGameVersion(String ver) {
		this.gameVersion = ver;
	}
	public void setGameResVersion(String resver) {
		this.gameResVersion = resver;
	}
	//清除
	public void clean()
	{
		gameServerId = "";
		gameServerName = "";
		roleId = "";
		roleName = "";
		roleLv = "";
		roleVipLv = "";
	}
	
}
