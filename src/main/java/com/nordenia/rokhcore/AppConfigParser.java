/*
 * Implements a SAX handler that fills an AppConfig while the rokh XML is parsed. startElement
 * clears a text buffer, characters appends to it, and endElement stores the trimmed text when the
 * element name matches the host, js-version or update constant. Any other element is ignored, and
 * the caller reads the result through getParsedData after parsing.
 */
package com.nordenia.rokhcore;

import static com.nordenia.rokhcore.util.RokhFinalUtil.HOST;
import static com.nordenia.rokhcore.util.RokhFinalUtil.JS_VERSION;
import static com.nordenia.rokhcore.util.RokhFinalUtil.UPDATEURL;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析raw目录下的Rokh配置文件, 例如:
 * <pre>
 * &lt;rokh&gt;
 *     &lt;host&gt;https://m.example&lt;/host&gt;
 *     &lt;jsversion&gt;1.0&lt;/jsversion&gt;
 *     &lt;update&gt;https://m.updates.example/setup/deploy-android-u.xml&lt;/update&gt;
 * &lt;/rokh&gt;
 * </pre>
 * host为V5站点根路径, jsversion为assets/jscache.zip中js包的版本, update为应用更新地址.
 * 别名和Rokh版本由AppConfig从资源中读取.
 */
public class AppConfigParser extends DefaultHandler {

	private AppConfig config;

	private StringBuilder text = new StringBuilder();

	public AppConfigParser(Context context) {
		config = new AppConfig(context);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Clearing here drops whitespace between tags, so each element's value starts empty.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may deliver one element's text in several chunks, so they are appended rather than
		// assigned.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// A parser that is not namespace-aware leaves localName empty, so the qualified name is
		// used instead.
		String name = localName == null || localName.length() == 0 ? qName : localName;
		String value = text.toString().trim();
		if (HOST.equals(name)) {
			config.appUrl = value;
		} else if (JS_VERSION.equals(name)) {
			config.jsVersion = value;
		} else if (UPDATEURL.equals(name)) {
			config.setAppUpdateUrl(value);
		}
		// Clearing after each element means an enclosing element such as rokh sees only the text
		// that follows its last child.
		text.setLength(0);
	}

	/**
	 * 解析结果, 文件中缺少的项保持为null
	 * @return
	 */
	public AppConfig getParsedData() {
		return config;
	}
}
