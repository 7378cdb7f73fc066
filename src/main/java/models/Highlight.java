/*
 * Plain data holder for one highlight row. The full constructor fills every field except passage,
 * and only book, chapter, verse and the highlighted flag can be changed afterwards.
 */
package models;

/**
 * One row of the highlights table: a verse of a book's chapter and whether it is highlighted (1)
 * or not (0).
 */
public class Highlight {

    private int id;
    private String book;
    private int chapter;
    private int verse;
    private String passage;
    private int highlighted;

    public Highlight() {
    }

    /**
     * The id can only be given here, as it has no setter; the empty constructor leaves it 0.
     */
    public Highlight(int id, String book, int chapter, int verse, int highlighted) {
        this.id = id;
        this.book = book;
        this.chapter = chapter;
        this.verse = verse;
        this.highlighted = highlighted;
    }

    public int getId() {
        return id;
    }

    public String getBook() {
        return book;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public int getVerse() {
        return verse;
    }

    public void setVerse(int verse) {
        this.verse = verse;
    }

    public String getPassage() {
        return passage;
    }

    public int getHighlighted() {
        return highlighted;
    }

    public void setHighlighted(int highlighted) {
        this.highlighted = highlighted;
    }
}
