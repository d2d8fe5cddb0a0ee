/*
 * Holds one progress item's data: id, kind, two keys, a tag, title and hint labels, a percent and
 * display settings, set by the constructor and two setters.
 */
package unnamed;

public final class Progress {
    public int kind;
    public int itemId;
    public int firstKey;
    public int secondKey;
    public Object tag;
    /**
     * Starts at -1, outside the 0 to 100 range that hasValidPercent accepts.
     */
    public int percent = -1;
    public int dismissDelay;
    public String title;
    public String hint;
    public boolean textBox = false;

    public Progress(int itemId, int kind) {
        this.itemId = itemId;
        this.kind = kind;
    }

    public final boolean hasValidPercent() {
        if (this.percent <= 100 && this.percent >= 0) {
            return true;
        }
        return false;
    }

    public final void setKeys(int firstKey, int secondKey) {
        this.firstKey = firstKey;
        this.secondKey = secondKey;
    }

    public final void setLabels(String title, String hint) {
        this.title = title;
        this.hint = hint;
    }
}
