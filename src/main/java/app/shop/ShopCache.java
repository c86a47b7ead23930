/*
 * Keeps a static lastIndex that starts at -1, before any index is recorded.
 */
package app.shop;

import java.util.HashMap;

public final class ShopCache {
    public static int lastIndex = -1;

    public static void initCache() {
        new HashMap<>();
    }
}
