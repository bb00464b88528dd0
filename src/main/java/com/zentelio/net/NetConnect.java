package com.zentelio.net;

public class NetConnect
{
	/**
	 * Marker type with no methods, used only as a parameter type.
	 */
	public static interface SocketCallBack
	{
	}
	
}
