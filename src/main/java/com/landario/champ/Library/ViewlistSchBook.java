/*
 * Holds one library book record as nine string fields, each reached through its own getter and
 * setter. The constructor assigns each field to itself, so a new instance has every field null
 * until the setters fill it.
 */
package com.landario.champ.Library;

public class ViewlistSchBook {
    private String bkid;
    private String title;
    private String titlesub;
    private String author;
    private String accno;
    private String edition;
    private String pubyr;
    private String pages;
    private String bkstatus;
    public ViewlistSchBook (int scaletype)
    {
        this.bkid = bkid;
        this.title = title;
        this.titlesub = titlesub;
        this.author = author;
        this.accno = accno;
        this.edition = edition;
        this.pubyr = pubyr;
        this.pages = pages;
        this.bkstatus = bkstatus;
    }

    public String getBkid() {
        return bkid;
    }

    public void setBkid(String bkid) {
        this.bkid = bkid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitlesub() {
        return titlesub;
    }

    public void setTitlesub(String titlesub) {
        this.titlesub = titlesub;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
    public String getAccno() {
        return accno;
    }

    public void setAccno(String accno) {
        this.accno = accno;
    }
    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }
    public String getPubyr() {
        return pubyr;
    }

    public void setPubyr(String pubyr) {
        this.pubyr = pubyr;
    }
    public String getPages() {
        return pages;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }
    public String getBkstatus() {
        return bkstatus;
    }

    public void setBkstatus(String bkstatus) {
        this.bkstatus = bkstatus;
    }

    /**
     * Title and author: the text the adapter's search filter matches against.
     */
    @Override
    public String toString() {
        // Plain string concatenation, so a null part is printed as "null": title "Physics" with no
        // author set gives "Physics null".
        return title + " " + author;
    }
}
