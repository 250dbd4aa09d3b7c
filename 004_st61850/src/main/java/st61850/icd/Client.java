package st61850.icd;

import org.openmuc.openiec61850.ClientAssociation;
import org.openmuc.openiec61850.ClientSap;
import org.openmuc.openiec61850.ServerModel;
import org.openmuc.openiec61850.ServiceError;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Connects to a server on a fixed port and returns its model, or null on any failure; failures are
 * printed, never thrown.
 */
public class Client {

	/** The server port: 102, the ISO transport port of MMS; tests point it at their own server. */
	static int mmsPort = 102;

	public static ServerModel retriveModel(String ip) {
		// get an instance of the ACSI client
		ClientSap clientSap = new ClientSap();
		InetAddress address = null;
		int remotePort;
		ClientAssociation association;
		try {
			address = InetAddress.getByName(ip);
			remotePort = mmsPort;
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
			return null;
		}
		// connect to the server
		try {
			association = clientSap.associate(address, remotePort, null, null);
		} catch (IOException e) {
			System.out.println("Error connecting to server " + address + ":" + remotePort + ": " + e);
			return null;
		}

		// the actual client program
		try {
			ServerModel serverModel = association.retrieveModel();
			// Reads all current values into the model before it is returned, so callers see
			// values, not only structure.
			association.getAllDataValues();
			association.close();
			return serverModel;

		} catch (ServiceError e) {
			System.out.println("Service Error requesting model." + e);
			// The association is closed on every path once the model request is done.
			association.close();

		} catch (IOException e) {
			System.out.println("Fatal IOException requesting model." + e);
			association.close();
		}
		return null;
	}
}
