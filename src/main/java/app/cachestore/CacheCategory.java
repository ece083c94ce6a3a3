/*
 * Holds two string constants that name cache categories.
 */
package app.cachestore;

public interface CacheCategory {
    String CATEGORY_HTTP =  "HTTP_CACHE";
    String CATEGORY_SMALLPIC =  "SMALLPIC_CACHE";
}
