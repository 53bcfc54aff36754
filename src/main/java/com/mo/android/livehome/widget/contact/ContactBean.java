/*
 * Plain holder of one contact widget row, with getters and setters. getDisplayName picks the label
 * the list shows.
 */
package com.mo.android.livehome.widget.contact;

/**
 * One row of the contact widget's table: row id, the system contact's id, flags, name and number.
 */
public class ContactBean {

    private int id;

    /**
     * The system contact's id, kept as a string, apart from the row's own int id.
     */
    private String contactId;

    private int flags;

    private String name;

    private String number;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * The label of a list row: the name, or the number when there is no name.
     */
    public String getDisplayName() {
        // When name is empty by StringUtils.isEmpty, the number is returned instead, and that may
        // itself be null.
        return StringUtils.isEmpty(name) ? number : name;
    }
}
