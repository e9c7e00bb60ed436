/*
* This class refers to an impression record, and is essentially a
* key-value pair consisting of an ID, to identify the advert, and
* a count field, which is the number of times the advert has been
* shown.
*/
public final class Impression {
    /**
     * count can fall to zero or below, and serializeImpressions skips such entries.
     */
    public int id;
    public int count;

    public Impression(int id, int count) {
        this.id = id;
        this.count = count;
    }
}
