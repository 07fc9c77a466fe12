/*
 * Reads one value from /assets/app.properties on the classpath, loading the file again on every
 * call.
 */
package com.elranex.minioa.util;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
	public static String getValue(String key){
		String value="";		
		try
		{
			Properties props = new Properties();
			InputStream in = PropertiesUtil.class.getResourceAsStream("/assets/app.properties");           
			props.load(in);
			value=props.getProperty(key);//根据key读取value		
		}
		catch (Exception e)
		{
		}
		// Gives "" if loading fails and null if the key is absent.
		return value;
	}
}
