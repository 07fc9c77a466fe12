/*
 * Data for one chart entry: two X strings, an int value and an X color.
 */
package com.elranex.minioa.interfaces;

public interface Interface_H_ChartView {
    public String getX1();
    public String getX2();
    public int getValue();
    public int getXColor();
}
