/*
 * Turns Chinese text into toneless pinyin with pinyin4j, builds uppercase initial letters, and
 * answers substring match queries. Characters with codes above 128 are looked up, and for
 * characters with several readings only the first reading is used.
 */
package com.elranex.minioa.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class Pinyin {
	/**
	 * 汉字转换位汉语拼音，英文字符不变
	 * @param chines 汉字
	 * @return 拼音
	 */
	public static String HanyuToPinyin(String chines){
		// Null or empty input gives an empty string.
		String pinyinName="";
		if(chines==null)
			return "";
		if(chines.isEmpty())
			return "";
		char[] nameChar=chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat=new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			if(nameChar[i]>128){
				try{
					pinyinName+=PinyinHelper.toHanyuPinyinStringArray(nameChar[i],defaultFormat)[0];						
				}catch(Exception e){
					// A character with no reading, including one whose lookup fails, is kept as it
					// is.
					pinyinName+=nameChar[i];
				}
			}else{
				pinyinName+=nameChar[i];
			}
		}
		return pinyinName;
	}
	
	public static String getShenmu(String chines){
		HanyuPinyinOutputFormat defaultFormat=new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		char[] nameChar=chines.toCharArray();
		String shenmu="";
		for (int i = 0; i < nameChar.length; i++) {
			if(nameChar[i]>128){			
				try{
					// Adds only the first letter of the first reading; a character with no reading
					// is dropped here, unlike in HanyuToPinyin.
					shenmu+=PinyinHelper.toHanyuPinyinStringArray(nameChar[i],defaultFormat)[0].toCharArray()[0];						
				}catch(Exception e){}					
			}else{
				shenmu+=nameChar[i];
			}
		}	
		return shenmu;
	}
	
	public static boolean hasShenmu(String chines,String shenmu){
		// Only the query is uppercased; ASCII characters from the text keep their original case.
		return getShenmu(chines).indexOf(shenmu.toUpperCase())>-1;
	}
	
	public static boolean hasPingying(String chines,String pinyin){	
		if(chines==null)
			return false;
		if(chines.isEmpty())
			return false;
		// A plain case-insensitive substring test on the text itself; no pinyin conversion happens
		// here.
		return chines.toUpperCase().indexOf(pinyin.toUpperCase())>-1;
	}
}
