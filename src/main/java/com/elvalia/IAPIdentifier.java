package com.elvalia;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's products: pay code (the SDK propId), price in yuan, price in fen, name and description.
 */
public class IAPIdentifier {

    private final Map<String, String[]> mItems = new HashMap<String, String[]>();

    public IAPIdentifier() {
        mItems.put("gems_small", new String[] { "P001", "6.00", "600", "60 Gems", "A pouch of 60 gems" });
        mItems.put("gems_medium", new String[] { "P002", "30.00", "3000", "330 Gems", "A chest of 330 gems" });
        mItems.put("gems_large", new String[] { "P003", "98.00", "9800", "1100 Gems", "A vault of 1100 gems" });
    }

    private String get(String itemId, int column) {
        String[] item = mItems.get(itemId);
        return item == null ? null : item[column];
    }

    public String getItemPayCode(String itemId) {
        return get(itemId, 0);
    }

    public String getItemPrice(String itemId) {
        return get(itemId, 1);
    }

    public String getItemPriceCent(String itemId) {
        return get(itemId, 2);
    }

    public String getItemName(String itemId) {
        return get(itemId, 3);
    }

    public String getItemDes(String itemId) {
        return get(itemId, 4);
    }
}
