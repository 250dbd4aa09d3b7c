/*
 * Runs configurator jobs over IEC-104 with a real IEC104Client: requests go out as private ASDUs,
 * and replies, connection events and decode errors all go into one queue that the tests read in
 * order. Each test connects first and waits for the established event; the client is terminated
 * afterwards.
 */
package st450.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static st450.protocol.ST450OpCodes.*;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import st.jiec104.j60870.ASdu;
import st450.iec104.IEC104Client;
import st450.iec104.IEC104ClientListener;
import st450.module.ST450Module;
import st450.protocol.data.Iec104Config;
import st450.protocol.data.Passport;
import st450.protocol.data.SetTimeData;
import st450.protocol.data.Watchdog;
import st450device.ST450Device;

/**
 * The jobs over IEC-104 ("Использовать МЭК104"): requests go out as PRIVATE_139 through
 * IEC104Client, replies come back to the listener as in ST450Config.iec104AsduReceived139.
 */
class Iec104JobsTest extends StandInTestBase implements IEC104ClientListener {

	/**
	 * Holds "established", "closed" and "terminated" strings, decoded packets, or exceptions, in
	 * the order they arrive.
	 */
	private final BlockingQueue<Object> got = new LinkedBlockingQueue<>();
	private ST450Module module;
	private IEC104Client client;

	@BeforeEach
	void connect() throws Exception {
		// The true flag makes the module build requests in its IEC format.
		module = new ST450Module(HOST, standIn.getIecPort(), true, this);
		client = new IEC104Client(HOST, standIn.getIecPort());
		client.addIEC104ClientListener(this);
		client.start();
		// Tests start only after the connection is up, so the first queued item must be this
		// event.
		assertEquals("established", next());
	}

	@AfterEach
	void disconnect() {
		// Terminating a second time after the first test's own terminate is assumed harmless.
		client.terminate();
	}

	private Object next() throws InterruptedException {
		// Returns null if nothing arrives within ten seconds, which then fails the assertion that
		// follows.
		return got.poll(10, TimeUnit.SECONDS);
	}

	private ST450Packet send(ByteBuffer request) throws Exception {
		client.sendPacket(request);
		return (ST450Packet) next();
	}

	@Test
	void connectReadsThePassportAndDisconnectEndsTheClient() throws Exception {
		assertEquals(ST450Device.DEFAULT_PASSWORD, module.getReadPassword());
		assertEquals(1, client.getBaseStationAddress());
		// The passport read fills in the module's TU count, which the next line checks.
		ST450Packet p = send(ST450Protocol.createGetPacket(CMD_GET_PASSPORT, module, 1));
		assertEquals(ST450Device.MODEL, ((Passport) p.getData()).getModel());
		assertEquals(ST450Device.TU, module.getTuCount());

		client.terminate();
		assertEquals("terminated", next());
	}

	@Test
	void readAndWriteSettings() throws Exception {
		send(ST450Protocol.createGetPacket(CMD_GET_PASSPORT, module, 1));
		Iec104Config c = (Iec104Config) send(ST450Protocol.createGetPacket(CMD_GET_104CFG, module, 2)).getData();
		c.setK(7);
		// The written block is read back with a fresh GET to prove the device stored K = 7.
		assertEquals(CMD_SET_104CFG, send(ST450Protocol.createSetPacket(CMD_SET_104CFG, c, module, 2)).getOpcode());
		c = (Iec104Config) send(ST450Protocol.createGetPacket(CMD_GET_104CFG, module, 2)).getData();
		assertEquals(7, c.getK());
	}

	@Test
	void aWrongPasswordComesBackAsTheDeviceError() throws Exception {
		module.setWritePassword(1);
		// Over IEC-104 the device's error stays in the reply packet; no exception is thrown.
		ST450Packet p = send(ST450Protocol.createSetPacket(CMD_SET_TIME, new SetTimeData(0), module, 1));
		// moduleDataChanged shows it and forgets the passwords
		assertEquals(ST450Error.F_ERR_BAD_PASSWORD, p.getError());
	}

	@Test
	void watchdogDropsTheConnectionUntilTheControllerIsBack() throws Exception {
		// Sent without waiting for a reply, because the watchdog test makes the controller drop
		// the link.
		client.sendPacket(ST450Protocol.createSetPacket(CMD_WATCHDOG_TEST, new Watchdog(3000), module, 1));
		assertEquals("closed", next());
		// the client reconnects by itself once the controller listens again
		assertEquals("established", next());
		assertTrue(client.getClientConnection() != null);
	}

	@Override
	public void iec104ConnectionEstablished(IEC104Client source) {
		got.add("established");
	}

	@Override
	public void iec104ConnectionClosed(IEC104Client source, IOException exception) {
		got.add("closed");
	}

	@Override
	public void iec104ClientTerminated(IEC104Client source) {
		got.add("terminated");
	}

	@Override
	public void iec104AsduReceived139(IEC104Client source, ASdu asdu) {
		// The first three bytes of the private information are skipped and the rest is the ST450
		// packet, read little-endian; a 20-byte payload, for example, gives a 17-byte buffer.
		byte[] ar = asdu.getPrivateInformation();
		ByteBuffer data = ByteBuffer.allocate(ar.length - 3);
		data.put(ar, 3, ar.length - 3);
		data.order(ByteOrder.LITTLE_ENDIAN);
		try {
			ST450Packet packet = new ST450Packet(data, source.getRemoteHost(), module);
			// The module gets the packet as the configurator's handler would hand it over.
			module.setPacket(packet);
			got.add(packet);
		} catch (Exception e) {
			// Decode failures are queued so the waiting test sees them instead of timing out.
			got.add(e);
		}
	}
}
