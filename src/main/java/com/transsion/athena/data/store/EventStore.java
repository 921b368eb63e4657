/*
 * Stores analytics data in two places: a database opened in the constructor and an event directory
 * plus a log directory under the app's files directory. scanPendingFiles renames event files for
 * upload and hands each ready file to a PendingFileListener. cleanupEvents and clearAll remove
 * files and rows together. The database-backed methods other than flush and clearAll catch
 * DataException, pass it to DataException.handle, and return a fallback of null, 0, -1 or false
 * instead of throwing. Callers must therefore treat those fallback values as failure.
 */
package com.transsion.athena.data.store;

import athena.sdk.core.file.EventFile;
import athena.sdk.core.file.FileUtils;
import athena.sdk.core.file.UploadItem;
import athena.sdk.core.log.Logger;

import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.transsion.athena.config.data.model.AppConfig;
import com.transsion.athena.config.data.model.StorageDirs;
import com.transsion.athena.config.data.model.TidConfigBean;
import com.transsion.athena.data.AppIdData;
import com.transsion.athena.data.AthenaDatabase;
import com.transsion.athena.data.AthenaDatabase.Table;
import com.transsion.athena.data.DataCallback;
import com.transsion.athena.data.Event;
import com.transsion.athena.data.EventQueryResult;
import com.transsion.athena.data.EventStats;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.AppUtil;
import com.transsion.ga.DataException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据存储，包含持久化数据库和事件文件目录操作
 */
public class EventStore {

    /**
     * Opened once in the constructor on athena.db; every table read and write in this class goes
     * through it.
     */
    private AthenaDatabase database;

    /**
     * Path of the app's internal files directory; the event and log directories are built from it
     * by appending File.separator and a StorageDirs name.
     */
    private String filesDir;

    /**
     * Needs CoreUtil to hold a context already, since both the database and filesDir are taken
     * from it; Logger.init runs before the database is opened.
     */
    public EventStore() {
        AppUtil.getVersionName();
        Logger.init();
        database = new AthenaDatabase(CoreUtil.getContext(), "athena.db");
        filesDir = CoreUtil.getContext().getFilesDir().getPath();
    }

    //查询待上报的文件
    public void scanPendingFiles(long currTime, PendingFileListener listener) {
        // The scan only runs when the event directory exists; which files listFiles returns for
        // currTime is decided by FileUtils.
        String eventsDirPath = filesDir + File.separator + StorageDirs.EVENT_DIR;
        File eventDir = new File(eventsDirPath);
        if (eventDir.exists()) {
            File[] events = FileUtils.listFiles(eventsDirPath, currTime);
            for (File event : events) {
                File newFile = null;
                // 未标记upload的f_/r_文件先重命名再上报，其它文件跳过
                if (!event.getName().contains("upload")) {
                    // A pending f_ or r_ file is renamed by appending upload and the current
                    // millis, e.g. f_12-a becomes f_12-aupload<millis>. The next scan then sees
                    // upload in the name and passes the file straight through instead of renaming
                    // it again.
                    if (event.getName().startsWith("f_") ||
                            event.getName().startsWith("r_")) {
                        File newEventFile = new File(event.getPath() + "upload" + System.currentTimeMillis());
                        // If renameTo fails, newFile stays null and the file is skipped on this
                        // scan; it keeps its old name and is tried again next time.
                        if (event.renameTo(newEventFile)) {
                            newFile = newEventFile;
                        }
                    }
                } else {
                    // Any name containing upload qualifies, whatever its prefix.
                    newFile = event;
                }
                if (newFile != null) {
                    // Each file is wrapped with the config in force at currTime and handed to the
                    // listener synchronously, one call per file, in the order listFiles returns
                    // them.
                    EventFile file = new EventFile(currTime, newFile,
                            athena.sdk.core.config.ConfigManager.getInstance().getConfig(currTime));
                    listener.onFileReady(file);
                }
            }
        }

        String logsDirPath = filesDir + File.separator + StorageDirs.LOG_DIR;
        File logDir = new File(logsDirPath);
        if (logDir.exists()) {
            try {
                // The log directory is emptied on every scan that finds it; a failure is only
                // logged and does not affect files already delivered.
                FileUtils.deleteFiles(logsDirPath);
            } catch (Exception e) {
                Logger.LOG.e(Log.getStackTraceString(e));
            }
        }
    }

    public void flush() {
        database.flush(true);
    }

    public List<AppIdData> getAppIdConfigs() {
        try {
            // Returns null after a DataException, so callers must check for null.
            return database.query(AthenaDatabase.Table.APPID_CONFIG);
        } catch (DataException e) {
            DataException.handle(e);
        }

        return null;
    }

    /**
     * 加载本地的AppId配置
     */
    public void loadConfigs(DataCallback<SparseArray<AppConfig>> callback) {
        try {
            database.loadConfigs(callback);
        } catch (DataException e) {
            DataException.handle(e);
        }
    }


    /**
     * 保存appId配置
     */
    public void saveAppIdConfig(AppConfig appId, boolean isTest) {
        try {
            database.save(AthenaDatabase.Table.APPID_CONFIG, appId, isTest);
        } catch (DataException e) {
            DataException.handle(e);
        }
    }

    /**
     * 保存tid配置
     */
    public void saveTidConfig(TidConfigBean bean) {
        try {
            database.save(AthenaDatabase.Table.TID_CONFIG, bean);
        } catch (DataException e) {
            DataException.handle(e);
        }
    }

    /**
     * 保存单个appId数据
     */
    public void saveAppIdData(AppIdData data) {
        try {
            database.save(AthenaDatabase.Table.APPID_CONFIG , data);
        }
        catch (DataException e){
            DataException.handle(e);
        }
    }

    /**
     * 保存appId列表
     */
    public void saveAppIdDataList(List<AppIdData> data) {
        try {
            database.save(AthenaDatabase.Table.APPID_CONFIG , data);
        }
        catch (DataException e){
            DataException.handle(e);
        }
    }

    /**
     * 保存一条事件到数据库
     */
    public int insertEvent(Event event) {
        // Report modes 1 and 2 insert with blocking 1, any other mode with 0; e.g. mode 2 gives 1
        // and mode 0 gives 0.
        int blocking = (event.getReportMode() == 1 || event.getReportMode() == 2) ? 1 : 0;
        try {
            return database.insert(AthenaDatabase.Table.EVENTS, event, blocking);
        } catch (DataException e) {
            DataException.handle(e);
            // Returns 0 after a DataException.
            return 0;
        }
    }

    /**
     * 批量保存事件
     */
    public int insertEvents(ArrayList<Event> buffer, DataCallback<LongSparseArray<Integer>> callback) {
        try {
            return database.insert(Table.EVENTS, buffer, callback);
        } catch (DataException e) {
            DataException.handle(e);
        }
        return 0;
    }

    //移除时间区间的指定appId事件
    public int deleteEventsInRange(long startTime, long endTime, String appId) {
        try {
            return database.delete(Table.EVENTS, startTime, endTime, appId);
        } catch (DataException e) {
            DataException.handle(e);
        }
        return 0;
    }

    /**
     * 查询指定时间区间的指定appId事件
     */
    public EventQueryResult queryEvents(long startTime, long endTime, String appId, int size, int reportStatus) {
        try {
            return database.query(Table.EVENTS, startTime, endTime, appId, size, reportStatus);
        } catch (DataException e) {
            DataException.handle(e);
        }
        return null;
    }

    public void cleanupEvents(List<Long> ids, boolean deleteFiles, DataCallback<String> callback) {
        // File cleanup runs before the rows are deleted; with deleteFiles false only the database
        // rows are removed.
        if (deleteFiles) {
            String filesDirPath = filesDir + File.separator + StorageDirs.EVENT_DIR;
            File eventDir = new File(filesDirPath);
            if (eventDir.exists()) {
                File[] eventsFiles = FileUtils.listAllFiles(filesDirPath);
                for (File eventsFile : eventsFiles) {
                    String eventFileName = eventsFile.getName();
                    // f_ and r_ files are deleted only when their id is in ids, and every other
                    // file in the event directory is deleted outright. Renamed upload files keep
                    // their prefix, so they are matched by id as well.
                    if (eventFileName.startsWith("f_") ||
                            eventFileName.startsWith("r_")) {
                        // 文件名前缀之后到'-'之间为id
                        long fid = Long.parseLong(eventFileName.substring(2, eventFileName.indexOf('-')));
                        // Example: r_57-3 gives substring(2, 4) = 57, and the long is boxed to
                        // Long so contains matches an entry of 57. A name without '-' or with a
                        // non-numeric id throws out of this method before the database delete
                        // runs.
                        if (ids.contains(fid)) {
                            boolean deleteFile = FileUtils.deleteFile(eventsFile);
                            Logger.LOG.d("cleanupEvents deleteFile " + eventFileName + " " + deleteFile);
                        }
                    } else {
                        boolean deleteFile = FileUtils.deleteFile(eventsFile);
                        Logger.LOG.d("cleanupEvents deleteFile " + eventFileName + " " + deleteFile);
                    }
                }
            }
            String logsDirPath = filesDir + File.separator + StorageDirs.LOG_DIR;
            File logDir = new File(logsDirPath);
            if (logDir.exists()) {
                try {
                    // The log directory is emptied here as in scanPendingFiles, with failures only
                    // logged.
                    FileUtils.deleteFiles(logsDirPath);
                } catch (Exception e) {
                    Logger.LOG.e(Log.getStackTraceString(e));
                }
            }
        }
        try {
            // Runs whether or not files were deleted; the callback is passed straight to the
            // database.
            database.deleteByIds(Table.EVENTS, ids, callback);
        } catch (DataException e) {
            DataException.handle(e);
        }
    }

    public int loadEventsByType(int type, DataCallback<String> callback) {
        try {
            return database.loadByType(Table.EVENTS, type, callback);
        } catch (DataException e) {
            DataException.handle(e);
        }
        // -1 stands for a DataException, kept apart from any value the database itself returns.
        return -1;
    }

    /**
     * 移除指定类型的事件
     */
    public boolean removeEventsOfType(int reportStatus) {
        try {
            database.remove(Table.EVENTS, reportStatus);
            // true only means remove returned without a DataException.
            return true;
        } catch (DataException e) {
            DataException.handle(e);
        }
        return false;
    }

    public void updateAppIdConfigs(List<AppIdData> data, int count) {
        try {
            database.updateConfigs(Table.APPID_CONFIG, data, count);
        } catch (DataException e) {
            DataException.handle(e);
        }
    }

    /**
     * 保存事件列表
     */
    public void saveEvents(List<AppIdData> events, String sendMsg) {
        try {
            database.save(Table.EVENTS, events, sendMsg);
        } catch (DataException e) {
            DataException.handle(e);
        }
    }

    public void queryEventStats(List<AppIdData> events, long code, String sendMsg, DataCallback<SparseArray<EventStats>> callback) {
        try {
            database.queryStats(Table.EVENTS, events, code, sendMsg, callback);
        } catch (DataException e) {
            DataException.handle(e);
        }
    }

    /**
     * 清除数据库中表格及其所有文件目录内容
     */
    public void clearAll() {
        // The database is cleared first and outside the try, so an exception from it skips both
        // directory deletions. If deleting the event directory throws, the log directory is left
        // as it is.
        database.clearAll();
        try {
            FileUtils.deleteFiles(filesDir + File.separator + StorageDirs.EVENT_DIR);
            FileUtils.deleteFiles(filesDir + File.separator + StorageDirs.LOG_DIR);
        } catch (Exception e) {
            Logger.LOG.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Receives each upload-ready file found by scanPendingFiles, on the thread that runs the scan.
     */
    public interface PendingFileListener {
        void onFileReady(UploadItem fileStat);
    }
}
