/*
 * Builds a client-side snapshot of a player from a PoolProto.CCPlayer message. init copies the
 * scalar fields, derives level from exp_total through ItemManager.getLevelFromExp and parses the
 * owned sticks, then resets an invalid stick_index or icon_index to 0.
 */
package com.zentelio.model;

import com.branevel.ballpool.scene.DialogShop;
import com.zentelio.proto.PoolProto;
import com.zentelio.utils.Var;

import java.util.HashSet;

public class Player {
	public String user_id;
	public String user_name;
	public long exp_total=0;
	public int level = 1;
	public long coin = 0;
	public int wins = 0;
	
	public int win_junior = 0;
	public int win_medium = 0;
	public int win_senior = 0;
	
	public int total_junior = 0;
	public int total_medium = 0;
	public int total_senior = 0;
	public int total_game = 0;
	
	public int icon_index = 0;
	public int stick_index = 0;

	public HashSet<Integer> sticks = new HashSet<Integer>();
	
	public long last_collect_time = 0; // 最后收集金币的时间
	
	public boolean is_robot=false;
	
	public Player() {
		
	}

	public Player(PoolProto.CCPlayer player) {
		init(player);
	}
	

	public void init(PoolProto.CCPlayer player) {
		user_id = player.getUserId();
		user_name = player.getUserName();
		exp_total = player.getExpTotal();
		coin = player.getCoin();
		wins = player.getWins();
		total_game = player.getTotalGame();
		icon_index = player.getIconIndex();
		stick_index = player.getStickIndex();
		
		is_robot=player.getIsRobot();
		
		last_collect_time = player.getLastCollectTime();
		

		// Level must be set before the stick check, which passes it to DialogShop.isLocked.
		level = ItemManager.getLevelFromExp(exp_total);
		
		/* 设置各种杆子 */

		String sticks_str = player.getSticks();
		// Sticks arrive as '#'-separated integers, so "0#3#5" becomes {0, 3, 5}; a non-numeric
		// piece makes parseInt throw. Clearing first lets init run again on the same Player.
		String[] sticks_str_v = sticks_str.split("#");
		sticks.clear();
		for (int i = 0; i < sticks_str_v.length; i++) {
			sticks.add(Integer.parseInt(sticks_str_v[i]));
		}

		// Falls back to stick 0 if the chosen stick is not owned, lies outside Var.stick_aim, or
		// is locked at this level.
		if (!sticks.contains(stick_index) 
				|| stick_index < 0
				|| stick_index >= Var.stick_aim.length
				|| DialogShop.isLocked(stick_index, level)) { // 不合法的杆子
			stick_index = 0;
		}

		// 头像
		if (icon_index < 0 || icon_index >= 11) {
			icon_index = 0;
		}

	}

}
