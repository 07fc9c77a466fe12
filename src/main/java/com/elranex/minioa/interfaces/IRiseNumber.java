/*
 * Controls for a rising number display: set the target as an int or float, a duration and an end
 * listener, and start().
 */
package com.elranex.minioa.interfaces;

import com.elranex.minioa.widget.Custom.RiseNumberTextView;

public interface IRiseNumber {

    public void start();

    public void withNumber(float number);

    public void withNumber(int number);

    public void setDuration(long base);

    public void setOnEndListener(RiseNumberTextView.EndListener callback);
}
