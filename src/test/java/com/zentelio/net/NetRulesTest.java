package com.zentelio.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zentelio.model.ItemManager;
import com.zentelio.proto.PoolProto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The game's connection as NetManager opens it, against a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class NetRulesTest {
	private final String defaultHost = NetConnect.SERVER_HOST;
	private final int defaultPort = NetConnect.SERVER_PORT;
	private ServerSocket server;
	private NetConnect.SocketCallBack probe;

	@After
	public void close() throws Exception {
		NetManager.getInstance().Close_Connection(false);
		// NetManager is a single instance shared by every test, so the probe is taken back out of
		// its listeners.
		Field listeners = NetConnect.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		((List<?>) listeners.get(NetManager.getInstance())).remove(probe);
		NetConnect.SERVER_HOST = defaultHost;
		NetConnect.SERVER_PORT = defaultPort;
		// the next Main starts from a fresh model, not from the player sent here
		ItemManager.dispose();
		if (server != null) {
			server.close();
		}
	}

	/**
	 * Two frames sent in one write (length counting the api and body, then api, then body, all
	 * big-endian) come apart exactly: the first body does not eat the second header, an api byte
	 * above 127 is not taken as negative, and the player update (api 116) reaches ItemManager,
	 * the listener that accepts it, which takes the new player in.
	 */
	@Test
	public void framedMessagesReachTheListenerThatAcceptsThem() throws Exception {
		// Port 0 picks a free port on loopback; a backlog of 1 is enough for one client.
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		NetConnect.SERVER_HOST = "127.0.0.1";
		NetConnect.SERVER_PORT = server.getLocalPort();
		ItemManager items = ItemManager.getInstance();
		final List<Integer> apis = new ArrayList<Integer>();
		final List<byte[]> bodies = new ArrayList<byte[]>();
		final CountDownLatch delivered = new CountDownLatch(1);
		probe = new NetConnect.SocketCallBack() {
			public boolean accept(int api) {
				return true;
			}

			public void socketCallBack(NetConnect.RequestMessage request, NetConnect.ResponseMessage response) {
				apis.add(response.api);
				bodies.add(response.content);
				if (response.api == 116) {
					delivered.countDown();
				}
			}
		};
		NetManager.getInstance().addRecvMsgListener(probe);

		byte[] update = PoolProto.CCUpdatePlayerResponse.newBuilder()
				.setStatus(PoolProto.CCStatus.newBuilder().setStatus(1))
				.setPlayer(PoolProto.CCPlayer.newBuilder().setUserId("u7").setUserName("Ann").setCoin(4321)
						.setExpTotal(100).setSticks("0#2"))
				.build().toByteArray();
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(frames);
		// The length counts the 4-byte api plus the 3 body bytes; api 200's low byte is 0xC8,
		// which reads as -56 if taken signed.
		out.writeInt(4 + 3);
		out.writeInt(200);
		out.write(new byte[] { 1, 2, 3 });
		out.writeInt(4 + update.length);
		out.writeInt(116);
		out.write(update);

		// Connect comes first, so the accept below has a client waiting.
		assertTrue(NetManager.getInstance().Connect());
		Socket client = server.accept();
		// Both frames in one write, so the receiver has to split them by length.
		client.getOutputStream().write(frames.toByteArray());
		client.getOutputStream().flush();
		// The latch waits for api 116, the last frame, with a bound so a lost frame fails the test
		// rather than hanging it.
		assertTrue("no message delivered", delivered.await(10, TimeUnit.SECONDS));
		client.close();

		assertEquals(2, apis.size());
		assertEquals(200, (int) apis.get(0));
		assertArrayEquals(new byte[] { 1, 2, 3 }, bodies.get(0));
		assertEquals(116, (int) apis.get(1));
		assertArrayEquals(update, bodies.get(1));
		assertEquals(4321, items.getCoin());
		// The test expects exp total 100 to give level 3.
		assertEquals(3, items.getLevel());
		assertTrue(items.hasStick(2));
	}

	/**
	 * The server drops the connection three times: inside a body, after a length, and between
	 * frames. No cut-off frame is delivered as a message; each receiver takes the end of the
	 * stream as a lost connection, closes it and connects again, and once the server is gone the
	 * last receiver ends instead of spinning on the closed stream.
	 */
	@Test
	public void aClosedStreamEndsTheReceiverAndDeliversNoCutOffFrame() throws Exception {
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// A bound so a receiver that never reconnects fails the test instead of blocking it.
		server.setSoTimeout(10000);
		NetConnect.SERVER_HOST = "127.0.0.1";
		NetConnect.SERVER_PORT = server.getLocalPort();
		final List<Integer> apis = new ArrayList<Integer>();
		probe = new NetConnect.SocketCallBack() {
			public boolean accept(int api) {
				apis.add(api);
				// Recording in accept catches any frame delivered, accepted or not.
				return false;
			}
		};
		NetManager.getInstance().addRecvMsgListener(probe);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(frame);
		// An 18-byte frame: length 14, api 116, ten zero bytes.
		out.writeInt(4 + 10);
		out.writeInt(116);
		out.write(new byte[10]);

		assertTrue(NetManager.getInstance().Connect());
		// Cuts at 11 (length, api and 3 body bytes), at 4 (only the length) and at 0; each accept
		// takes the reconnect that follows the previous close.
		for (int cut : new int[] { 4 + 4 + 3, 4, 0 }) {
			Socket client = server.accept();
			client.getOutputStream().write(Arrays.copyOf(frame.toByteArray(), cut));
			if (cut == 0) {
				// The server is closed before the last client, so the receiver's reconnect finds
				// nothing.
				server.close();
			}
			client.close();
		}
		long end = System.currentTimeMillis() + 10000;
		while (receiverAlive() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertFalse("a receiver still runs", receiverAlive());
		assertEquals(new ArrayList<Integer>(), apis);
	}

	private static boolean receiverAlive() {
		// Spare room, since Thread.enumerate drops threads that do not fit.
		Thread[] threads = new Thread[Thread.activeCount() + 16];
		int count = Thread.enumerate(threads);
		for (int i = 0; i < count; i++) {
			if (threads[i] instanceof TcpThreadReceiving && threads[i].isAlive()) {
				return true;
			}
		}
		return false;
	}
}
