/*
 * Mutable phonebook record with public fields, filled either by the four-argument constructor or
 * by field writes after the empty one; neither constructor sets id.
 */
package com.zaldarex.server.examples.server.rest.phonebook;

public class PhonebookEntry {
    public Integer id;
    public String title;
    public String firstName;
    public String lastName;
    public String phoneNumber;

    public PhonebookEntry() {
    }
    
    public PhonebookEntry(String title, String firstname, String lastname, String phonenumber) {
        this.title = title;
        this.firstName = firstname;
        this.lastName = lastname;
        this.phoneNumber = phonenumber;
    }
}
