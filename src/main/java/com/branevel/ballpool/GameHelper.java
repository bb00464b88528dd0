/*
 * Holds a lazily created single instance; dispose drops it so the next getInstance builds a fresh
 * one. lostConnection forwards to Main.app.connectFailed and prints any exception it throws.
 */
package com.branevel.ballpool;

public class GameHelper {
	
	
	private static GameHelper _instance;
	
	public static void dispose() {
		_instance = null;
	}
	
	public static GameHelper getInstance(){
		if (_instance == null) {
			_instance = new GameHelper();
		}
		return _instance;
	}
	

	public void showDialog(int id,boolean cancelable,boolean canceledOnTouchOutside) {
		
	}
	
	public void dismissDialog(int id) {
		
	}
	
	public void lostConnection() {
		try {
			Main.app.connectFailed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
