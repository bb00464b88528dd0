/*
 * A thread holding a zero-length array as a lock. notifyMessage wakes any waiters on it through
 * notifyAll, and quit also clears running before doing the same.
 */
package com.zentelio.net;

public class TcpThreadSending extends Thread
{
	
	// 锁
	private byte lock[] = new byte[0];
	private static int SOCKET_RESTART_TIME = 0;
	
	private boolean running = true;
	private NetConnect communication;
	
	public TcpThreadSending(NetConnect communication)
	{
		this.communication = communication;
	}
	
	public void notifyMessage()
	{
		synchronized (lock)
		{
			lock.notifyAll();
		}
	}
	
	public void quit()
	{
		running = false;
		synchronized (lock)
		{
			lock.notifyAll();
		}
	}
	
	@Override
	public void run()
	{
	}
}
