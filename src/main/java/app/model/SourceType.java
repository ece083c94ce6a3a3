package app.model;

/**
 * Where an item plays from, by the list reply's restype code.
 */
public enum SourceType {
    Melnodex("melnodex"), Youku("youku"), Other("other");

    private final String code;

    SourceType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The type with this code; an unknown code is Other. */
    public static SourceType parse(String code) {
        for (SourceType type : values()) {
            if (type.code.equalsIgnoreCase(code)) {
                return type;
            }
        }
        return Other;
    }
}
