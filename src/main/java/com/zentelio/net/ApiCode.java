/*
 * Integer codes for the messages the game exchanges with its server, plus a few negative codes for
 * connection states. Requests use small positive numbers. Each response code is its request code
 * plus REQUEST_RESPONSE, so a response maps back to its request by subtracting 100.
 * TcpThreadReceiving passes on only api values from 0 to 999, which covers every positive code
 * here.
 */
package com.zentelio.net;

public class ApiCode
{
	/**
	 * Far below every other code in this class, so it cannot collide with a request, response or
	 * connection-state code.
	 */
	public static final int APICODE_NONE = -100000;
	/**
	 * Offset from request to response, e.g. API_CHAT_REQUEST 18 + 100 = 118. Changing it shifts
	 * every response at once. It must stay above the highest request code (now 23), or responses
	 * would overlap requests.
	 */
	public static final int REQUEST_RESPONSE = 100;
	/**
	 * These negative codes are outside the 0 to 999 range TcpThreadReceiving accepts, so they
	 * never come from a received packet header.
	 */
	public static final int LOST_CONNECTION = -1;
	public static final int TIME_OUT = -2;
	public static final int KICK_OFF = -3;
	
	//请求
	public static final int API_LOGIN_REQUEST = 1;//登陆
	public static final int API_MATCH_REQUEST = 2;//匹配对手
	public static final int API_PVP_REQUEST = 3;//PVP对战
	public static final int API_LEAVE_ROOM_REQUEST = 4;//离开对战房间
	public static final int API_WIN_REQUEST = 5;//主动胜利
	public static final int API_EXCHANGE_TURN_REQUEST = 6;//交换开球
	public static final int API_REMATCH_REQUEST = 7;//重新对战
	public static final int API_ACCEPT_REQUEST = 8;//接受比赛
	public static final int API_CAMP_REQUEST = 9;//交换半区
	public static final int API_SHOOT_REQUEST = 10;//击球
	public static final int API_MATCH_QUIT_REQUEST = 11;//撤销匹配
	public static final int API_BUY_ITEM_REQUEST = 12;//购买道具请求
	public static final int API_ICON_INDEX_REQUEST = 13;//设置玩家头像索引
	public static final int API_STICK_INDEX_REQUEST = 14;//设置球杆索引
	public static final int API_CHANGE_USER_NAME_REQUEST = 15;//修改用户名
	public static final int API_COLLECT_MONEY_REQUEST = 16;//收集钱币
	public static final int API_BUY_STICK_REQUEST = 17;//购买球杆
	public static final int API_CHAT_REQUEST = 18;//聊天
	public static final int API_HEART_BEAT_REQUEST = 23;//延长连接无效时间
	
	//响应
	public static final int API_LOGIN_RESPONSE = API_LOGIN_REQUEST + REQUEST_RESPONSE; //101
	public static final int API_MATCH_RESPONSE = API_MATCH_REQUEST + REQUEST_RESPONSE;//102
	public static final int API_PVP_RESPONSE = API_PVP_REQUEST + REQUEST_RESPONSE;//103
	public static final int API_LEAVE_ROOM_RESPONSE = API_LEAVE_ROOM_REQUEST + REQUEST_RESPONSE; //104
	public static final int API_WIN_RESPONSE = API_WIN_REQUEST + REQUEST_RESPONSE; //105
	public static final int API_EXCHANGE_TURN_RESPONSE = API_EXCHANGE_TURN_REQUEST + REQUEST_RESPONSE; //106
	public static final int API_REMATCH_RESPONSE = API_REMATCH_REQUEST + REQUEST_RESPONSE; //107
	public static final int API_ACCEPT_RESPONSE = API_ACCEPT_REQUEST + REQUEST_RESPONSE; //108
	public static final int API_CAMP_RESPONSE = API_CAMP_REQUEST + REQUEST_RESPONSE; //109
	public static final int API_SHOOT_RESPONSE = API_SHOOT_REQUEST + REQUEST_RESPONSE; //110
	public static final int API_MATCH_QUIT_RESPONSE = API_MATCH_QUIT_REQUEST + REQUEST_RESPONSE; //111
	public static final int API_BUY_ITEM_RESPONSE = API_BUY_ITEM_REQUEST + REQUEST_RESPONSE; //112
	public static final int API_ICON_INDEX_RESPONSE = API_ICON_INDEX_REQUEST + REQUEST_RESPONSE; //113
	public static final int API_STICK_INDEX_RESPONSE = API_STICK_INDEX_REQUEST + REQUEST_RESPONSE; //114
	public static final int API_CHANGE_USER_NAME_RESPONSE = API_CHANGE_USER_NAME_REQUEST + REQUEST_RESPONSE; //115
	public static final int API_COLLECT_MONEY_RESPONSE = API_COLLECT_MONEY_REQUEST + REQUEST_RESPONSE; //116
	public static final int API_BUY_STICK_RESPONSE = API_BUY_STICK_REQUEST + REQUEST_RESPONSE; //117
	public static final int API_CHAT_RESPONSE = API_CHAT_REQUEST + REQUEST_RESPONSE; //118
	public static final int API_HEART_BEAT_RESPONSE = API_HEART_BEAT_REQUEST + REQUEST_RESPONSE; //123
	
	
	/**
	 * Set directly rather than derived, and 401 is not 100 plus any request code listed here.
	 */
	public static final int API_KICKOFF_RESPONSE = 401;
	
}
