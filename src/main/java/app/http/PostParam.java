package app.http;

/**
 * One form field of a POST.
 */
public interface PostParam {
    String getName();

    String getValue();
}
