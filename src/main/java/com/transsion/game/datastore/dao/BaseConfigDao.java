package com.transsion.game.datastore.dao;

import com.transsion.game.datastore.table.BaseConfigTable;

import java.util.List;

public abstract class BaseConfigDao {

    public abstract void insertBaseConfig(List<BaseConfigTable> list);

    public abstract void clearTable();

    public abstract int count();

    public abstract BaseConfigTable getConfig(String level, String mcc);

    /**
     * A null or empty list does nothing, so the existing rows are kept rather than cleared with
     * nothing to replace them.
     */
    public void clearAndInsertWithoutNull(List<BaseConfigTable> list) {
        int size = list == null ? 0 : list.size();
        if (size > 0) {
            clearTable();
            insertBaseConfig(list);
        }
    }
}
