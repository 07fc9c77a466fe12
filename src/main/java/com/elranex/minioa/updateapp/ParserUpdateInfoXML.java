/*
 * Parses an update-description XML string into a list of UpdateAppInfoData records, one for each
 * Item element, by running a SAX parse with the private handler below. readXML builds a
 * namespace-aware parser with external entities turned off and feeds it the string's bytes. It
 * returns the list the handler filled, or null if anything fails during setup or parsing.
 */
package com.elranex.minioa.updateapp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 用于获取服务器版本信息(XML)
 *
 */
public class ParserUpdateInfoXML {

	/**
	 * Collects records as the parser streams events. startDocument creates the list, and each Item
	 * start tag appends a new record to it, so the list is non-null only once parsing has begun.
	 */
	private static class XMLContentHandler extends DefaultHandler {
		private List<UpdateAppInfoData> infoList = null;
		private UpdateAppInfoData currentInfo;

		public List<UpdateAppInfoData> getInfoDatas() {
			return infoList;
		}

		public void startDocument() throws SAXException {
			super.startDocument();
			infoList = new ArrayList<UpdateAppInfoData>();
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			// Only the local name is compared, so Item elements match in any namespace and at any
			// depth, and every other element is ignored. An absent attribute comes back as null
			// and is stored as null.
			if (localName.equals("Item")) {

				currentInfo = new UpdateAppInfoData();
				currentInfo.setName(attributes.getValue("Name"));
				currentInfo.setKind(attributes.getValue("Kind"));
				currentInfo.setVersion(attributes.getValue("Version"));
				currentInfo.setDescription(attributes.getValue("Description"));
				currentInfo.setUrl(attributes.getValue("Url"));
				infoList.add(currentInfo);

			}
		}

	}

	public static List<UpdateAppInfoData> readXML(String strXML) {

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// startElement reads localName, which a parser fills only with namespaces on
			factory.setNamespaceAware(true);
			// 不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			XMLContentHandler myXMLContentHandler = new XMLContentHandler();
			// The bytes come from the platform default charset, and the parser then decodes them
			// according to the XML's declared encoding, or UTF-8 if none is declared.
			InputStream stream = new ByteArrayInputStream(strXML.getBytes());
			parser.parse(stream, myXMLContentHandler);
			return myXMLContentHandler.getInfoDatas();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Null means no usable update data. An empty list means the XML parsed but had no Item
			// elements.
			return null;
		}
	}
}
