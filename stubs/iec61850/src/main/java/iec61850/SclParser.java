// Stands in for iec61850.SclParser of the company's OpenIEC61850 fork: the static parse(String)
// returning the models of an SCL file. The models come from upstream
// (ServerSap.getSapsFromSclFile); the GOOSE control blocks, which upstream skips, are read here
// from the same file and handed out by Fork.getGoose(model).
package iec61850;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.openmuc.openiec61850.SclParseException;
import org.openmuc.openiec61850.ServerModel;
import org.openmuc.openiec61850.ServerSap;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SclParser {

	/**
	 * One model per AccessPoint with a Server of the first IED, in file order, as upstream reads
	 * them.
	 */
	public static List<ServerModel> parse(String fileName) throws SclParseException {
		List<ServerModel> models = new ArrayList<>();
		for (ServerSap sap : ServerSap.getSapsFromSclFile(fileName)) {
			models.add(sap.getModelCopy());
		}
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
		} catch (Exception e) {
			throw new SclParseException(e);
		}
		Element ied = (Element) doc.getElementsByTagName("IED").item(0);
		String iedName = ied.getAttribute("name");
		int m = 0;
		for (Element ap : children(ied, "AccessPoint")) {
			List<Element> servers = children(ap, "Server");
			if (servers.isEmpty()) {
				continue;
			}
			ServerModel model = models.get(m++);
			List<Goose> gooses = new ArrayList<>();
			for (Element ld : children(servers.get(0), "LDevice")) {
				// the logical device is named as upstream names it
				String ldRef = ld.getAttribute("ldName").isEmpty() ? iedName + ld.getAttribute("inst") : ld.getAttribute("ldName");
				for (Element ln0 : children(ld, "LN0")) {
					for (Element gc : children(ln0, "GSEControl")) {
						gooses.add(new Goose(model.findModelNode(ldRef + "/" + ln0.getAttribute("prefix") + ln0.getAttribute("lnClass")
								+ ln0.getAttribute("inst"), null), gc, findGse(doc, iedName, ap.getAttribute("name"), ld.getAttribute("inst"), gc.getAttribute("name"))));
					}
				}
			}
			Fork.GOOSES.put(model, gooses);
		}
		return models;
	}

	/**
	 * The GSE of Communication/SubNetwork/ConnectedAP(iedName, apName) for the block, or null.
	 */
	private static Gse findGse(Document doc, String iedName, String apName, String ldInst, String cbName) {
		NodeList aps = doc.getElementsByTagName("ConnectedAP");
		for (int i = 0; i < aps.getLength(); i++) {
			Element cap = (Element) aps.item(i);
			if (cap.getAttribute("iedName").equals(iedName) && cap.getAttribute("apName").equals(apName)) {
				for (Element gse : children(cap, "GSE")) {
					if (gse.getAttribute("ldInst").equals(ldInst) && gse.getAttribute("cbName").equals(cbName)) {
						return new Gse(gse);
					}
				}
			}
		}
		return null;
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (tag.equals(n.getNodeName())) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
