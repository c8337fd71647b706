package com.landario.champ.Library;

/**
 * Plain holder for one e-book row, every field kept as a string. The docpath is never null: ""
 * means the book has no PDF, and the row then hides its link.
 */
public class ViewlistEbook {
    private String title = "";
    private String author = "";
    private String pages = "";
    private String docpath = "";

    public ViewlistEbook() {
    }

    public String getTitle() {
        return title;
    }

    /**
     * A null becomes "" here and in every setter, so getters never return null and toString never
     * prints "null".
     */
    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author == null ? "" : author;
    }

    public String getPages() {
        return pages;
    }

    public void setPages(String pages) {
        this.pages = pages == null ? "" : pages;
    }

    /**
     * The PDF's path below the payserurl base, or "" when there is none.
     */
    public String getDocpath() {
        return docpath;
    }

    public void setDocpath(String docpath) {
        this.docpath = docpath == null ? "" : docpath;
    }

    /**
     * Title and author: the text the adapter's search filter matches against.
     */
    @Override
    public String toString() {
        // For example, title "Optics" and author "Anon" give "Optics Anon"; with both empty the
        // filter text is a single space.
        return title + " " + author;
    }
}
