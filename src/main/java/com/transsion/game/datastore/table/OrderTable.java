/*
 * Holds one Order row keyed by id; the retry count starts at 0 until OrderDao.updateRetryCount
 * sets it.
 */
package com.transsion.game.datastore.table;

/**
 * A row of `Order`.
 */
public class OrderTable {
    public String id;
    public String encryptInfo;
    public String key;
    public String iv;
    public int retryCount;

    public OrderTable(String id) {
        this.id = id;
    }
}
