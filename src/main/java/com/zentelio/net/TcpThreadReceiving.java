/*
 * Reads framed messages from the socket on its own thread. Each frame is a 4-byte length equal to
 * the body size plus 4, then a 4-byte api code, then the body. Each frame goes to the TcpCallBack
 * as an api and byte array, with null for an empty body. On any read failure it asks NetConnect to
 * close and reconnect, then ends. After its loop ends it closes the stream and socket.
 */
package com.zentelio.net;

import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

public class TcpThreadReceiving extends Thread
{

	private BufferedInputStream inputStream;
	private NetConnect communication;
	private Socket socket;
	private TcpClient.TcpCallBack callback;
	/**
	 * Volatile so a quit() from another thread is seen here. NetConnect.Close_Connection sets it
	 * before closing the socket, so the exception that closing raises in a blocked read does not
	 * start a reconnect.
	 */
	private volatile boolean quit = false;
	
	public TcpThreadReceiving(NetConnect communication, BufferedInputStream inputStream
			, Socket sock, TcpClient.TcpCallBack tcpCallBack)
	{
		this.communication = communication;
		this.inputStream = inputStream;
		this.socket = sock;
		this.callback = tcpCallBack;
	}
	
	public void quit()
	{
		quit = true;
	}
	
	@Override
	public void run() 
	{
		while (!quit)
		{
			try
			{
				// 接收到包数据长度
				int packetLen = 0;
				byte[] packetLenByte = new byte[4];
				int nRead = 0, len;
				// Loops until four bytes arrive or read returns 0 or -1; -1 is the end of the
				// stream, a lost connection handled like any read failure.
				while((len = inputStream.read(packetLenByte, nRead, 4 - nRead)) > 0) 
				{
		            nRead += len; 
				}
				if (len < 0)
				{
					throw new EOFException();
				}
				// 结束则退出
				if (quit)
				{
					break;
				}
				// 包数据有效,转化为INT
				packetLen = Utils.byteArrayToInt(packetLenByte) - 4;
				// 检查有效性
				if (packetLen >= 0) 
				{
					// 清理数组以重复使用
					for (int i = 0; i < 4; i++) 
					{
						packetLenByte[i] = 0;
					}
					// 接收到包api数据长度
					int api = 0;
					// Reached only for a header value of 4 or more. A value of 14 gives packetLen
					// 10, a 10-byte body after the api field. A smaller value skips this block,
					// and the next four bytes are read as a new length.
					nRead = 0;
					while ((len = inputStream.read(packetLenByte, nRead, 4 - nRead)) > 0) 
					{
			            nRead += len; 
					}
					if (len < 0)
					{
						throw new EOFException();
					}
					// 如果QUIT则退出
					if (quit)
					{
						break;
					}
					// 包数据有效,转化为INT
					api = Utils.byteArrayToInt(packetLenByte);
					// 检查有效性
					if ((api >= 0) && (api < 1000))
					{
						// 清理数组以重复使用
						for (int i = 0; i < 4; i++)
						{
							// Only api codes from 0 to 999 reach this point and the callback.
							packetLenByte[i] = 0;
						}
						// 有数据剩余则继续读取
						if (packetLen > 0)
						{
							// Reads the body in chunks of at most 8192 bytes, each capped at the
							// bytes still owed, so the next frame's header is not consumed. A
							// 20000-byte body takes reads of up to 8192, 8192 and 3616 bytes.
							int chunkSize = Math.min(packetLen, 8192);
							ByteArrayOutputStream received = new ByteArrayOutputStream(chunkSize);
							byte[] chunk = new byte[chunkSize];
							nRead = 0;
							while (nRead < packetLen
									&& (len = inputStream.read(chunk, 0, Math.min(chunkSize, packetLen - nRead))) > 0
									&& (!quit))
							{
								received.write(chunk, 0, len);
								nRead += len;
							}
							if (len < 0)
							{
								throw new EOFException();
							}
							// 如果QUIT就退出
							if (quit)
							{
								break;
							}
							byte[] data = received.toByteArray();
							// 在控制器里面处理
							callback.onMessageReceived(api, data);
						}
						else
						{
							// 流里无剩余数据
							callback.onMessageReceived(api, null);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// 异常则重连后退出
				try
				{
					// Close_Connection(true) calls quit on this very thread, then Connect starts a
					// new receiving thread on a fresh socket. If Connect fails,
					// Close_Connection(false) clears the socket instead.
					if (!quit)
					{
						communication.Close_Connection(true);
						if (!communication.Connect())
						{
							communication.Close_Connection(false);
						}
					}
				}
				catch(Exception e1)
				{
					e1.printStackTrace();
				}
				// This thread always ends after a failure; reading continues, if at all, on the
				// thread Connect started.
				quit = true;
			}
		}
		// Runs on every exit path. Closing a socket that Close_Connection already closed has no
		// effect.
		try
		{
			inputStream.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			socket.close();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		LogUtils.out("==== thread receiving quit!!!" + Thread.currentThread().toString());
	}
}
