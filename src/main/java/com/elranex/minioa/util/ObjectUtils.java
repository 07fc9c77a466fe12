package com.elranex.minioa.util;

public class ObjectUtils {

	private ObjectUtils(){
		throw new AssertionError();//对象禁止构建
	}
	/**
	 * 比较两个对象是否相等。<br>
	 * 相同的条件有两个，满足其一即可：<br>
	 * <ol>
	 * <li>obj1 == null ? obj2 == null : obj1.equals(obj2)</li>
	 * <li>obj1 == obj2</li>
	 * </ol>
	 * 
	 * @param obj1
	 * 
	 * @param obj2
	 * 
	 * @return <ul>
	 *         <li>true: obj1 == null ? obj2 == null : obj1.equals(obj2)</li>
	 *         <li>false: obj1 != obj2</li>
	 *         </ul>
	 */
	public static boolean isEquals(Object obj1, Object obj2) {
		// Identity is checked first, so two nulls or the same instance return true without calling
		// equals.
		return obj1 == obj2 ? true : obj1 == null ? obj2 == null
				: obj1.equals(obj2);
	}

	/**
	 * 如果为null，返回为空字符串
	 * 
	 * @param obj
	 * @return
	 */
	public static String nullStrToEmpty(Object obj) {
		// Strings are returned as is; any other non-null object goes through toString().
		return obj == null ? "" : (obj instanceof String ? (String) obj : obj
				.toString());
	}

	/**
	 * 将long数组装换为Long数组
	 * 
	 * @param array
	 * @return
	 */
	public static Long []transformLongArray(long []array) {
		Long [] values = new Long[array.length];
		for(int i = 0 ; i < array.length ; i ++) {
			values[i] = array[i];
		}
		return values;
	}

    /**
     * A null element throws NullPointerException when it is unboxed. A null array throws for both
     * overloads.
     */
    public static long []transformLongArray(Long []array){
        long [] values = new long[array.length];
        for(int i = 0 ; i < array.length ; i++) {
            values[i] =  array[i];
        }
        return values ;
    }
	
	/**
	 * 将int数组装换为Integer
	 * 
	 * @param is
	 * @return
	 */
	public static Integer[] transformIntArray(int []is) {
		Integer [] values = new Integer[is.length];
		for(int i = 0 ; i < is.length ; i ++) {
			values[i] = is[i];
		}
		return values;
	}

    /**
     * 将Integer数组装换为int数组
     *
     * @param integers
     * @return
     */
    public static int[] transformIntArray(Integer []integers) {
        int [] values = new int[integers.length];
        for(int i = 0 ; i < integers.length ; i ++) {
            values[i] = integers[i];
        }
        return values;
    }

	/**
	 * A MOdel比较B Mode l
	 * @param a
	 * @param b
	 * @return a为null而b不为null返回-1，b为null而a不为null返回1，都为null返回0，否则返回compareTo的结果
	 */
	public static <V> int compare(V a, V b) {
		int ret = 0;
		if(a==null) {
			if(!(b==null)) {
				ret = -1;
			}
		} else {
			if(b==null) {
				ret = 1;
			} else {
				// a must implement Comparable, or a ClassCastException is thrown. A null sorts
				// before any non-null value.
				ret = ((Comparable)a).compareTo(b);
			}
		}
		return ret;
	}
}
