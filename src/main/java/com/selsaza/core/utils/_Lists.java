package com.selsaza.core.utils;

import java.util.Collection;

/**
 * Collection helpers.
 */
public class _Lists {

    /**
     * True for null or an empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
