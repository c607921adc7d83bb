/*
 * Shared base for the Robolectric tests. Once per class, it starts the stub servers and, unless
 * the hotspot-side interface already exists, builds a veth pair whose far end sits in its own
 * network namespace and acts as the hotspot client. Before each test it clears the app's singleton
 * fields by reflection and resets the billing flag, the hotspot shadow and the stub servers. After
 * each test it stops the scan and flow-control threads, but only if their singletons exist.
 * Subclasses drive the app through the main looper with idle and waitFor, and use sendToPeer to
 * put real traffic on the interface.
 */
package com.lantalix.fd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lantalix.fd.common.ap.ConnectDevice;
import com.lantalix.fd.common.ap.FlowControl;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Callable;

import stub.StubServers;

/**
 * Base of the tests: the stub servers, a hotspot client in a network namespace of its own
 * (192.168.43.2, MAC 28:6a:ba:00:00:02, behind the interface fdap0), and fresh singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String PEER_MAC = "28:6A:BA:00:00:02";
	static final String PEER_IP = "192.168.43.2";

	@BeforeClass
	public static void startHosts() throws Exception {
		StubServers.start();
		// The existence check makes the setup run at most once per host. A second run of these ip
		// commands would fail on the existing namespace and link, and sh turns any nonzero exit
		// into an exception. Creating namespaces needs root-level network rights.
		if (!new File("/sys/class/net/fdap0").exists()) {
			sh("ip netns add fdpeer");
			sh("ip link add fdap0 type veth peer name fdpeer0");
			sh("ip link set fdpeer0 netns fdpeer");
			sh("ip netns exec fdpeer ip link set fdpeer0 address 28:6a:ba:00:00:02");
			sh("ip netns exec fdpeer ip addr add 192.168.43.2/24 dev fdpeer0");
			sh("ip netns exec fdpeer ip link set fdpeer0 up");
			sh("ip addr add 192.168.43.1/24 dev fdap0");
			sh("ip link set fdap0 up");
		}
	}

	private static void sh(String command) throws Exception {
		// The command is split on single spaces with no shell, so no argument may contain a space
		// or quotes. inheritIO sends the command's output to the test log.
		Process p = new ProcessBuilder(command.split(" ")).inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IllegalStateException(command);
		}
	}

	/** Sends bytes over the hotspot interface to the client, which also puts it in the ARP table. */
	static void sendToPeer(int bytes) throws Exception {
		DatagramSocket socket = new DatagramSocket();
		byte[] data = new byte[1400];
		// Only whole 1400-byte datagrams are sent, until the requested count is covered. For
		// example, 1 byte still sends one packet, and 1300 * 1024 bytes sends 951 packets.
		for (int sent = 0; sent < bytes; sent += data.length) {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(PEER_IP), 9));
		}
		socket.close();
	}

	@Before
	public void freshSingletons() throws Exception {
		for (String name : new String[] { "com.lantalix.fd.common.ap.ConnectDevice", "com.lantalix.fd.common.ap.FlowControl",
				"com.lantalix.fd.common.db.MacExternalDao", "com.lantalix.fd.common.db.FlowDao",
				"com.lantalix.fd.common.db.MacDeviceDao", "com.lantalix.fd.utils.ApHelper",
				"com.lantalix.fd.logic.ApplicationPool", "com.billing.main.Billing" }) {
			// Each listed class must declare a static field named instance, or Class.forName or
			// getDeclaredField throws and the test fails. Nulling it keeps the previous test's
			// object from being reached through that field.
			Field field = Class.forName(name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		com.billing.main.Billing.setTestPaid(false);
		stub.ShadowHotspotWifiManager.reset();
		StubServers.reset();
	}

	@After
	public void stopThreads() throws Exception {
		Field connect = ConnectDevice.class.getDeclaredField("instance");
		connect.setAccessible(true);
		// The field is read directly rather than through getInstance, so the singleton is stopped
		// only if the test created it, and none is created here.
		if (connect.get(null) != null) {
			((ConnectDevice) connect.get(null)).destroyScan();
		}
		Field flow = FlowControl.class.getDeclaredField("instance");
		flow.setAccessible(true);
		if (flow.get(null) != null) {
			((FlowControl) flow.get(null)).stopControl();
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most 15 seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round drains the main looper before checking, so results posted from background
		// threads get processed. The deadline is checked after the condition, so a condition met
		// in the last round still passes.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(50);
		}
	}
}
