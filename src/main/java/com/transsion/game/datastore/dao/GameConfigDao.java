/*
 * Declares the game-config storage operations and supplies a clear-then-insert helper built on two
 * of them.
 */
package com.transsion.game.datastore.dao;

import com.transsion.game.datastore.table.GameConfigTable;

import java.util.List;

public abstract class GameConfigDao {

    public abstract GameConfigTable getGameConfig(String appKey, String productId);

    public abstract List<GameConfigTable> getGameConfig(String appKey);

    public abstract void insertGameConfig(List<GameConfigTable> list);

    public void clearAndInsertWithoutNull(String appKey, List<GameConfigTable> list) {
        // A null or empty list does nothing, so that key's existing rows are kept. Otherwise the
        // appKey's rows are deleted before the list is inserted.
        int size = list == null ? 0 : list.size();
        if (size > 0) {
            clearTable(appKey);
            insertGameConfig(list);
        }
    }

    public abstract void clearTable(String appKey);

    public abstract int count();

}
