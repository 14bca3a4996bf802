// Stand-in for the OneStore in-app purchase service interface (API v5), under the one-letter names
// the SDK calls: b = is billing supported, a(..., Bundle) = product details, a(6 args) = purchase
// intent, a(int, String) = login intent; a_3 is its binder stub and a_3.a turns a binder into it.
// The service itself is the OneStore app's: com.onestore.extern.iap.InAppPurchaseService.
package c.d.a.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface a_2 extends IInterface {
    int b(int apiVersion, String packageName) throws RemoteException;

    Bundle a(int apiVersion, String packageName, String productType, Bundle productsBundle) throws RemoteException;

    Bundle a(int apiVersion, String packageName, String productId, String productName, String productType,
             String developerPayload) throws RemoteException;

    Bundle a(int apiVersion, String packageName) throws RemoteException;

    Bundle consumePurchase(int apiVersion, String packageName, String purchaseId) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String productType, String continuationKey)
            throws RemoteException;

    abstract class a_3 extends Binder implements a_2 {
        private static final String DESCRIPTOR = "c.d.a.a.a_2";

        public a_3() {
            attachInterface(this, DESCRIPTOR);
        }

        public static a_2 a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (a_2) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
