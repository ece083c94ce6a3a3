package app.http;

/**
 * A form field given by name and value.
 */
public class NameValuePair2 implements PostParam {
    public final String name;
    public final String value;

    public NameValuePair2(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
