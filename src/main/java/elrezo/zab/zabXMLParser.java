package elrezo.zab;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads an XML file (zab.xml) or text (an order, a gateway's answer) and hands out its values.
 * A document that cannot be parsed gives empty values.
 */
public class zabXMLParser {
	public List myEmpls = new ArrayList();
	private String path = "";
	private Document dom = null;

	public zabXMLParser() {
	}

	public zabXMLParser(String path) {
		this.path = path;
	}

	public void parseXmlFile() {
		try {
			dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
		} catch (Exception e) {
			dom = null;
		}
	}

	public void parseXmlString(String xml) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dom = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			dom = null;
		}
	}

	/**
	 * The text of the first <child> inside the first <parent>; "" when there is none.
	 */
	public String getValue(String parent, String child) {
		if (dom == null) return "";
		NodeList parents = dom.getElementsByTagName(parent);
		if (parents.getLength() == 0) return "";
		NodeList nl = ((Element) parents.item(0)).getElementsByTagName(child);
		if (nl.getLength() == 0) return "";
		return nl.item(0).getTextContent().trim();
	}

	public String getValuefile(String parent, String child) {
		return getValue(parent, child);
	}

	/**
	 * Adds to myEmpls the attribute attr of each <elem> inside the first <parent>, and returns it.
	 */
	public List getAttribute(String parent, String elem, String attr) {
		if (dom == null) return myEmpls;
		NodeList parents = dom.getElementsByTagName(parent);
		if (parents.getLength() == 0) return myEmpls;
		NodeList nl = ((Element) parents.item(0)).getElementsByTagName(elem);
		for (int i = 0; i < nl.getLength(); i++)
			myEmpls.add(((Element) nl.item(i)).getAttribute(attr));
		return myEmpls;
	}

	/**
	 * Adds to myEmpls the text of <child> of each <elem>, in document order, and returns it.
	 */
	public List parseDocument(String elem, String child) {
		if (dom == null) return myEmpls;
		NodeList nl = dom.getElementsByTagName(elem);
		for (int i = 0; i < nl.getLength(); i++) {
			NodeList c = ((Element) nl.item(i)).getElementsByTagName(child);
			myEmpls.add(c.getLength() == 0 ? "" : c.item(0).getTextContent().trim());
		}
		return myEmpls;
	}
}
