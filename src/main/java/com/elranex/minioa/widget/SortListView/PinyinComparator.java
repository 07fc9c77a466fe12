/*
 * Orders members by sort letter, with "@" before every other letter and "#" after them; other
 * letters compare as plain strings.
 */
package com.elranex.minioa.widget.SortListView;

import com.elranex.minioa.entity.Member;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Member> {

    @Override
    public int compare(Member o1, Member o2) {
        // When both sides hold the same key this returns 0.
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        }
        // Example: "@" against "A" gives -1, "#" against "A" gives 1, and "A" against "@" reaches
        // the second branch and gives 1.
        if (o1.getSortLetters().equals("@")
                || o2.getSortLetters().equals("#")) {
            return -1;
        } else if (o1.getSortLetters().equals("#")
                || o2.getSortLetters().equals("@")) {
            return 1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }

}
