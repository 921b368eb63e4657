/*
 * Holds one BaseConfig row; only the config id is set on construction, and BaseConfigDao.getConfig
 * looks rows up by level and mcc.
 */
package com.transsion.game.datastore.table;

/**
 * A row of `BaseConfig`.
 */
public class BaseConfigTable {
    public String configId;
    public String mcc;
    public String level;
    public String amount;
    public String mccMnc;

    public BaseConfigTable(String configId) {
        this.configId = configId;
    }
}
