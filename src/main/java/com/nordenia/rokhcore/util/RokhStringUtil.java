/*
 * String helpers: a null-or-empty check used by RokhWebActivity, random UUID strings, and Triple
 * DES CBC encryption with PKCS5 padding that returns lowercase hex. encrypt depends on carpaKey
 * supplying 24 bytes and carpaIv 8 bytes, the key and IV sizes DESede in CBC mode expects.
 */
package com.nordenia.rokhcore.util;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RokhStringUtil {
	
	public static boolean isNullOrEmpty(String str)
	{
		return str ==null||str.length()==0;
	}

	/**
	 * generate rokh guid.
	 * @return
	 */
	public static String generateGUID()
	{
		return UUID.randomUUID().toString();
	}
	
	/**
	 * carpa encrypt .
	 * @param orig
	 * @return
	 */
	public static String encrypt(String orig) throws Exception {  
        
        byte[] keybyte = carpaKey(); 
        byte[] keyiv = carpaIv();
        
        SecretKeySpec key = new SecretKeySpec(keybyte, "DESede");  
        IvParameterSpec iv = new IvParameterSpec(keyiv);  
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");  
        cipher.init(Cipher.ENCRYPT_MODE,key,iv);  
        // PKCS5 pads to 8-byte blocks, so a 5-byte UTF-8 input encrypts to 8 bytes, i.e. 16 hex
        // characters.
        byte[] encoded = cipher.doFinal(orig.getBytes("utf-8"));  

        return bytesToHexString(encoded);
    }
	
	public static String bytesToHexString(byte[] src){   

		StringBuilder stringBuilder = new StringBuilder("");

		// A null or empty array gives null, not an empty string.
		if (src == null || src.length <= 0){   

			return null; 
		}

		for (int i = 0; i < src.length; i++){   
		
			// Masking with 0xFF maps the signed byte to 0..255, so byte -1 becomes "ff" and 10
			// becomes "a", padded below to "0a".
			String hv = Integer.toHexString(src[i] & 0xFF);

			if (hv.length() < 2){   
			
				stringBuilder.append(0); 
			
			}

			stringBuilder.append(hv);  
		}  

		return stringBuilder.toString();
	} 

	private static byte[] carpaKey()
	{
		//placeholder key, 24 bytes
		byte[] keybyte = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        return keybyte;
	}
	
	private static byte[] carpaIv()
	{
		//placeholder iv, 8 bytes
		byte[] bytes = {0,0,0,0,0,0,0,0};
		return bytes;
	}
	
}
