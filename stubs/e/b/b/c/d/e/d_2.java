// Stand-in for Google Play Billing's service interface: the calls the client makes; BillingStore answers them.
package e.b.b.c.d.e;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Every answer is a Bundle with RESPONSE_CODE and DEBUG_MESSAGE.
 */
public interface d_2 {
    /** Acknowledges the purchase with the given token. */
    Bundle N2(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) throws RemoteException;

    /** Asks for a buy intent for one product; BUY_INTENT holds it when the answer is OK. */
    Bundle p2(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /** Asks for a buy intent carrying extra parameters. */
    Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) throws RemoteException;

    /** Consumes the purchase with the given token. */
    Bundle consumePurchase(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) throws RemoteException;

    /** The details of the products named in ITEM_ID_LIST, as JSON texts in DETAILS_LIST. */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus, Bundle extraParams) throws RemoteException;

    /** The owned purchases of a type, as JSON texts in INAPP_PURCHASE_DATA_LIST. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) throws RemoteException;
}
