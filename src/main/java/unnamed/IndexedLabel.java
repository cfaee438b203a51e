/*
 * A position and a label with no setters; the no-argument constructor gives 0 and an empty string.
 */
package unnamed;

public class IndexedLabel {
    private int position = 0;
    private String label = "";

    public IndexedLabel() {}

    public IndexedLabel(int position, String label) {
        this.position = position;
        this.label = label;
    }

    public int getPosition() {
        return position;
    }

    public String getLabel() {
        return label;
    }

}
