/*
 * Empty marker interface whose use is restricted to the library group prefix.
 */
package app.meta;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface LibraryGroup {
}
