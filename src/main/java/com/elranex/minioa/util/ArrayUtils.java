/*
 * Looks up the element before or after a given value in an array, optionally wrapping around at
 * the ends. The generic getLast and getNext do the work. The overloads without a default pass
 * null, and the long and int overloads box the array through ObjectUtils and unbox the result.
 * Matching stops at the first element ObjectUtils.isEquals accepts, so with duplicates the
 * neighbour of the first occurrence is returned.
 */
package com.elranex.minioa.util;

/**
 * <p>
 * 描述：数组工具类
 * </p>
 */
public class ArrayUtils
{

    private ArrayUtils()
    {
      // Throwing keeps the class non-instantiable even through reflection.
      throw new AssertionError();
    }

    /**
     * <p>
     * 判断数组是否为空
     * </p>
     * @param array
     * @return
     */
    public static <V> boolean isEmpty(V[] array)
    {
        return array == null || array.length == 0;
    }

    /**
     * 获取数组中指定值的上一个值，如果该值是第一个值则返回最后一个值或者指定默认值
     * @param <V>    数组类型
     * @param array 数组
     * @param value 指定值
     * @param objDefault 指定的默认值
     * @param isCycleUse 是否能循环使用
     * @return
     */
    public static <V> V getLast(V[] array, V value, V objDefault, boolean isCycleUse)
    {
        // A null or empty array and a value that is not found both return objDefault. So a null
        // from the overloads without a default can mean either of these, or an unwrapped edge.
        if (isEmpty(array))
        {
            return objDefault;
        }
        int currIndex = -1;
        for (int i = 0; i < array.length; i++)
        {
            if (ObjectUtils.isEquals(value, array[i]))
            {
                currIndex = i;
                break;
            }
        }
        if (currIndex == -1)
        {// 没找到相应的值
            return objDefault;
        }
        else if (currIndex == 0)
        {
            // Example: for {A, B, C}, value A gives C when wrapping and objDefault otherwise, and
            // value C gives B.
            return isCycleUse ? array[array.length - 1] : objDefault;
        }
        else
        {
            return array[currIndex - 1];
        }
    }

    /**
     * 获取数组中指定值的下一个值，如果该值是最后一个值则返回第一个值或者指定默认值
     * @param <V>    数组类型
     * @param array 数组
     * @param value 指定值
     * @param objDefault 指定的默认值
     * @param isCycleUse 是否能循环使用
     * @return
     */
    public static <V> V getNext(V[] array, V value, V objDefault, boolean isCycleUse)
    {
        if (isEmpty(array))
        {
            return objDefault;
        }
        int currIndex = -1;
        for (int i = 0; i < array.length; i++)
        {
            if (ObjectUtils.isEquals(value, array[i]))
            {
                currIndex = i;
                break;
            }
        }
        if (currIndex == -1)
        {// 没找到相应的值
            return objDefault;
        }
        else if (currIndex == array.length - 1)
        {
            // Example: for {A, B, C}, value C gives A when wrapping and objDefault otherwise, and
            // value A gives B.
            return isCycleUse ? array[0] : objDefault;
        }
        else
        {
            return array[currIndex + 1];
        }
    }

    /**
     * 获取数组中指定值的上一个值，如果该值是第一个值则返回null并根据isCycleUse的值看是否返回最后一个值
     * @param <V>    数组类型
     * @param array 数组
     * @param value 指定值
     * @param isCycleUse 是否能循环使用
     * @return
     */
    public static <V> V getLast(V[] array, V value, boolean isCycleUse)
    {
        // Without a default, reaching the first element without wrapping returns null.
        return getLast(array, value, null, isCycleUse);
    }

    /**
     * 获取数组中指定值的下一个值，如果该值是最后一个值则返回null并根据isCycleUse的值看是否返回第一个值
     * @param <V>    数组类型
     * @param array 数组
     * @param value 指定值
     * @param isCycleUse 是否能循环使用
     * @return
     */
    public static <V> V getNext(V[] array, V value, boolean isCycleUse)
    {
        return getNext(array, value, null, isCycleUse);
    }

    /**
     * 获取数组中指定值的上一个值，如果该值是第一个值则根据isCycleUse返回最后一个值或指定默认值
     * @param array
     * @param value
     * @param objDefault
     * @param isCycleUse
     * @return
     */
    public static long getLast(long[] array, long value, long objDefault, boolean isCycleUse)
    {
        // Unlike the generic form, an empty array throws here instead of returning the default,
        // and a null array fails at array.length. The default is boxed from a primitive and is
        // never null, so the unboxing below always has a value. Example: {10, 20, 30}, value 10,
        // default -1, no wrap gives -1.
        if (array.length == 0)
        {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        Long[] longArray = ObjectUtils.transformLongArray(array);
        Long longReturn = getLast(longArray, Long.valueOf(value), Long.valueOf(objDefault), isCycleUse);
        return longReturn.longValue();
    }

    /**
     * 获取数组中指定值的下一个值，如果该值是最后一个值则根据isCycleUse返回第一个值或指定默认值
     * @param array
     * @param value
     * @param objDefault
     * @param isCycleUse
     * @return
     */
    public static long getNext(long[] array, long value, long objDefault, boolean isCycleUse)
    {
        // Same rules as the long getLast, looking forward. Example: {10, 20, 30}, value 30, with
        // wrapping gives 10.
        if (array.length == 0)
        {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        Long[] longArray = ObjectUtils.transformLongArray(array);
        Long longReturn = getNext(longArray, Long.valueOf(value), Long.valueOf(objDefault), isCycleUse);
        return longReturn.longValue();
    }

    /**
     * 获取数组中指定值的上一个值，如果该值是第一个值则根据isCycleUse返回最后一个值或指定默认值
     * @param array
     * @param value
     * @param objDefault
     * @param isCycleUse
     * @return
     */
    public static int getLast(int[] array, int value, int objDefault, boolean isCycleUse)
    {
        // Same rules as the long version: an empty array throws and a missing value returns the
        // default. Example: {1, 2, 3} with value 5 returns the default.
        if (array.length == 0)
        {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        Integer[] intArray = ObjectUtils.transformIntArray(array);
        Integer intReturn = getLast(intArray, Integer.valueOf(value), Integer.valueOf(objDefault), isCycleUse);
        return intReturn.intValue();
    }

    /**
     * 获取数组中指定值的下一个值，如果该值是最后一个值则根据isCycleUse返回第一个值或指定默认值
     * @param array
     * @param value
     * @param objDefault
     * @param isCycleUse
     * @return
     */
    public static int getNext(int[] array, int value, int objDefault, boolean isCycleUse)
    {
        // Example: {1, 2, 3} with value 2 gives 3 either way, because wrapping matters only at the
        // last element.
        if (array.length == 0)
        {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        Integer[] intArray = ObjectUtils.transformIntArray(array);
        Integer intReturn = getNext(intArray, Integer.valueOf(value), Integer.valueOf(objDefault), isCycleUse);
        return intReturn.intValue();
    }
}
