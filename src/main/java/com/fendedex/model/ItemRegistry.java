package com.fendedex.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Item entries, keyed by code.
 */
final class ItemRegistry {

    Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    Map<String, ItemEntry> entries = new HashMap<String, ItemEntry>(); //The item entries by code.

    /**
     * Gets an entry.
     *
     * @param code The item code.
     * @return the entry according to code. Return {@code null} if not found.
     */
    public final ItemEntry getEntry(String code) {
        return this.entries.get(code);
    }

    /**
     * Selects the codes of all entries of the specified type.
     *
     * @param type The type by which to select item entries.
     * @return the code list according to type.
     */
    final List<String> findValues(String type) {
        List<String> ret = new ArrayList<String>();

        // Every entry must have a non-null type; a null argument matches nothing. The result is
        // empty when no entry matches, and it follows HashMap order.
        for (ItemEntry o : this.entries.values()) {
            if (o.type.equals(type)) ret.add(o.code);
        }

        return ret;
    }
}
