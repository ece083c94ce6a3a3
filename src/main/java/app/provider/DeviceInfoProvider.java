package app.provider;

/**
 * What the analytics SDK (AppSdk) asks of the app; the app's App class implements it.
 */
public interface DeviceInfoProvider {
    boolean isDebug();

    /**
     * A device id the app already holds, or null.
     */
    String getId();

    /**
     * The Umeng device id, sent as "umid".
     */
    String getUmid();

    boolean isPriceReportEnabled();

    /**
     * Seconds between two timed price reports.
     */
    int getReportInterval();
}
