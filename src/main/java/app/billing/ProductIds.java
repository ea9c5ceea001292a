/*
 * Holds the four in-app product identifiers and returns them only for the "inapp" billing type.
 */
package app.billing;

import java.util.Arrays;
import java.util.List;

public final class ProductIds
{

  public static final String[] productIds;

  public static final String[] emptyIds =
      new String[]
      {

      };

  static
  {
    productIds =
        new String[]
        {
        		"remove_ad_v2",
        		"unlocking_packs_v2",
        		"donate_low_v2",
        		"donate_big_v2"
        };

  }

  public static List<String> getSkus(String billingType)
  {
    // Any other type gives an empty list; a null billingType throws.
    return Arrays.asList(billingType.equals("inapp") ? productIds : emptyIds);
  }
}
