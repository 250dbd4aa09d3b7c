/*
 * Builds a list of controller models from "model" elements while a SAX parse runs. Each element's
 * "shildic" attribute becomes a key in a sorted map. The constructor flag decides whether entries
 * are ST450 or ST500 models. The map's values are appended to the caller's vector only at
 * endDocument, so the vector stays unchanged until the whole document has been read.
 */
package st450.xml;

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

	/**
	 * Список моделей
	 */
	private Vector<STModel> models;
	/**
	 * Временный список моделей
	 */
	private SortedMap<String, STModel> mmodels;

	/**
	 * Тип контроллера 
	 */
	private boolean st450 = false;

	/**
	 * Конструктор
	 */
	public ModelsHandler(Vector<STModel> models, boolean isSt450) {
		st450 = isSt450;
		
		this.models = models;
		this.mmodels = new TreeMap<String, STModel>();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {

		if (localName.compareToIgnoreCase("model") == 0) {
			final String foo = getString(atts, "shildic", null);
			// A "model" element without a "shildic" attribute adds nothing.
			if (foo != null) {
				final STModel m = this.mmodels.get(foo);
				// The first declaration of a name wins; later ones are only reported on standard
				// output.
				if (m != null) {
					System.out.println("duplicate declaration of model: \"" + foo + "\"");
				} else {
					this.mmodels.put(foo,
							st450 ? new ST450Model(foo, false) : new ST500Model(foo, false));
				}
			}
		}

	}

	/**
	 * The values come out in TreeMap key order, so the models are appended sorted by name; entries
	 * already in the vector are kept.
	 */
	public void endDocument() throws SAXException {
		// Передаем собранные модели во внешний список
		models.addAll(this.mmodels.values());
	}

}
