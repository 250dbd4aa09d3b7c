package st61850.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.HeadlessException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

import device61850.Device61850StandIn;
import st61850.gui.Utils61850;
import st61850.protocol.Arguments;
import st61850.protocol.Subcodes61850;
import st61850.protocol.data.PrpConfig;
import st61850.protocol.data.STConfigIEC61850;

/** Connect, reload, disconnect, reboot, TU, PRP and the device password, as the explorer runs them. */
class ConnectionJobsTest extends StandInTest {

	private static Arguments readSerial() {
		// Several tests send this request only to show the connection still gets an answer.
		return new Arguments(2, Subcodes61850.SUBCODE_READ_SERIAL, 0);
	}

	@Test
	void connectReloadAndDisconnect() throws Exception {
		device.setMaxReply(200); // every list comes in several replies
		// The reply holds two strings read in turn from one buffer: the serial first, then the
		// device type.
		ByteBuffer d = ask(readSerial()).getData();
		assertEquals("61850-000123", Utils61850.decodeString(d));
		assertEquals("ST450-61850", Utils61850.decodeString(d));

		for (int load = 0; load < 2; load++) { // connect, then reload-base-tree
			DefaultMutableTreeNode root = explorerTree();
			DefaultMutableTreeNode mip = (DefaultMutableTreeNode) root.getChildAt(0);
			assertEquals("LD0", mip.toString());
			DefaultMutableTreeNode lln0 = Utils61850.getLLN0Node(root);
			assertNotNull(lln0);
			List<String> children = new ArrayList<>();
			for (int i = 0; i < lln0.getChildCount(); i++)
				children.add(lln0.getChildAt(i).toString());
			// LLN0 children come in this order: data objects, data sets, reports, the log, the
			// GOOSE control, then the subscription.
			assertEquals(List.of("Mod", "Beh", "Health", "NamPlt", "DS1", "DS2", "urcb01", "brcb01", "log01", "gcb01", "gsub1"), children);
			assertEquals("EXT", root.getChildAt(1).toString());
			assertEquals(5, goSubs().get(0).getAttributesSize()); // AppId, EthernetNum, DatSet and two records
		}

		tcp.disconnect();
		assertFalse(tcp.isReady()); // the explorer disables every device action now
		// The same connector object connects again after disconnect.
		tcp.connect("127.0.0.1", device.getPort());
		assertNotNull(tcp.dialog(readSerial()));
	}

	@Test
	void rebootReconnectsAndTheDeviceAnswers() throws Exception {
		// The rebooter is run directly on this thread, and a result of 0 is expected.
		assertEquals(0, tcp.new TcpRebooter().doInBackground());
		assertTrue(tcp.isReady());
		assertNotNull(tcp.dialog(readSerial()));
	}

	@Test
	void tuSwitchesTheBreaker() throws Exception {
		// TuDialog: channel 0 on with constant mode (1 | (2 + 1) << 2), then off (0)
		ask(new Arguments(7, Subcodes61850.SUBCODE_TU, 0, 0, 1 | 3 << 2));
		// 1 | 3 << 2 is 1 | 12 = 13, since the shift binds first.
		assertEquals("on", node(configTree(), "LD0/XCBR1.Pos.stVal").getValue());
		ask(new Arguments(7, Subcodes61850.SUBCODE_TU, 0, 0, 0));
		assertEquals("off", node(configTree(), "LD0/XCBR1.Pos.stVal").getValue());
	}

	@Test
	void prpReadAndWrite() throws Exception {
		PrpConfig prp = new PrpConfig(ask(new Arguments(2, Subcodes61850.SUBCODE_GET_PRP, 1)).getData());
		assertEquals(1, prp.getTuNum());
		assertEquals(500, prp.getPulseDuration(0));
		prp.setSelTimeout(12000);
		prp.setPulseDuration(700, 0);
		prp.setPassword("secret");
		// With the config attached, the first argument grows by prp.getLength().
		ask(new Arguments(2 + prp.getLength(), Subcodes61850.SUBCODE_SET_PRP, 1, prp));

		PrpConfig back = new PrpConfig(ask(new Arguments(2, Subcodes61850.SUBCODE_GET_PRP, 1)).getData());
		assertEquals(12000, back.getSelTimeout());
		assertEquals(700, back.getPulseDuration(0));
		assertEquals("secret", back.getPassword());
		// Matching toString output checks that every field survived the round trip, not only the
		// three changed ones.
		assertEquals(prp.toString(), back.toString());
	}

	@Test
	void devicePasswordRightAndWrong() throws Exception {
		Device61850StandIn locked = new Device61850StandIn("1234");
		locked.start(0);
		IEC61850Tcp con = new IEC61850Tcp();
		try {
			con.connect("127.0.0.1", locked.getPort());
			STConfigIEC61850.setDevicePassword(1234); // typed into IEC61850PasswordDialog
			assertNotNull(con.dialog(readSerial()));

			STConfigIEC61850.setDevicePassword(4321);
			// the device answers INVALID_PASSWORD: the explorer shows an error box (no window here)
			assertThrows(HeadlessException.class, () -> con.dialog(readSerial()));
			// and forgets the password, so the next request opens the prompt again
			assertEquals(-1, STConfigIEC61850.getDevicePassword());
		} finally {
			con.disconnect();
			locked.stop();
		}
	}
}
