package com.transsion.game.datastore.dao;

import com.transsion.game.datastore.table.OrderTable;

import java.util.List;

/**
 * Room access to Order rows by string id: insert, set a retry count, delete, list all ids, and
 * fetch one row.
 */
public interface OrderDao {

    void insertOrder(OrderTable orderTable);

    void updateRetryCount(String id, int count);

    void deleteById(String id);

    List<String> getOrderIds();

    OrderTable getOrderById(String id);
}
