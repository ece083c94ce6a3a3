package app.cache3;

/** The cache file name for a URL. */
public interface FileNameGenerator {
    String generate(String url);
}
