package com.standin.store;

/**
 * Stand-in for an in-app purchase service, not a real billing SDK: nothing is sold. Every
 * purchase answers unpaid, except the one that follows a test's call to payNext.
 */
public class Store {
	private static boolean pay_next = false;
	private static int orders = 0;

	/**
	 * For tests only: the next purchase is paid.
	 */
	public static void payNext() {
		pay_next = true;
	}

	/**
	 * Returns the order id of a paid purchase, or null when unpaid.
	 */
	public static String purchase(String productId) {
		if (!pay_next) {
			return null;
		}
		pay_next = false;
		return "order" + (++orders);
	}
}
