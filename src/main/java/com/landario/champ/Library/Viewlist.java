/*
 * Holds the text fields of one book-loan row, with a plain getter and setter for each field and no
 * checks, so any field stays null until it is set.
 */
package com.landario.champ.Library;

public class Viewlist {

    private String titleId;
    private String isdt_Id;
    private String duedt_Id;
    /**
     * Shown by RecycleViewAdapter only when the return status equals "returned", ignoring case.
     */
    private String retdt_Id;
    /**
     * RecycleViewAdapter compares this with "returned", ignoring case, to choose between showing
     * retdt_Id and duecount_Id.
     */
    private String bkretstaus_Id;
    /**
     * Shown only for rows whose status is not "returned".
     */
    private String duecount_Id;
    private String edition_Id;
    private String accno_Id;

    public String getAccno_Id() {
        return accno_Id;
    }

    public void setAccno_Id(String accno_Id) {
        this.accno_Id = accno_Id;
    }

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public String getIsdt_Id() {
        return isdt_Id;
    }

    public void setIsdt_Id(String isdt_Id) {
        this.isdt_Id = isdt_Id;
    }

    public String getDuedt_Id() {
        return duedt_Id;
    }

    public void setDuedt_Id(String duedt_Id) {
        this.duedt_Id = duedt_Id;
    }

    public String getRetdt_Id() {
        return retdt_Id;
    }

    public void setRetdt_Id(String retdt_Id) {
        this.retdt_Id = retdt_Id;
    }

    public String getBkretstaus_Id() {
        return bkretstaus_Id;
    }

    public void setBkretstaus_Id(String bkretstaus_Id) {
        this.bkretstaus_Id = bkretstaus_Id;
    }

    public String getDuecount_Id() {
        return duecount_Id;
    }

    public void setDuecount_Id(String duecount_Id) {
        this.duecount_Id = duecount_Id;
    }

    public String getEdition_Id() {
        return edition_Id;
    }

    public void setEdition_Id(String edition_Id) {
        this.edition_Id = edition_Id;
    }
}
