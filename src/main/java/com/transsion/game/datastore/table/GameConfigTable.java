/*
 * Holds one GameConfig row; the constructor sets the key pair (appKey, productId), and the product
 * fields, all strings, are filled in afterwards, as DataStoreExample does.
 */
package com.transsion.game.datastore.table;

/**
 * A row of `GameConfig`, keyed by (appKey, productId).
 */
public class GameConfigTable {
    public String appKey;
    public String productId;
    public String cpProductId;
    public String productName;
    public String productDesc;
    public String onlineAmount;
    public String level;

    public GameConfigTable(String appKey, String productId) {
        this.appKey = appKey;
        this.productId = productId;
    }
}
