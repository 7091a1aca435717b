/*
 * Parses a package-filter XML into three static fields that the getters expose. Each package or
 * prefix_package element whose used attribute is "true" adds its text to the matching list, and an
 * allservice element whose text is "true" sets the flag. Results accumulate across calls, because
 * the lists are never cleared and the flag is never set back to false.
 */
package com.teltario.taskwidget;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DomParseXml {
	static ArrayList<String> packageFilter = new ArrayList<String>();
	static ArrayList<String> prefixPackageFilter = new ArrayList<String>();
	static boolean allService = false;
	
	public static void readPackageFilters(InputStream inStream) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Turns off external entity loading; parsers that don't support a feature throw
			// ParserConfigurationException, which is ignored so parsing still goes ahead.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(inStream);
		doc.getDocumentElement();
		NodeList packageNode = doc.getElementsByTagName("package");
		for (int i = 0; i < packageNode.getLength(); i++) {
			Element element = (Element) packageNode.item(i);
			// getAttribute returns an empty string when the attribute is absent, so such elements
			// are skipped.
			if (element.getAttribute("used").equals("true")){
				packageFilter.add(element.getTextContent());			
			}
		}		
		NodeList packageNode2 = doc.getElementsByTagName("prefix_package");
		for (int i = 0; i < packageNode2.getLength(); i++) {
			Element element = (Element) packageNode2.item(i);
			if (element.getAttribute("used").equals("true")){
				prefixPackageFilter.add(element.getTextContent());			
			}
		}	
		// Only the first allservice element is read, and the document must contain one, because
		// item(0) returns null otherwise.
		Element allServiceElement = (Element) doc.getElementsByTagName("allservice").item(0);
		if(allServiceElement.getTextContent().equals("true"))
			allService = true;
		
	}

	/**
	 * Returns the static list itself, so callers see later additions.
	 */
	public static ArrayList<String> getPackageFilter(){
		return packageFilter;
	}
	public static ArrayList<String> getPrefixPackageFilter(){
		return prefixPackageFilter;
	}
	public static boolean getAllServiceFilter(){
		return allService;
	}
}
