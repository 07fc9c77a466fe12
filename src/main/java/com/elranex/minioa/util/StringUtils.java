/*
 * Stand-alone string helpers: blank checks, truncation by characters or by GBK bytes, lenient
 * number parsing with defaults, joining and splitting, MD5 hex, a 64-symbol encoding used by
 * encryptMid, text-input dialogs, number formatting, and video address resolution. The methods
 * share no state, and only a few call each other, such as toInt(Object) using toInt(String, int)
 * and the split helpers using IsNullOrEmpty.
 */
package com.elranex.minioa.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 字符操作工具包
 */
public class StringUtils {
	public static final String SPECIALSTR = "━";
	/**
	 * 判断是否为空
	 * @param input
	 * @return true:input为null,"",空格,\t\r\n为true false:内容不为空
	 */
	public static boolean isEmpty(String input) {
		if (input == null || "".equals(input) )
			return true;

		// Only space, tab, CR and LF count as blank, so "  \t" gives true but a string holding
		// other whitespace gives false.
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 转义单引号对象串中的值。先转义反斜杠再转义单引号，为单引号加的反斜杠不会再被加倍。
	 * 例：a'b 变为 a\'b，a\b 变为 a\\b；null 变为文字 "null"
	 */
	public static String escapeParmValue(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}

	/***
	 * 取左边指定字符串
	 *
	 * @param s
	 * @param len
	 * @return
	 */
	public static String Left(String s, int len) {
		if (s == null)
			return "";
		// Over-long input is cut to len characters and trimmed, then "..." is added, so the result
		// can exceed len. For example, Left("hello world", 6) gives "hello...". Input of exactly
		// len characters is returned unchanged.
		return s.length() > len ? s.substring(0, len).trim() + "..." : s;
	}
	
	/**
	 * <p>
	 * Description: 从左边开始截取字符串，超过长度时截断，否则直接返回原字符串
	 * 注意：没有...后缀
	 * </p>
	 */
	public static String subString(String input, final int length) {
		if (input == null)
			return "";
		int len = Math.min(input.length(), length);
		// No suffix is added. For example, subString("ab cd", 3) cuts to "ab " and trims it to
		// "ab".
		return input.length() > length ? input.substring(0, len).trim() : input;
	}

	/***
	 * 两边截取
	 *
	 * @param s
	 * @param len
	 *            取两边
	 * @return
	 */
	public static String BothSides(String s, int len) {
		if (s == null)
			return "";
		int length = s.length();
		// Keeps len/2-1 leading and len/2 trailing characters around "...". For example, a
		// 16-letter "abcdefghijklmnop" with len 10 gives "abcd...lmnop". Truncation expects len to
		// be at least 2.
		s = length > len ? s.substring(0, len / 2 - 1).trim() + "..."
				+ s.substring(length - len / 2).trim() : s;
		return s;
	}

	/**
	 * 生成重复字符串
	 *
	 * @param c
	 *            重复的字符
	 * @param num
	 *            重复的数字
	 */
	public static String Repeat(char c, int num) {
		// A num of 0 yields "", and a negative num throws NegativeArraySizeException.
		char[] arr = new char[num];
		Arrays.fill(arr, c);
		return new String(arr);
	}

	/**
	 * 按GBK字节长度截取字符串，超出时添加...后缀
	 * @param msg
	 *            需要截取的字符串
	 * @param nMax
	 *            最大字节长度
	 * @return 截取后的字符串
	 */
	public static String limitString(String msg, int nMax)
	{
		if (msg == null)
			return "";
		String subMsg = null;
		String newMsg = null;
		int len;
		boolean bulPoint = false;
		try {
			// Starts from nMax characters, since each character takes at least one GBK byte, then
			// drops one character at a time until the bytes fit. For example, "你好ab" with nMax 4
			// goes 6 bytes, 5, 4 and then stops at "你好", giving "你好...". The suffix is not counted
			// toward nMax, and any exception yields "".
			len = msg.length()>nMax?nMax:msg.length();
			if (msg.length() > nMax) {
				bulPoint = true;
			}
			subMsg = msg.substring(0, len>msg.length()?msg.length():len);

			if (subMsg.getBytes("GBK").length > nMax) {
				while (subMsg.getBytes("GBK").length > nMax) {
					len-=1;
					subMsg = msg.substring(0,
							len>msg.length()?msg.length():len);
					bulPoint = true;
				}
			}
			newMsg = subMsg;
			if (bulPoint) {
				newMsg += "...";

			}

		} catch (Exception e) {
		    e.printStackTrace();
			newMsg = "";
		}
		return newMsg;
	}

	/**
	 * 邮箱验证的正则表达式
	 */
	private static final Pattern emailer = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

	/***
	 * 邮箱验证
	 *
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email) {
		if (email == null || email.trim().length() == 0)
			return false;
		return emailer.matcher(email).matches();
	}

	/***
	 * 从string转为int的方法
	 *
	 * @param str
	 * @param defValue
	 * @return
	 */
	public static int toInt(String str, int defValue) {
		// Any failure, including null or "12a", returns defValue.
		try {
			return Integer.parseInt(str);
		} catch (Exception e) {
		}
		return defValue;
	}

    /***
     *输入文字
     * @param context
     * @param title 标题
     * @param hint 提示
     * @param listener 输入监听
     */
    public static void inputText(final Context context, String title, String hint, String text, DialogInterface.OnClickListener listener){
        final EditText edit = new EditText(context);
        edit.setText(text);
        // The two inputText overloads give the field different ids, and a listener must look the
        // field up by the id its own overload uses.
        edit.setId(R.string.input_text_id);
        edit.setHint(hint);
        // Puts the cursor at the end of the preset text. It is skipped for null because
        // text.length() would throw.
        if(text != null) {
            edit.setSelection(text.length());
        }
        FuncUtil.setProhibitEmoji(edit);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(edit);
        builder.setPositiveButton("确定", listener);
        builder.setNegativeButton("取消",null);
        builder.show();
        //弹出软键盘
        edit.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit, 0);
            }
        },100);
    }

    /***
     *输入文字
     * @param context
     * @param title 标题
     * @param hint 提示
     * @param listener 输入监听
     */
    public static void inputText(final Context context, String title, String hint, String text, int inputType, DialogInterface.OnClickListener listener){
        final EditText edit = new EditText(context);
        edit.setText(text);
        edit.setId(R.id.edit);
        edit.setHint(hint);
        edit.setInputType(inputType);
        if(text != null) {
            edit.setSelection(text.length());
        }
        FuncUtil.setProhibitEmoji(edit);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(edit);
        builder.setPositiveButton("确定", listener);
        builder.setNegativeButton("取消",null);
        builder.show();
        //弹出软键盘
        edit.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit, 0);
            }
        },100);
    }

	/**
	 * null gives 0. Otherwise the parsing goes through toString, so a Double 3.0 becomes "3.0",
	 * which fails to parse and also gives 0.
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		return toInt(obj.toString(), 0);
	}

	/**
	 * A parse failure gives 0, which cannot be told apart from a real 0.
	 */
	public static long toLong(String obj) {
		try {
			return Long.parseLong(obj);
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Boolean.parseBoolean only accepts "true", ignoring case, and returns false for null rather
	 * than throwing.
	 */
	public static boolean toBool(String b) {
		try {
			return Boolean.parseBoolean(b);
		} catch (Exception e) {
		}
		return false;
	}

	/***
	 * 将流里面放着文件转换为字符串
	 *
	 * @param is
	 * @return
	 */
	public static String toConvertString(InputStream is) {
		// readLine strips line endings, so the lines are concatenated without separators ("a\nb"
		// becomes "ab"). The reader uses the default charset. On an IOException, the text read so
		// far is returned.
		StringBuffer res = new StringBuffer();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader read = new BufferedReader(isr);
		try {
			String line;
			line = read.readLine();
			while (line != null) {
				res.append(line);
				line = read.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				isr.close();
				isr.close();
				read.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
		return res.toString();
	}

	/**
	 * Unlike isEmpty, whitespace-only strings such as "  " count as non-empty here.
	 */
	public static boolean IsNullOrEmpty(String strToValide) {
		if (strToValide == null)
			return true;
		return strToValide.isEmpty();// 如果是空字符串，也返回true
	}


	public static String getSDPath(){
		return FileUtil.GetStorageDir();
	}

	/**
	 * 字符串MD5的加密方法
	 *
	 * @param inputString
	 * @return
	 */
	public static String stringToMD5(String inputString) {

		byte[] input = null;
		try {
			// Hashes the UTF-8 bytes of the input. Either checked exception makes the method
			// return null.
			input = MessageDigest.getInstance("MD5").digest(inputString.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		final StringBuilder sb = new StringBuilder(input.length * 2);

		for (byte b : input) {
			// Masking turns the signed byte into 0–255, and zero-padding keeps two hex digits per
			// byte. For example, 0x0a becomes "0a", so the result is always 32 lowercase
			// characters.
			final int v = b & 0xFF;
			if (v < 16)
				sb.append("0");
			sb.append(Integer.toHexString(v));
		}

		return sb.toString();
	}

	/**
	 * <p>
	 * Description: 将字符数组连接为一个字符串，以指定分隔符隔开
	 * </p>
	 * @param separator 分隔符
	 * @param strs 要转换的字符数组
	 * @return
	 */
	public static String join(String separator,String[] strs){
		// A null element is appended as "null". A single element is returned without any
		// separator.
		if(strs == null||strs.length == 0){
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for(int i = 0;i<strs.length;i++){
			if(i == strs.length -1){
				sb.append(strs[i]);
			}else{
				sb.append(strs[i]).append(separator);
			}
		}
		return new String(sb);
	}

	/**
	 * <p>
	 * Description: 将字符列表连接为一个字符串，以指定分隔符隔开
	 * </p>
	 * @param separator 分隔符
	 * @param strs 要转换的字符列表
	 * @return
	 */
	public static String join(String separator,List<String> strs){
		if(strs == null||strs.size() == 0){
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for(int i = 0;i<strs.size();i++){
			if(i == strs.size() -1){
				sb.append(strs.get(i));
			}else{
				sb.append(strs.get(i)).append(separator);
			}
		}
		return new String(sb);
	}

	/**
	 * <p>
	 * Description: 将整形列表连接为一个字符串，以指定分隔符隔开
	 * </p>
	 * @param separator 分隔符
	 * @param strs 要转换的整形列表
	 * @return
	 */
	
	public static String joinInteger(String separator,ArrayList<Integer> strs){
		// An empty list gives "".
		StringBuffer sb = new StringBuffer();
		for(int i = 0;i<strs.size();i++){
			if(i == strs.size() -1){
				sb.append( String.valueOf(strs.get(i)));
			}else{
				sb.append(String.valueOf(strs.get(i))).append(separator);
			}
		}
		return sb.toString();
	}
	
	/**
	 * <p>
	 * Description: 将用户id与随机数、当前时间拼接后加密
	 * </p>
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public static String encryptMid(int userid)throws Exception{
		Random random = new SecureRandom();  
		int number1 = 0;  
		int number2 = 0;
		int number3 = 0;
		int number4 = 0;
		// The four random numbers make each result different for the same userid. The plain text
		// has the form n1&n2&n3&userid&n4&date, with the date produced by DateUtil.formatDate.
		number1  = random.nextInt();  
		number1  = Math.abs(number1);
		number2  = random.nextInt(); 
		number2  = Math.abs(number2);
		
		number3  = random.nextInt();  
		number3  = Math.abs(number3);
		
		number4  = random.nextInt();  
		number4  = Math.abs(number4);
		String formatString = DateUtil.formatDate(new Date());
		String str = String.format("%s&%s&%s&%s&%s&%s", number1,number2,number3,userid,number4,formatString);
		return Encrypting(str,"NMLKJIHGFEDCBAOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789/+");
	}
	
	
	 /**
     * base64 加密
     * @param encrypt —— 加密字串
     * @param encryptKey —— 加密规则 NMLKJIHGFEDCBAOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789/+
     * @return
     * @throws Exception
     */
    public static String Encrypting(String encrypt, String encryptKey) throws Exception
    {
        // Base64-style encoding over a caller-supplied alphabet: every 3 input bytes become 4
        // symbols, each chosen by a 6-bit index into encryptKey. A key that is not exactly 64
        // characters returns null.
        if (encryptKey.length() != 64)
        {
            return null;
        }

        byte[] byteIn = encrypt.getBytes("UTF-8");
        int iLen = byteIn.length;

        int i = 0;
        int iPos = 0;
        int iEnd = (iLen / 3) * 3;

        byte[] lpKey = encryptKey.getBytes("ASCII");
        byte[] byteOut = new byte[(iLen / 3) * 4 + 4];

        while (i < iEnd)
        {
            int byte1 = byteIn[i++];
            int byte2 = byteIn[i++];
            int byte3 = byteIn[i++];

            // For example, "Man" is bytes 77, 97, 110, which give indices 19, 22, 5 and 46 into
            // the key.
            byteOut[iPos++] = lpKey[byte1 >> 2];
            byteOut[iPos++] = lpKey[((byte1 & 0x03) << 4) + (byte2 >> 4)];
            byteOut[iPos++] = lpKey[((byte2 & 0x0f) << 2) + (byte3 >> 6)];
            byteOut[iPos++] = lpKey[byte3 & 0x3f];
        }

        // A leftover tail of 1 byte produces 2 symbols, and a tail of 2 bytes produces 3. Missing
        // low bits are zero-filled, and no padding symbol is written.
        if (i < iLen)
        {
            int byte1 = byteIn[i++];
            byteOut[iPos++] = lpKey[byte1 >> 2];

            if ((iLen - iEnd) == 2)
            {
                int byte2 = byteIn[i++];
                byteOut[iPos++] = lpKey[((byte1 & 0x03) << 4) + (byte2 >> 4)];
                byteOut[iPos++] = lpKey[(byte2 & 0x0f) << 2];
            }
            else
            {
                byteOut[iPos++] = lpKey[(byte1 & 0x03) << 4];
            }
        }
        return new String(byteOut, "ASCII");
    } 
	/**
	 * 根据特定标记进行字符串的拆分，并将其组成列表
	 * @param sign 特定标记符
	 * @return 
	 */

	public static ArrayList<String> parseStringBySignToList(String str,String sign){
		ArrayList<String> lst = new ArrayList<String>();
		if(!StringUtils.IsNullOrEmpty(str)){
			// sign is a regular expression for String.split, so "." or "|" must be escaped.
			// Trailing empty pieces are dropped, so "a,b,," gives [a, b].
			String[] strs = str.split(sign);
			for(int i = 0;i<strs.length;i++){
				lst.add(strs[i]);
			}
		}
		return lst;
	} 
	/**
	 * 根据特定标记进行字符串的拆分，并将其组成列表
	 * @param sign 特定标记符
	 * @return 
	 */
	public static ArrayList<Integer> parseStringBySignToIntList(String str,String sign){
		ArrayList<Integer> lst = new ArrayList<Integer>();
		if(!StringUtils.IsNullOrEmpty(str)){
			String[] strs = str.split(sign);
			for(int i = 0;i<strs.length;i++){
				// Any piece that is not an integer, such as " 2" with a leading space, throws
				// NumberFormatException.
				lst.add(Integer.valueOf(strs[i]));
			}
		}
		return lst;
	}

	/**
	 * 获取字符串中包含的英文字符以及数字的个数
	 * @return
	 */
	public static int getEnglishAndDigitCount(String str){
		int count =0;
		for(int i=0;i<str.length();i++){
			char a = str.charAt(i);
			// Counts only ASCII letters and digits. Other letters, such as accented or CJK
			// characters, are not counted.
			if ((a>='0' && a<='9')||(a>='a' && a<='z')||(a>='A' && a<='Z')) {
				count += 1 ;
			}
		}
		return count;
	}

	/**
	 *
	 * <p>
	 * Description: list转数组
	 * </p>
	 * @param list
	 * @return
	 */

	public static String[] parseListToStringArray(List<String> list){
		// Returns null rather than an empty array when ListUtils.getSize reports 0.
		if(ListUtils.getSize(list) == 0){
			return null;
		}
		String[] array = new String[list.size()];
		for(int i = 0;i<list.size();i++){
			array[i] = list.get(i);
		}
		return array;
	}

	/**
	 *  将字符串列表多个字符串连接为一个字符串，使用指定的连字符
	 *
	 *
	 * @param stringList 需要连接的字符串列表
	 * @param connector 连接符
     * @return
     */

	public static String parseStringListToString(List<String> stringList,String connector){
		String parseString = "";
		// Size comes from ListUtils.getSize, and the loop runs that many times, so a size of 0
		// gives "".
		int size = ListUtils.getSize(stringList);

		for(int i=0;i<size; ++i){
			parseString +=stringList.get(i);
			if(i<size-1){
				parseString += connector;
			}
		}
		return parseString;
	}

	/**
	 * 格式化数字
	 * @param number  要转换的数字
	 * @param maximumFractionDigits 最大小数位数
	 * @return
	 */
	public static String formatNumber(double number,int maximumFractionDigits){
		// Uses the default locale, so grouping and decimal marks follow it. For example, 1234.567
		// with 2 gives "1,234.57" where commas are used for grouping.
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(maximumFractionDigits);
		return nf.format(number);
	}

    public static String getMoneyStr(double money){
    	int intMoney = (int)money;
    	// Whole values print without decimals, so 12.0 gives "12". Any other value gets one
    	// decimal, so 12.34 gives "12.3".
    	if(money == intMoney){
    		return String.valueOf(intMoney);
    	}
    	DecimalFormat df = new DecimalFormat("#0.0");//格式化到小数点后一位
    	return df.format(money);
    }

    public static String number2Str(double number){
        // Prints at most two decimals and drops trailing zeros. For example, 3.10 gives "3.1" and
        // 5.0 gives "5".
        String pattern = "0.##";
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        return decimalFormat.format(number);
    }

	/**
	 * 解析视频附件地址列表，相对路径补全为完整地址
	 * @param vedios
	 * @return
	 */
	public static ArrayList<String> getVideos(String vedios) {
		ArrayList<String> videos = new ArrayList<String>();
		if (!IsNullOrEmpty(vedios)) {
			String[] all = vedios.split(",");
			for (String vedio : all) {
				if(!IsNullOrEmpty(vedio)){
					if(vedio.startsWith("http://"))
					videos.add(vedio);
					else
					videos.add(UIHelper.getUsersInfoUtil().getTeam().wfsffilehost + vedio);
				}
			}
		}
		return videos;
	}
}
