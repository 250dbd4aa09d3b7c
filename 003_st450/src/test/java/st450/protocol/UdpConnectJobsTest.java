package st450.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import st450.module.ST450Module;
import st450.module.ST450ModuleEvent;
import st450.protocol.data.Passport;
import st450device.ST450Device;

/**
 * "Подключить" / "Отключить" and "Поиск" over UDP, as _connectUdp and _findUdp run them.
 */
class UdpConnectJobsTest extends StandInTestBase {

	private Vector<ST450Packet> lookup(String address) throws Exception {
		ST450Module m = new ST450Module(address, standIn.getUdpPort(), false, this);
		m.connect();
		return ST450Protocol.lookup(m, ST450Protocol.createGetPacket(ST450OpCodes.CMD_GET_PASSPORT, m, 1));
	}

	@Test
	void connectFindsTheControllerAndDisconnectClosesTheSocket() throws Exception {
		Vector<ST450Packet> packets = lookup(HOST);
		// Exactly one controller answers at HOST.
		assertEquals(1, packets.size());
		ST450Packet p = packets.get(0);
		assertTrue(p.isInWorkMode());
		// the address the module is rebuilt on, shown in the window and handed to the 61850 explorer
		assertEquals(HOST, p.getHostAddress());
		Passport passport = (Passport) p.getData();
		assertEquals(ST450Device.MODEL, passport.getModel());
		assertEquals(ST450Device.ETH, passport.getEthNum());

		ST450Module m = udp();
		assertTrue(m.isConnected());
		assertEquals(ST450Device.TS, m.getTsCount());
		m.disconnect();
		assertFalse(m.isConnected());
		// Disconnecting posts MODULE_DISCONNECTED as the last event this listener received.
		assertEquals(ST450ModuleEvent.MODULE_DISCONNECTED, events.get(events.size() - 1).getEventType());
	}

	@Test
	void connectWithAWrongPasswordHandsTheErrorToThePrompt() throws Exception {
		// The controller's password changes to 1234 while the connected module keeps working.
		ST450Module m = udp();
		set(m, ST450OpCodes.CMD_SET_PASSWORD, new st450.protocol.data.PasswordData(1234), 1);
		// the next connect sends the default read password: _connectUdp asks for the password on this error
		Vector<ST450Packet> packets = lookup(HOST);
		// The bad password comes back as the error of the reply packet, not as an exception.
		assertEquals(ST450Error.F_ERR_BAD_PASSWORD, packets.get(0).getError());
	}
}
