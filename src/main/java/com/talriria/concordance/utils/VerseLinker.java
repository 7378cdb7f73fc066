package com.talriria.concordance.utils;

/**
 * This converts verse references written as [[Name123]]
 * into a link so they can be linkified.
 *
 */
public class VerseLinker {

    public static String linkifyVerseRefs(String text) {
        return text.replaceAll("\\[\\[([A-Za-z]+)([0-9]+)\\]\\]", " <a href='activity-runs://aah?letter=$1&number=$2'>$1$2</a>");
    }

    /**
     * Removes matching refs entirely, with no space added, so surrounding words can join together.
     */
    public static String stripVerseRefs(String text) {
        return text.replaceAll("\\[\\[([A-Za-z]+)([0-9]+)\\]\\]", "");
    }
}
