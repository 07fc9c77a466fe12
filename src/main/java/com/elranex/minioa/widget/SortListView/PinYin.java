/*
 * Turns a string into a lowercase key by joining its HanziToPinyin tokens. A token of type 2 gives
 * its target text, any other its source text, and no tokens give an empty string.
 */
package com.elranex.minioa.widget.SortListView;

import java.util.ArrayList;

public class PinYin {
    public static String getPinYin(String input) {
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(input);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                if (2 == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }

        return sb.toString().toLowerCase();
    }
}
