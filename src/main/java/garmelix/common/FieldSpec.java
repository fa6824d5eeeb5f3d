package garmelix.common;

/**
 * One field of a request form: type 1 a range (rangeFrom to rangeTo), 2 a multiple choice
 * (options, selected), 3 a text (defaultText). id goes into the request before the field's value.
 */
public final class FieldSpec {
    public byte type;
    public short id;
    public String label;
    public int rangeFrom;
    public int rangeTo;
    public String[] options;
    public boolean[] selected;
    public String defaultText = "";
}
