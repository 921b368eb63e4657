package com.transsion.game.datastore.dao;

import com.transsion.game.datastore.table.OrderCacheTable;

import java.util.List;

/**
 * Room access to order_cache rows; insertRecord returns the new row id, which update,
 * updateEncryptedExtra and remove then take as their key.
 */
public interface OrderCacheDao {

    long insertRecord(OrderCacheTable orderCacheTable);

    int update(long id, String encryptedInfo);

    int updateEncryptedExtra(long id, String encryptedExtra);

    int remove(long id);

    List<OrderCacheTable> getAll();
}
