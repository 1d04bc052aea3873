package meltavik;

/** One installed license in the license list: its slot on the device and its description. */
public class ListLicense {

    private int number;
    private String description;

    public ListLicense(int slot, String description) {
        this.number = slot;
        this.description = description;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return description;
    }
}
