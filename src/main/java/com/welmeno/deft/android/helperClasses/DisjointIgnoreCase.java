/*
 * Lowercases both collections, skipping null entries, then reports whether they share no word. A
 * false result means at least one word matches a keyword regardless of case.
 */
package com.welmeno.deft.android.helperClasses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Word matching of spoken commands against keyword lists, without regard to case.
 */
public class DisjointIgnoreCase {

    public static boolean disjointIgnoreCase(Collection<String> words, Collection<String> keywords) {
        return java.util.Collections.disjoint(lowercased(words), lowercased(keywords));
    }

    /**
     * Uses toLowerCase, so the result follows the default locale's case rules.
     */
    public static List<String> lowercased(Collection<String> words) {
        List<String> lower = new ArrayList<>();
        for (String word : words) {
            if (word != null) {
                lower.add(word.toLowerCase());
            }
        }
        return lower;
    }
}
