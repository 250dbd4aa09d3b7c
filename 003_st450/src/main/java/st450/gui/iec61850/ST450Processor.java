/*
 * Sends IEC 61850 requests to an ST450 module and reboots it, using the module's receive address
 * and port as the processor's endpoint. dialog builds a CMD_READ_61850 GET packet from the module
 * and the arguments, sends it, and decodes the reply as an ST450 packet whose data is the IEC
 * 61850 configuration.
 */
package st450.gui.iec61850;

import java.awt.Window;
import java.io.IOException;

import st.utils.protocol.STCommandErrorException;
import st.utils.protocol.STHeaderFormatException;
import st.utils.protocol.STNotRespondedException;
import st.utils.protocol.STPacketFormatException;

import st450.module.ST450Module;
import st450.protocol.ST450OpCodes;
import st450.protocol.ST450Packet;
import st450.protocol.ST450Protocol;

import st61850.protocol.Arguments;
import st61850.protocol.Processor61850;
import st61850.protocol.data.STConfigIEC61850;

/**
 * IEC 61850 requests to one ST450 over UDP, at the module's typed address and port.
 */
public class ST450Processor extends Processor61850 {

	public ST450Processor(ST450Module module) {
		// The endpoint is fixed here from the module's receive address and port at construction.
		super(module, module.getIpAddressRecv(), module.getPort());
	}

	@Override
	public ST450Module getDevice() {
		// The cast holds because the constructor only ever passes an ST450Module to the
		// superclass.
		return (ST450Module) super.getDevice();
	}

	/**
	 * Sends CMD_READ_61850 with the arguments and returns the decoded reply.
	 */
	@Override
	public STConfigIEC61850 dialog(boolean read, boolean write, Arguments arg) throws STNotRespondedException,
			IOException, STCommandErrorException, STHeaderFormatException, STPacketFormatException {
		ST450Module device = getDevice();
		// The request goes out on interface 1 through the one-argument dialog overload, and the
		// reply is decoded against the same receive address the processor talks to.
		ST450Packet packet = new ST450Packet(dialog(ST450Protocol.createGetPacket61850(ST450OpCodes.CMD_READ_61850, device, 1, arg)),
				device.getIpAddressRecv(), device);
		// The cast assumes a CMD_READ_61850 reply carries an STConfigIEC61850 payload.
		return (STConfigIEC61850) packet.getData();
	}

	@Override
	public int reboot(Window wnd) {
		// The reboot is signed with the module's write password.
		return new ST450Rebooter().reboot(this, getDevice().getWritePassword());
	}
}
