/*
 * Holds the single client-side copy of the local player and the current opponent, derives level
 * and progress figures from experience totals, and pushes changes to registered ChangeListener
 * objects. A new instance registers itself with NetManager, and socketCallBack handles replies for
 * the four codes listed in accept. On success socketCallBack hands the returned player to
 * updatePlayerInfo, which works out any coin or exp reward against the previous snapshot, replaces
 * user and notifies every listener. A login update also records the offset between server and
 * local clocks used by getCurrentTime. Name changes take two steps: changeUserName sends the
 * request and keeps the pending name, which is applied only when a successful response arrives.
 */
package com.zentelio.model;

import com.branevel.ballpool.GameHelper;
import com.branevel.ballpool.Main;
import com.branevel.ballpool.scene.DialogProfile;
import com.branevel.ballpool.scene.DialogShop;
import com.zentelio.net.ApiCode;
import com.zentelio.net.NetConnect;
import com.zentelio.net.NetManager;
import com.zentelio.proto.PoolProto;
import com.zentelio.utils.LogUtils;

import java.util.ArrayList;

public class ItemManager implements NetConnect.SocketCallBack {
	
	/**
	 * Static, so these outlive dispose; getInstance resets both when it makes a new instance, and
	 * setOppoInfo overwrites is_oppo_robot.
	 */
	public static boolean is_oppo_robot = false;
	public static boolean is_oppo_left = false;
	
	/**
	 * Created lazily; after dispose clears it, the next getInstance builds a fresh instance with
	 * no player and no listeners.
	 */
	private static ItemManager _instance = null;

	public final static int MAX_LEVEL = 70;

	/**
	 * Kept in registration order; registerChangeListener stops the same object being added twice,
	 * and no method here removes entries.
	 */
	private ArrayList<ChangeListener> listener_list = new ArrayList<ChangeListener>();

	/**
	 * Null until the first updatePlayerInfo; most getters fall back to defaults such as level 1
	 * and coin 0 while it is null.
	 */
	private Player user;

	private Player oppo_user;

	private int reward_coin;
	private int reward_exp;

	/**
	 * Milliseconds to add to the local clock to get server time; zero until a login update sets
	 * it.
	 */
	private long time_gap = 0;

	private String unique_id;

	/**
	 * Requested name waiting for the server's answer; copied into user only on a successful
	 * change-name response.
	 */
	private String user_name_new;

	public boolean is_win = false;

	private ItemManager() {

	}

	public static void dispose() {
		if (_instance != null) {
			_instance = null;
		}
	}

	/**
	 * Registration with NetManager happens only when a new instance is created, so repeated calls
	 * add no extra network listeners.
	 */
	public static ItemManager getInstance() {
		if (_instance == null) {
			_instance = new ItemManager();
			is_oppo_robot = false;
			is_oppo_left = true;
			
			NetManager.getInstance().addRecvMsgListener(_instance);
		}
		return _instance;
	}

	/** 根据经验，计算等级 */
	public static int getLevelFromExp(long exp) {
		// Finds the first threshold that exp has not reached, and its index is the level. For exp
		// 100, the values 0, 10 and 60 are reached and 100 < 111 at index 3, so the level is 3.
		// Exp 0 gives level 1 because 0 < 0 fails. Exp at or above the last entry never breaks, so
		// the level stays MAX_LEVEL.
		int level = MAX_LEVEL;
		for (int i = 0, ending = exp_array.length; i < ending; ++i) {
			if (exp < exp_array[i]) {
				level = i;
				if (level > MAX_LEVEL) {
					level = MAX_LEVEL;
				}
				break;
			}
		}
		return level;
	}

	/** 根据经验，计算升级百分比 */
	public static float getLevelProgress(long exp) {
		float progress = 1;

		int level = getLevelFromExp(exp);
		if (level != MAX_LEVEL) {
			// Keeps level - 1 a valid index; getLevelFromExp returns 0 only for negative exp.
			if (level < 1) {
				level = 1;
			}
			// Fraction of the current level's band already covered: exp 100 (level 3) gives (100 -
			// 60) / (111 - 60) = 40/51 ≈ 0.78. The band is never zero wide because the entries
			// strictly increase.
			progress = (float) (exp - exp_array[level - 1])
					/ (exp_array[level] - exp_array[level - 1]);
		}

		return progress;
	}

	private void checkLevelUpdate(int original_level, int current_level) {

	}

	/** 根据exp，升到指定level需要的exp */
	public final static long[] exp_array = new long[] { 0, 10, 60,
			111, 163, 216, 299, 409, 547, 701, 866, 1034, 1244, 1507,
			1835, 2245, 2758, 3399, 4200, 5201, 6452, 7802, 9328, 11052, 13000,
			15202, 17690, 20501, 23678, 27267, 31323, 35906, 41085, 46937,
			53550, 61022, 69466, 79007, 89789, 101972, 115739, 131296, 148875,
			168739, 191185, 216549, 245211, 276452, 310505, 347623, 388081,
			432180, 480248, 532642, 589752, 649717, 712681, 778793, 848210,
			921098, 995444, 1071277, 1148626, 1227522, 1307996, 1390080,
			1473805, 1559205, 1646313, 1735163, 1825790 };

	public final static int[] reward_update = new int[] { 0, 200, 200, 200,
			200, 200, 200, 200, 200, 500, 500, 500, 500, 500, 500, 500, 500,
			500, 500, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
			1000, 1000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000,
			2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000,
			3500, 3500, 3500, 3500, 3500, 3500, 3500, 3500, 3500, 3500,
			3500, 3500, 3500, 3500, 3500, 3500, 3500, 3500, 3500, 3500, 3500 };

	/** 只处理这几个接口的回应 */
	public boolean accept(int api) {
		// socketCallBack branches on exactly these four response codes.
		return api == ApiCode.API_BUY_ITEM_RESPONSE || api == ApiCode.API_BUY_STICK_RESPONSE
				|| api == ApiCode.API_COLLECT_MONEY_RESPONSE || api == ApiCode.API_CHANGE_USER_NAME_RESPONSE;
	}

	/** 注册监听器 */
	public void registerChangeListener(ChangeListener l) {
		if (l != null) {

			// Compares by identity (==), so two distinct listener objects are both kept even if
			// they are equal.
			int tail = listener_list.size();

			boolean has_added = false;
			for (int i = 0; i < tail; i++) {
				ChangeListener l2 = listener_list.get(i);
				if (l2 != null) {
					if (l == l2) {
						has_added = true;
						break;
					}
				}
			}

			if (!has_added) {
				listener_list.add(l);
			}

			// A new listener gets the current state at once instead of waiting for the next
			// change; unlike notifyChangeListeners, this path does not call setIconIndex.
			if (user != null) {
				l.addCoin(user.coin);
				l.addExp(user.level, getExpCurrent(), getExpToNext(),
						getLevelProgress());
				l.setUserName(user.user_name);
			} else {
				// With no player yet, the listener sees coin 0, level 1 and an empty name;
				// getExpCurrent and getExpToNext both return 100 and progress is 1.
				l.addCoin(0);
				l.addExp(1, getExpCurrent(), getExpToNext(),
						getLevelProgress());
				
				l.setUserName("");
			}
		}
	}

	/** 通知所有注册过的listener */
	public void notifyChangeListeners() {
		// Values are read once before the loop, so every listener receives the same state.
		long coin = (user == null ? 0 : user.coin);
		int level = (user == null ? 1 : user.level);
		String user_name = (user == null ? "" : user.user_name);
		long exp_current = getExpCurrent();
		long exp_to_next = getExpToNext();
		float progress = getLevelProgress();
		int icon_index = (user == null ? 0 : user.icon_index);

		LogUtils.out("====notifyAll " + listener_list.size() + this);

		// The size is read once, so a listener registered during a callback is not notified in
		// this pass.
		int len = listener_list.size();
		for (int i = 0; i < len; ++i) {
			ChangeListener l = listener_list.get(i);
			LogUtils.out("notify listeners:" + l);
			if (l != null) {
				l.addCoin(coin);
				l.addExp(level, exp_current, exp_to_next, progress);
				l.setUserName(user_name);
				l.setIconIndex(icon_index);
			}
		}
	}

	/** 通知所有注册过的listener：设置了icon_index */
	public void notifyChangeIconIndex() {
		int icon_index = (user == null ? 0 : user.icon_index);

		LogUtils.out("====notifyAll " + listener_list.size() + this);

		int len = listener_list.size();
		for (int i = 0; i < len; ++i) {
			ChangeListener l = listener_list.get(i);
			LogUtils.out("notify listeners:" + l);
			if (l != null) {
				l.setIconIndex(icon_index);
			}
		}
	}

	/** 通知所有注册过的listener：设置了user_name */
	public void notifyChangeUserName() {
		String user_name = (user == null ? "" : user.user_name);

		LogUtils.out("=== notify change name: " + user_name);

		int len = listener_list.size();
		for (int i = 0; i < len; ++i) {
			ChangeListener l = listener_list.get(i);
			if (l != null) {
				l.setUserName(user_name);
			}
		}
	}

	/**
	 * The local clock shifted by time_gap; getCollectTimeElapsed compares it with timestamps that
	 * come from the player data.
	 */
	public long getCurrentTime() {
		return System.currentTimeMillis() + time_gap;
	}

	/** 用户唯一id */
	public String getUniqueId() {
		return unique_id;
	}

	/** 获取用户名 */
	public String getUserName() {
		return (user == null ? null : user.user_name);
	}

	/** 获取对手的昵称 */
	public String getOppoUserName() {
		return (oppo_user == null ? null : oppo_user.user_name);
	}
	
	/** 获取对手的id */
	public String getOppoUserId() {
		return (oppo_user == null ? null : oppo_user.user_id);
	}

	/** 设置用户名 */
	public void setUserName(String user_name) {
		// Requires user to be set; reached from the change-name success branch once a player has
		// been loaded.
		user.user_name = user_name;
		notifyChangeUserName();
	}

	public void changeUserName(String user_name) {
		// Null or unchanged names send nothing. The profile dialog shows the new name right away,
		// while user keeps the old one until the server confirms it.
		if (user_name != null
				&& (!user_name.equals(user.user_name))) {
			LogUtils.out("change user name:" + user_name);

			DialogProfile dialog = (DialogProfile) Main.app.getDialog(3);
			dialog.setUserName(user_name);

			user_name_new = user_name;

			NetManager.getInstance().changeUserName(user_name);
		}
	}

	public void socketCallBack(NetConnect.RequestMessage request, NetConnect.ResponseMessage response)
			throws Exception {

		// In every branch a status of 0 takes the error path, and the reason
		// "err_playerPid_not_exist" triggers GameHelper's lostConnection.
		if (response.api == ApiCode.API_BUY_ITEM_RESPONSE
				|| response.api == ApiCode.API_COLLECT_MONEY_RESPONSE) {
			PoolProto.CCUpdatePlayerResponse response_object = PoolProto.CCUpdatePlayerResponse
					.parseFrom(response.content);
			PoolProto.CCStatus status = response_object.getStatus();

			LogUtils.out("========= collect money response: "
					+ status.getStatus());

			if (status.getStatus() == 0) {
				String reason = status.getErrorReason();

				LogUtils.out(" error:" + reason);

				if (reason != null) {
					if (reason.equals("err_playerPid_not_exist")) {
						GameHelper.getInstance().lostConnection();
					}
				}
			} else {
				// updatePlayerInfo compares api with request codes such as
				// API_COLLECT_MONEY_REQUEST, so the response code is offset by
				// ApiCode.REQUEST_RESPONSE first; the -1 server time is read only for a login
				// request.
				updatePlayerInfo(response.api - ApiCode.REQUEST_RESPONSE, response_object.getPlayer(), -1); 
			}
			
		} else if (response.api == ApiCode.API_CHANGE_USER_NAME_RESPONSE) {
			PoolProto.CCXResponse response_object = PoolProto.CCXResponse.parseFrom(response.content);
			PoolProto.CCStatus status = response_object.getStatus();
			
			if (status.getStatus() == 0) {
				String reason = status.getErrorReason();
				if (reason != null) {
					if (reason.equals("err_playerPid_not_exist")) {
						GameHelper.getInstance().lostConnection();
					}
				}
			} else {
				// Applies the name saved by changeUserName and tells listeners about it.
				setUserName(user_name_new);
			}
			
		} else if (response.api == ApiCode.API_BUY_STICK_RESPONSE) {
			PoolProto.CCUpdatePlayerResponse response_object = PoolProto.CCUpdatePlayerResponse
					.parseFrom(response.content);
			PoolProto.CCStatus status = response_object.getStatus();

			LogUtils.out("========= buy stick response: " + status.getStatus());

			DialogShop dialog = (DialogShop) Main.app
					.getDialog(6);
			// The shop dialog is made touchable again before the status check, so it is re-enabled
			// on failure as well as on success.
			dialog.touchable = true;

			if (status.getStatus() == 0) {
				LogUtils.out("buy stick response: " + status.getErrorReason());
				Main.app.showToast(15,
						null);
			} else {
				// The player is refreshed before the shop dialog is re-initialised, so init sees
				// the new data.
				updatePlayerInfo(response.api - ApiCode.REQUEST_RESPONSE, 
						response_object.getPlayer(), -1);
				dialog.init();
			}

		}
	}

	/** 设置用户头像 */
	public void setIconIndex(int index) {
		// Changes only the cached player and informs listeners; no request is sent from here.
		if (user != null) {
			user.icon_index = index;
		}

		notifyChangeIconIndex();
	}

	/** 设置杆子 */
	public void setStickIndex(int index) {
		if (user != null) {
			user.stick_index = index;
		}
	}

	/**
	 * Ownership comes from the set parsed out of the player's sticks string; returns false before
	 * any player is loaded.
	 */
	public boolean hasStick(int i) {
		if (user == null) {
			return false;
		} else {
			return user.sticks.contains(i);
		}
	}

	public int getLevel() {
		return (user == null ? 1 : user.level);
	}

	public long getExpCurrent() {
		// Both this and getExpToNext return 100 in these cases, so the pair reads as complete,
		// matching a progress of 1. Otherwise exp 100 at level 3 gives 100 - 60 = 40 of a 51-point
		// band.
		if (user == null || user.level == MAX_LEVEL || user.level < 1) {
			return 100;
		}

		return user.exp_total - exp_array[user.level - 1];
	}

	public long getExpToNext() {
		if (user == null || user.level == MAX_LEVEL || user.level < 1) {
			return 100;
		}

		return exp_array[user.level] - exp_array[user.level - 1];
	}

	public long getCoin() {
		return (user == null ? 0 : user.coin);
	}

	public int getWins(int id) {
		// Any id other than 0 reads the opponent.
		if (id == 0) { // self
			return (user == null ? 0 : user.wins);
		} else {
			return (oppo_user == null ? 0 : oppo_user.wins);
		}
	}

	/**
	 * 获取当前用户的头像编号 id:0-当前用户自己的； 1-对手的
	 */
	public int getIconIndex(int id) {
		if (id == 0) {
			return (user == null ? 0 : user.icon_index);
		} else {
			return (oppo_user == null ? 0 : oppo_user.icon_index);
		}
	}

	/**
	 * 获取当前用户的杆子编码 id:0-当前用户自己的； 1-对手的
	 */
	public int getStickIndex(int id) {
		if (id == 0) {
			return (user == null ? 0 : user.stick_index);
		} else {
			return (oppo_user == null ? 0 : oppo_user.stick_index);
		}
	}

	/**
	 * 获取当前等级升级百分比
	 */
	public float getLevelProgress() {
		float progress = 1;

		// Uses the same formula as the static getLevelProgress, but starts from the stored level
		// instead of recomputing it from exp; the result is 1 with no player or at MAX_LEVEL.
		if (user != null) {
			int level = user.level;
			if (level == MAX_LEVEL) {
				progress = 1;
			} else {
				if (level < 1) {
					level = 1;
				}
				progress = (float) (user.exp_total - exp_array[level - 1])
						/ (exp_array[level] - exp_array[level - 1]);
			}
		}

		return progress;
	}

	// 设置用户奖励
	public void setReward(int coin, int exp) {
		reward_coin = coin;
		reward_exp = exp;

		LogUtils.out("===== reward:" + reward_coin + "  " + reward_exp);
	}

	public int getRewardCoin() {
		return reward_coin;
	}

	public int getRewardExp() {
		return reward_exp;
	}

	public Player getSelf() {
		return user;
	}

	public Player getOppo() {
		return oppo_user;
	}

	public int getOppoLevel() {
		return (oppo_user == null ? 0 : oppo_user.level);
	}

	/**
	 * Replaces the opponent and copies its robot flag into the static is_oppo_robot.
	 */
	public void setOppoInfo(PoolProto.CCPlayer oppo) {
		oppo_user = new Player(oppo);
		is_oppo_robot = oppo_user.is_robot;
	}

	/**
	 * Seconds since the last collection on the server-adjusted clock; integer division truncates,
	 * so 65500 ms gives 65. Returns -1 when no player is loaded.
	 */
	public int getCollectTimeElapsed() {
		if (user == null) {
			return -1;
		} else {
			return (int) ((getCurrentTime() - user.last_collect_time) / 1000);
		}
	}

	public void updatePlayerInfo(int api, PoolProto.CCPlayer player, long server_time) {

		// Rewards are measured against the old user before it is replaced further down, so this
		// order must hold.
		Player player_new = new Player(player);
		unique_id = player_new.user_id;

		// 处理同步时间
		if (api == ApiCode.API_LOGIN_REQUEST) { // 同步时间

			// Offset that getCurrentTime adds to the local clock; it is only meaningful when the
			// caller passes the server's time with a login request.
			time_gap = server_time - System.currentTimeMillis();

		} else if (api == ApiCode.API_WIN_REQUEST) {
			if (user != null) {
				checkLevelUpdate(user.level, player_new.level);
			}
		}

		// 处理奖励
		if (api == ApiCode.API_COLLECT_MONEY_REQUEST || api == ApiCode.API_WIN_REQUEST
				|| api == ApiCode.API_BUY_ITEM_REQUEST) { // 先记住奖励
			if (user != null) { // 有之前的信息，是更新
				// The reward is the difference between the new and old totals: coin 500 -> 700
				// with unchanged exp gives setReward(200, 0). If both differences are zero, the
				// previous reward is kept. With no earlier player, no reward is recorded.
				int reward_c = (int) (player_new.coin - user.coin);
				int reward_e = (int) (player_new.exp_total - user.exp_total);

				if (reward_c != 0 || reward_e != 0) {
					setReward(reward_c, reward_e);
				}
			}
		}

		user = player_new;

		LogUtils.out("UserId:" + unique_id + "  UserName:"
				+ player.getUserName() + " stick_index:" + user.stick_index
				+ "   icon_index:" + user.icon_index + " coin:"
				+ player.getCoin());

		// Every update pushes the full state to all listeners.
		notifyChangeListeners();

	}

	/** 用户数据变化监听器 */
	public interface ChangeListener {
		public void addCoin(long coin);

		public void addExp(int level, long exp_current, long exp_to_next,
				float percent);

		public void setUserName(String user_name);

		public void setIconIndex(int index);
	}

}
