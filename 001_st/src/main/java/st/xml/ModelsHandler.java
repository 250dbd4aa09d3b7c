/*
 * SAX handler that turns each model element into an ST450Model or ST500Model. Each model is keyed
 * by its shildic attribute in a case-insensitive TreeMap, and at endDocument the map's values are
 * appended, in key order, to the vector the caller passed in.
 */
package st.xml;

import java.util.Comparator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import st.model.ST450Model;
import st.model.ST500Model;
import st.model.STModel;
import st.utils.xml.ContentHandlerAdapter;

public class ModelsHandler extends ContentHandlerAdapter {
		
		private Vector<STModel> models = null;
		private SortedMap<String, STModel> mmodels = null;
		private boolean st450 = false;
		private final int importSubstitution;
		
		public ModelsHandler(Vector<STModel> models, boolean st450, int importSubstitution) {
			this.st450 = st450;
			this.models = models;
			mmodels = new TreeMap<String, STModel>(new Mcmp());
			this.importSubstitution = importSubstitution;
		}
		
		/**
		 * Orders keys ignoring case, so codes that differ only in letter case count as the same
		 * model.
		 */
		class Mcmp implements Comparator<String> {

			@Override
			public int compare(String o1, String o2) {
				return o1.compareToIgnoreCase(o2);
			}
		}
		
		@Override
	    public void startElement(String namespaceURI, String localName, String qName,
	    		Attributes atts) throws SAXException {
			if (localName.compareToIgnoreCase("model") == 0) {
				STModel m;
				int imp = getInteger(atts, "imp", STModel.IMPORT_SUBSTITUTION_BOTH);
				// A missing imp attribute defaults to IMPORT_SUBSTITUTION_BOTH, which always passes; any
				// other value passes only if it shares a bit with importSubstitution.
				if (imp == STModel.IMPORT_SUBSTITUTION_BOTH || (importSubstitution & imp) != 0) {
					String foo;
					// Elements without a shildic attribute are skipped; for a repeated code the
					// first declaration is kept and later ones are only reported.
					if ((foo = getString(atts, "shildic", null)) != null) {
						if ( (m = mmodels.get(foo)) != null) {
							System.out.println("duplicate declaration of model: \"" + foo + "\"");
						} else {
							// ST500 models also read mc, which defaults to 16000 when absent.
							mmodels.put(foo, st450 ? new ST450Model(foo, false, imp) : new ST500Model(foo, false, getInteger(atts, "mc", 16000), imp));
						}
					}
				}
			}
		}
		
		@Override
		public void endDocument() throws SAXException {
			models.addAll(mmodels.values());
		}
		
}
