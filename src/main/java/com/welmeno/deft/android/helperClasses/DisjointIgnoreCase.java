package com.welmeno.deft.android.helperClasses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Word matching of spoken commands against keyword lists, without regard to case.
 */
public class DisjointIgnoreCase {

    /**
     * True when no word of the first collection equals, ignoring case, a word of the second.
     */
    public static boolean disjointIgnoreCase(Collection<String> words, Collection<String> keywords) {
        if (words == null || keywords == null) {
            return true;
        }
        return java.util.Collections.disjoint(lowercased(words), lowercased(keywords));
    }

    /**
     * The words in the same order, each lowercased; null words are left out.
     */
    public static List<String> lowercased(Collection<String> words) {
        List<String> lower = new ArrayList<>();
        if (words != null) {
            for (String word : words) {
                if (word != null) {
                    lower.add(word.toLowerCase());
                }
            }
        }
        return lower;
    }
}
