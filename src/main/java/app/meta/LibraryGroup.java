package app.meta;

import b.b1_2;

/**
 * Empty type; everything it conveys sits in the annotation below.
 */
@b1_2(b1_2.a_2.LIBRARY_GROUP_PREFIX)
public interface LibraryGroup {
}
