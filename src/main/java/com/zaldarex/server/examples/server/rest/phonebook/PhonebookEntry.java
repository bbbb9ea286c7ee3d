/*
 * One phonebook record with public fields; both constructors leave id null until
 * Phonebook.addEntry assigns the next counter value.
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
    
    public PhonebookEntry(final String title, final String firstname, final String lastname, final String phonenumber) {
        this.title = title;
        this.firstName = firstname;
        this.lastName = lastname;
        this.phoneNumber = phonenumber;
    }

}
