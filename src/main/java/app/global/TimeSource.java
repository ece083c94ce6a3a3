/*
 * Supplies a current time value and a Handler to callers.
 */
package app.global;

import android.os.Handler;

public interface TimeSource {

    long getTime();

    Handler getHandler();
}
