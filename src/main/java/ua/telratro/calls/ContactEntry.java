package ua.telratro.calls;

/**
 * One row of a widget's contact list, as the views factories build it from the stored contacts.
 */
public class ContactEntry {

    private String name;
    private String number;
    private byte[] photo;
    private int numGroup;

    public ContactEntry(String name, String number, byte[] photo, int numGroup) {
        this.name = name;
        this.number = number;
        this.photo = photo;
        this.numGroup = numGroup;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public int getNumGroup() {
        return numGroup;
    }
}
