/*
 * No setters, so both values are fixed at construction; SelectBookAdapter shows the title and
 * reports the ISBN on selection.
 */
package com.rentalio.services.kitaboo.response;

/** A book offered for selection: its ISBN and title. */
public class Booklist {
    private String ISBN;
    private String title;

    public Booklist(String ISBN, String title) {
        this.ISBN = ISBN;
        this.title = title;
    }

    public String getISBN() {
        return ISBN;
    }

    public String getTitle() {
        return title;
    }
}
