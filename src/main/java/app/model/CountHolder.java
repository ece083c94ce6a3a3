package app.model;

/**
 * Events of the WeChat QR-code login: the QR code was scanned, getting the ticket failed, and an
 * authorization error with its code.
 */
public class CountHolder  {

    public static class ScannedEvent
    {
        public ScannedEvent()
        {

        }
    }

    public static class CountValue
    {
        public CountValue(int value)
        {
            this.value = value;
        }

        /**
         * The constructor always overwrites this initial 0.
         */
        public int value = 0;
    }

    public static class TicketFailEvent
    {
        public TicketFailEvent()
        {

        }
    }
}
