package app.model;

/**
 * Groups two empty stubs and a mutable int holder.
 */
public class CountHolder  {

    public static class CountHolderStubB
    {
        public CountHolderStubB()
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

    public static class CountHolderStubA
    {
        public CountHolderStubA()
        {

        }
    }
}
