// Stand-in for the peldeVan ad SDK: LTV (lifetime value) conversion reporting. It records what
// it is sent instead of contacting a server.
package jp.peldeVan.android;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Sends LTV conversions and keeps a record of them. */
public class LtvManager {
    private final AdManager adManager;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<String> sent = new ArrayList<>();

    public LtvManager(AdManager adManager) {
        if (adManager == null) {
            throw new IllegalArgumentException("adManager is null");
        }
        this.adManager = adManager;
    }

    public AdManager getAdManager() {
        return adManager;
    }

    /** Sends a conversion without a price; recorded as "id". */
    public synchronized void sendLtvConversion(int conversionId) {
        params.put("conversionId", String.valueOf(conversionId));
        params.remove("itemPrice");
        sent.add(String.valueOf(conversionId));
    }

    /** Sends a conversion with a price; recorded as "id:price" (just "id" if price is empty). */
    public synchronized void sendLtvConversion(int conversionId, String itemPrice) {
        if (itemPrice == null || itemPrice.isEmpty()) {
            sendLtvConversion(conversionId);
            return;
        }
        params.put("conversionId", String.valueOf(conversionId));
        params.put("itemPrice", itemPrice);
        sent.add(conversionId + ":" + itemPrice);
    }

    /** Clears the parameters set by the last send. */
    public synchronized void clearParam() {
        params.clear();
    }

    /** A copy of the current parameters. */
    public synchronized Map<String, String> getParams() {
        return new LinkedHashMap<>(params);
    }

    /** A copy of the conversions sent so far, oldest first. */
    public synchronized List<String> getSentConversions() {
        return new ArrayList<>(sent);
    }
}
