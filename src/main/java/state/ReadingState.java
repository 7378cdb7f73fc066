/*
 * Mutable holder for the commentary reader's position and display settings, each field starting
 * from a default. Every getter returns its field as stored and every setter replaces it without
 * checks. Any value is therefore kept as given, including null or a chapter string that is not a
 * number, and only code that reads the value can reject it.
 */
package state;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the commentary reader stands and how it shows the text. A new state stands at Genesis 1;
 * the chapter is a plain number, as the passage query takes it.
 */
public class ReadingState {

    private String book = "Genesis";
    /**
     * Stored as text, e.g. "1", while the maximum chapter count is kept as an int.
     */
    private String chapter = "1";
    private String translation = "kjv";
    private int maxChapters = 50;
    private int textSize = 18;
    private int typeface = 0;
    private boolean nightMode = false;
    private int position = 0;
    private String fontFilename = "TrebuchetMS";
    private int fontStyle = 4;
    private String fontName = "TrebuchetMS";
    private List<String> bookNames = new ArrayList<>();

    public String getBook() {
        return book;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public int getMaxChapters() {
        return maxChapters;
    }

    public void setMaxChapters(int maxChapters) {
        this.maxChapters = maxChapters;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTypeface() {
        return typeface;
    }

    public void setTypeface(int typeface) {
        this.typeface = typeface;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getFontFilename() {
        return fontFilename;
    }

    public void setFontFilename(String fontFilename) {
        this.fontFilename = fontFilename;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    /**
     * Returns the list itself, so a caller that changes it changes this state.
     */
    public List<String> getBookNames() {
        return bookNames;
    }

    /**
     * Keeps the reference it is given, not a copy, so later changes to the caller's list show
     * here; null is stored as well.
     */
    public void setBookNames(List<String> bookNames) {
        this.bookNames = bookNames;
    }

    /**
     * Nothing is derived from the other values, so there is nothing to bring up to date.
     */
    public void refresh() {
    }
}
