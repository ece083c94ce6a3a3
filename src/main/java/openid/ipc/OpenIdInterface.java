/*
 * Obtains a string identifier from a service over Android Binder. asInterface returns the
 * in-process implementation when the binder offers one under the descriptor, otherwise a proxy
 * whose fetchOpenId sends three strings by transaction code 1 and reads one string back.
 */
package openid.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface OpenIdInterface extends IInterface {

    abstract class OpenIdStub extends Binder implements OpenIdInterface {
        public static OpenIdInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // Non-null only when the binder is a local object registered under this descriptor,
            // letting calls skip parceling.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.heytap.openid.IOpenID");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof OpenIdInterface)) ?
                    new OpenIdProxy(iBinder) : (OpenIdInterface) queryLocalInterface;
        }

        public static class OpenIdProxy implements OpenIdInterface {
            public IBinder remote;

            public OpenIdProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            public String fetchOpenId(String str, String str2, String str3) {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    try {
                        // The service checks this token against its descriptor before reading the
                        // arguments.
                        parcel.writeInterfaceToken("com.heytap.openid.IOpenID");
                        parcel.writeString(str);
                        parcel.writeString(str2);
                        parcel.writeString(str3);
                        this.remote.transact(1, parcel, parcel2, 0);
                        // Rethrows any exception the service wrote into the reply before the
                        // result is read.
                        parcel2.readException();
                        return parcel2.readString();
                    } finally {
                        // Runs even when transact or readException throws, so both parcels return
                        // to the pool.
                        parcel2.recycle();
                        parcel.recycle();
                    }
                } catch (Throwable th) {
                    // Lets checked exceptions such as RemoteException propagate unchanged without
                    // a throws clause.
                    throw sneakyThrow(th);
                }
            }

            // Rethrows any throwable, checked or not, without declaring it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }

    }
}
