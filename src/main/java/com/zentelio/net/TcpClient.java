package com.zentelio.net;

public class TcpClient
{
	/**
	 * Receives each framed message that TcpThreadReceiving reads; data is null for an empty body.
	 */
	public static interface TcpCallBack
	{
		/**
		 * Implementations must check data for null before reading its length.
		 */
		public void onMessageReceived(int api, byte[] data);
	}
}
