package app.model;

/**
 * Container for fourteen empty static stub classes. None has fields or behaviour, and each has
 * only a no-argument constructor, so creating any of them carries no state.
 */
public class ModelHolder {

    public static class ModelStubB
    {
        public ModelStubB()
        {

        }
    }

    public static class ModelStubM
    {
        public ModelStubM()
        {

        }
    }

    public static class ModelStubL
    {
        public ModelStubL()
        {

        }
    }

    public static class ModelStubN
    {
        public ModelStubN()
        {

        }
    }

    public static class ModelStubA
    {
        public ModelStubA()
        {

        }
    }

    public static class ModelStubK
    {
        public ModelStubK()
        {

        }
    }

    public static class ModelStubG
    {
        public ModelStubG()
        {

        }
    }

    public static class ModelStubE
    {
        public ModelStubE()
        {

        }
    }

    public static class ModelStubF
    {
        public ModelStubF()
        {

        }
    }

    public static class ModelStubC
    {
        public ModelStubC()
        {

        }
    }

    public static class ModelStubJ
    {
        public ModelStubJ()
        {

        }
    }

    public static class ModelStubH
    {
        public ModelStubH()
        {

        }
    }

    public static class ModelStubI
    {
        public ModelStubI()
        {

        }
    }

    public static class ModelStubD
    {
        public ModelStubD()
        {

        }
    }
}
