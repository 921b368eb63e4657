package com.transsion.athena.data;

import android.content.Context;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.transsion.athena.config.data.model.AppConfig;
import com.transsion.athena.config.data.model.TidConfigBean;
import com.transsion.ga.DataException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the analytics SDK's database, which is not served anywhere here: keeps what the
 * event store saves (events with their report status, app-id data and configs, the tid config) in
 * memory for the process, one store per database name, and answers the event store's queries
 * from it. An operation on a table that doesn't hold its kind of data fails with DataException.
 */
public class AthenaDatabase {
    public enum Table { EVENTS, APPID_CONFIG, TID_CONFIG }

    private static final Map<String, Data> STORES = new HashMap<>();

    private static final class Row {
        final long id;
        final Event event;
        final int status;

        Row(long id, Event event, int status) {
            this.id = id;
            this.event = event;
            this.status = status;
        }
    }

    private static final class Data {
        final List<Row> events = new ArrayList<>();
        long nextId = 1;
        final Map<Integer, AppIdData> appIds = new LinkedHashMap<>();
        final SparseArray<AppConfig> configs = new SparseArray<>();
        final Map<Integer, String> sendMessages = new HashMap<>();
        TidConfigBean tid;
    }

    private final Data data;

    public AthenaDatabase(Context context, String name) {
        synchronized (STORES) {
            data = STORES.computeIfAbsent(name, n -> new Data());
        }
    }

    private static void require(Table table, Table expected) throws DataException {
        if (table != expected) {
            throw new DataException(table + " holds no such data");
        }
    }

    private static boolean matches(Row row, long startTime, long endTime, String appId) {
        return row.event.time >= startTime && row.event.time <= endTime
                && (appId == null || appId.equals(String.valueOf(row.event.appId)));
    }

    /**
     * Nothing to write: the store is in memory.
     */
    public void flush(boolean force) {
    }

    public List<AppIdData> query(Table table) throws DataException {
        require(table, Table.APPID_CONFIG);
        synchronized (STORES) {
            return new ArrayList<>(data.appIds.values());
        }
    }

    public void loadConfigs(DataCallback<SparseArray<AppConfig>> callback) throws DataException {
        SparseArray<AppConfig> configs;
        synchronized (STORES) {
            configs = data.configs.clone();
        }
        callback.onSuccess(configs);
    }

    public void save(Table table, AppConfig config, boolean isTest) throws DataException {
        require(table, Table.APPID_CONFIG);
        synchronized (STORES) {
            config.test = isTest;
            data.configs.put(config.appId, config);
        }
    }

    public void save(Table table, TidConfigBean bean) throws DataException {
        require(table, Table.TID_CONFIG);
        synchronized (STORES) {
            data.tid = bean;
        }
    }

    public void save(Table table, AppIdData appIdData) throws DataException {
        require(table, Table.APPID_CONFIG);
        synchronized (STORES) {
            data.appIds.put(appIdData.appId, appIdData);
        }
    }

    public void save(Table table, List<AppIdData> list) throws DataException {
        for (AppIdData appIdData : list) {
            save(table, appIdData);
        }
    }

    /**
     * Records the message of a send for each app id.
     */
    public void save(Table table, List<AppIdData> list, String sendMsg) throws DataException {
        require(table, Table.EVENTS);
        synchronized (STORES) {
            for (AppIdData appIdData : list) {
                data.sendMessages.put(appIdData.appId, sendMsg);
            }
        }
    }

    /**
     * Stores the event with its status; returns the number of rows stored.
     */
    public int insert(Table table, Event event, int status) throws DataException {
        require(table, Table.EVENTS);
        synchronized (STORES) {
            data.events.add(new Row(data.nextId++, event, status));
        }
        return 1;
    }

    /**
     * Stores each event with status 0; the callback gets each new row id with its status.
     */
    public int insert(Table table, ArrayList<Event> events, DataCallback<LongSparseArray<Integer>> callback) throws DataException {
        require(table, Table.EVENTS);
        LongSparseArray<Integer> stored = new LongSparseArray<>();
        synchronized (STORES) {
            for (Event event : events) {
                long id = data.nextId++;
                data.events.add(new Row(id, event, 0));
                stored.put(id, 0);
            }
        }
        if (callback != null) {
            callback.onSuccess(stored);
        }
        return stored.size();
    }

    /**
     * Deletes the events of appId (any app id when null) from startTime to endTime inclusive.
     */
    public int delete(Table table, long startTime, long endTime, String appId) throws DataException {
        require(table, Table.EVENTS);
        int count = 0;
        synchronized (STORES) {
            for (Iterator<Row> it = data.events.iterator(); it.hasNext(); ) {
                if (matches(it.next(), startTime, endTime, appId)) {
                    it.remove();
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * At most size events of appId (any when null) with the report status, oldest first.
     */
    public EventQueryResult query(Table table, long startTime, long endTime, String appId, int size, int reportStatus) throws DataException {
        require(table, Table.EVENTS);
        List<Event> events = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        synchronized (STORES) {
            for (Row row : data.events) {
                if (events.size() < size && row.status == reportStatus && matches(row, startTime, endTime, appId)) {
                    events.add(row.event);
                    ids.add(row.id);
                }
            }
        }
        return new EventQueryResult(events, ids);
    }

    /**
     * The callback gets the number of rows deleted.
     */
    public void deleteByIds(Table table, List<Long> ids, DataCallback<String> callback) throws DataException {
        require(table, Table.EVENTS);
        int before;
        int after;
        synchronized (STORES) {
            before = data.events.size();
            data.events.removeIf(row -> ids.contains(row.id));
            after = data.events.size();
        }
        if (callback != null) {
            callback.onSuccess(String.valueOf(before - after));
        }
    }

    /**
     * Counts the events with the report status; the callback gets their names, comma separated.
     */
    public int loadByType(Table table, int reportStatus, DataCallback<String> callback) throws DataException {
        require(table, Table.EVENTS);
        StringBuilder names = new StringBuilder();
        int count = 0;
        synchronized (STORES) {
            for (Row row : data.events) {
                if (row.status == reportStatus) {
                    names.append(count++ == 0 ? "" : ",").append(row.event.name);
                }
            }
        }
        if (callback != null) {
            callback.onSuccess(names.toString());
        }
        return count;
    }

    public void remove(Table table, int reportStatus) throws DataException {
        require(table, Table.EVENTS);
        synchronized (STORES) {
            data.events.removeIf(row -> row.status == reportStatus);
        }
    }

    /**
     * Sets the event count of each app id and keeps them.
     */
    public void updateConfigs(Table table, List<AppIdData> list, int count) throws DataException {
        for (AppIdData appIdData : list) {
            appIdData.count = count;
        }
        save(table, list);
    }

    /**
     * For each app id: its stored events, with the send's code and its message (the recorded one
     * when sendMsg is null).
     */
    public void queryStats(Table table, List<AppIdData> list, long code, String sendMsg, DataCallback<SparseArray<EventStats>> callback) throws DataException {
        require(table, Table.EVENTS);
        SparseArray<EventStats> stats = new SparseArray<>();
        synchronized (STORES) {
            for (AppIdData appIdData : list) {
                int count = 0;
                for (Row row : data.events) {
                    count += row.event.appId == appIdData.appId ? 1 : 0;
                }
                String msg = sendMsg != null ? sendMsg : data.sendMessages.get(appIdData.appId);
                stats.put(appIdData.appId, new EventStats(appIdData.appId, count, code, msg));
            }
        }
        callback.onSuccess(stats);
    }

    public void clearAll() {
        synchronized (STORES) {
            data.events.clear();
            data.appIds.clear();
            data.configs.clear();
            data.sendMessages.clear();
            data.tid = null;
        }
    }
}
