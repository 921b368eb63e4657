package com.transsion.game.datastore.cache;

/**
 * Writes a DbInit's data through the DAO injected into it.
 */
public class DbInitRunnable<D, T> implements Runnable {
    private final DbInit<D, T> dbInit;

    public DbInitRunnable(DbInit<D, T> dbInit) {
        this.dbInit = dbInit;
    }

    @Override
    public void run() {
        dbInit.run();
    }
}
