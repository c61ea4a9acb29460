package unnamed;

/** One file to load in a batch (BatchCallable, BatchLoader). */
public final class ItemData {
    public final String fileName;

    public ItemData(String fileName) {
        this.fileName = fileName;
    }
}
