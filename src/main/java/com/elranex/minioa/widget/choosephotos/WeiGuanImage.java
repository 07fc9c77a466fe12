/*
 * Holds one gallery image: its file name, caption text, code, checked flag and loaded bitmap, plus
 * builders for the URLs of a small and a large version.
 */
package com.elranex.minioa.widget.choosephotos;

import android.graphics.Bitmap;

public class WeiGuanImage {
    private boolean checked = false;
    private Bitmap image = null;
    private String words = "";
    private String src = "";
    private String code = "";

    private final String smallUrl = "http://cdn.example/366/100/";
    private final String bigUrl = "http://cdn.example/366/440/";

    private int pos = -1;

    public WeiGuanImage(String src,String words,String code,int pos){
        this.src = src;
        this.code = code;
        this.words = words;
        checked = false;
    }

    public void setBitmap(Bitmap bp) {image = bp;}
    public Bitmap getBitmap() {return image;}
    public void setChecked(boolean bool) {checked = bool;}
    public boolean getChecked() {return checked;}
    public void setWords(String mWord) {words = mWord;}
    public String getWords() {return words;}
    /**
     * Inserts _b before every dot in src, e.g. a.jpg becomes a_b.jpg, and appends the result to
     * the small prefix; getBUrl does the same with the large prefix.
     */
    public String getMUrl(){return smallUrl + src.replace(".", "_b.");}
    public String getBUrl(){return bigUrl + src.replace(".", "_b.");}
    public String getCode(){return code;}
    public void setPosition(int p) {pos = p;}
    public int getPosition() {return pos;}
}
