package com.zentelio.net;

import java.io.BufferedInputStream;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetConnect implements TcpClient.TcpCallBack
{
	/**
	 * The server Connect opens; this machine unless set before connecting.
	 */
	public static String SERVER_HOST = "127.0.0.1";
	public static int SERVER_PORT = 9000;

	private Socket socket;
	private TcpThreadReceiving receiving;
	private CopyOnWriteArrayList<SocketCallBack> listeners = new CopyOnWriteArrayList<SocketCallBack>();

	public static class RequestMessage
	{
		public int api;
		public byte[] content;
	}

	public static class ResponseMessage
	{
		public int api;
		public byte[] content;
	}

	public static interface SocketCallBack
	{
		public boolean accept(int api);

		/**
		 * Runs on the receiving thread, only for an api that accept returned true for. Empty by
		 * default, for listeners such as MatchingScene that handle no answer yet.
		 */
		public default void socketCallBack(RequestMessage request, ResponseMessage response) throws Exception
		{
		}
	}

	public void addRecvMsgListener(SocketCallBack listener)
	{
		listeners.add(listener);
	}

	/**
	 * Opens the socket and starts its receiving thread; false if the server cannot be reached.
	 */
	public boolean Connect()
	{
		try
		{
			socket = new Socket(SERVER_HOST, SERVER_PORT);
			receiving = new TcpThreadReceiving(this, new BufferedInputStream(socket.getInputStream()), socket, this);
			receiving.start();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Stops the receiving thread before closing the socket, so it does not reconnect by itself.
	 * reconnecting is true when Connect is called right after.
	 */
	public void Close_Connection(boolean reconnecting)
	{
		if (receiving != null)
		{
			receiving.quit();
			receiving = null;
		}
		try
		{
			if (socket != null)
			{
				socket.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		socket = null;
	}

	@Override
	public void onMessageReceived(int api, byte[] data)
	{
		// No request is kept for a response, so the request passed on is null. An empty body is
		// a message with every field at its default, so it is passed on as zero bytes.
		ResponseMessage response = new ResponseMessage();
		response.api = api;
		response.content = (data == null ? new byte[0] : data);
		for (SocketCallBack listener : listeners)
		{
			if (listener.accept(api))
			{
				try
				{
					listener.socketCallBack(null, response);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
