package com.transsion.game.datastore.table;

/**
 * A row of `order_cache`; id 0 lets the database assign one on insert.
 */
public class OrderCacheTable {
    public long id;
    public String encryptedPayParams;
    public String encryptedInfo;
    public String encryptedExtra;
    public String spKey;

    public OrderCacheTable(String encryptedPayParams, String encryptedInfo, String spKey) {
        this.encryptedPayParams = encryptedPayParams;
        this.encryptedInfo = encryptedInfo;
        this.spKey = spKey;
    }
}
