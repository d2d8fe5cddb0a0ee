package unnamed;

public final class Progress {
    public int height;
    public int width;
    public int posX;
    public int posY;
    public Object tag;
    public int percent = -1;
    public int count;
    public String title;
    public String hint;
    public boolean enabled = false;

    public Progress(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final boolean hasValidPercent() {
        if (this.percent <= 100 && this.percent >= 0) {
            return true;
        }
        return false;
    }

    public final void setPosition(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public final void setLabels(String title, String hint) {
        this.title = title;
        this.hint = hint;
    }
}
