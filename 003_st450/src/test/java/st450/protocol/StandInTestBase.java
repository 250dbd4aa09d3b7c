package st450.protocol;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import st450.module.ST450Module;
import st450.module.ST450ModuleEvent;
import st450.module.ST450ModuleListener;
import st450device.ST450StandIn;

/**
 * A fresh stand-in controller on 127.0.0.1 (free UDP and IEC-104 ports) for every test, and the
 * configurator's request/reply round trip over UDP as rdialog/wdialog make it.
 */
abstract class StandInTestBase implements ST450ModuleListener {

	static final String HOST = "127.0.0.1";

	ST450StandIn standIn;
	/**
	 * This is a copy-on-write list, so callbacks from other threads can add while a test reads it.
	 */
	final List<ST450ModuleEvent> events = new CopyOnWriteArrayList<>();

	@BeforeEach
	void startStandIn() throws Exception {
		// Port 0 lets the system pick free ports; getUdpPort and getIecPort read them back.
		standIn = new ST450StandIn(0, 0);
		standIn.getDevice().setSilentMillis(1000);
		standIn.start();
	}

	@AfterEach
	void stopStandIn() {
		standIn.stop();
	}

	/** "Подключить" over UDP as far as the module goes: socket open, passport read (refresh). */
	ST450Module udp() throws Exception {
		ST450Module m = new ST450Module(HOST, standIn.getUdpPort(), false, this);
		m.connect();
		// The passport is read before any test request.
		assertNotNull(get(m, ST450OpCodes.CMD_GET_PASSPORT, 1).getData());
		return m;
	}

	static ST450Packet get(ST450Module m, ST450OpCodes op, int iface) throws Exception {
		return get(m, op, null, iface);
	}

	/** rdialog: the GET packet in the module's format, then ST450Protocol.dialog. */
	static ST450Packet get(ST450Module m, ST450OpCodes op, ByteBuffer data, int iface) throws Exception {
		// isTcp picks the plain packet or the IEC-framed one; the RS485 tests use these same
		// helpers.
		ByteBuffer b = m.isTcp() ? ST450Protocol.createGetPacket(op, m, data, iface)
				: ST450Protocol.createGetPacketIec(op, m, data, iface);
		return ST450Protocol.dialog(m, b);
	}

	/** wdialog: the SET packet with the write password, then ST450Protocol.dialog. */
	static ST450Packet set(ST450Module m, ST450OpCodes op, ST450PacketData data, int iface) throws Exception {
		ByteBuffer b = m.isTcp() ? ST450Protocol.createSetPacket(op, data, m, iface)
				: ST450Protocol.createSetPacketIec(op, data, m, iface);
		return ST450Protocol.dialog(m, b);
	}

	@Override
	public void moduleStateChanged(ST450ModuleEvent event) {
		events.add(event);
	}

	@Override
	public void moduleDataChanged(ST450ModuleEvent event) {
		events.add(event);
	}
}
