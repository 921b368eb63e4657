package com.transsion.game.datastore.cache;

/**
 * First-use data for one DAO, registered with DataInitializer.Builder.addDbInit. The DAO proxy
 * injects itself, then runs a DbInitRunnable once per process.
 *
 * @param <D> the data written
 * @param <T> the DAO it is written through
 */
public abstract class DbInit<D, T> {
    private T dao;

    public void injectDao(T dao) {
        this.dao = dao;
    }

    /**
     * The data to write; null writes nothing.
     */
    protected abstract D getData();

    protected abstract void write(T dao, D data);

    void run() {
        D data = getData();
        if (data != null) {
            write(dao, data);
        }
    }
}
