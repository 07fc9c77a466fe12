/*
 * Serializable holder of one image record's id, source path, time, ori value and year, month and
 * day.
 */
package com.elranex.minioa.widget.choosephotos;

import java.io.Serializable;

public class ImgTO implements Serializable {
    private static final long serialVersionUID = -3947613725516472419L;
    public long imageId;
    public String src;
    public long time;
    public int ori;
    public int year;
    public int month;
    public int day;
}
