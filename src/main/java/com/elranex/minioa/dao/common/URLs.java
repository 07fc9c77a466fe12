/*
 * Holds one constant: the plain-HTTP host address of the service.
 */
package com.elranex.minioa.dao.common;

public class URLs {
    public final static String HOST = "http://m.service.example";
}
