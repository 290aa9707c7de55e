/*
 * Keeps unsent log batches as JSON files named by batch id, in a folder for each app name under
 * the app's files directory. All three operations are synchronized on one shared instance, so a
 * read and a write never overlap within the process. A batch is committed before its send, dropped
 * by save once it is settled, and load hands back one stored batch after deleting its file.
 */
package com.cynovio.android.logger.storage;

import android.content.Context;

import androidx.annotation.Nullable;

import com.cynovio.android.logger.LogBatch;
import com.cynovio.android.logger.LogData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Batches kept for a later send, one file per batch under the app's files, one folder per app name.
 * commit keeps a batch, save settles it (drops a kept copy), load hands out one kept batch and no
 * longer keeps it.
 */
public final class LogStorage {
    private static final LogStorage INSTANCE = new LogStorage();

    private LogStorage() {
    }

    public static LogStorage getInstance() {
        return INSTANCE;
    }

    private static File folder(Context context, String appName) {
        return new File(new File(context.getFilesDir(), "cynovio-logs"), appName);
    }

    private static File file(Context context, String appName, LogBatch batch) {
        // The file name is the batch's UUID, so committing the same batch again replaces its file
        // rather than adding a second one.
        return new File(folder(context, appName), batch.getBatchId().toString());
    }

    public synchronized void commit(Context context, String appName, LogBatch batch) throws LogStorageException {
        JSONArray records = new JSONArray();
        for (LogData data : batch) {
            records.put(new JSONObject(data));
        }
        File file = file(context, appName, batch);
        try {
            // The folder is created on first use. A write failure becomes a LogStorageException
            // naming the batch.
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), records.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new LogStorageException("Cannot keep log batch " + batch.getBatchId(), e);
        }
    }

    public synchronized void save(Context context, String appName, LogBatch batch) throws LogStorageException {
        try {
            // Deleting a file that does not exist is not an error, so a batch that was never
            // committed can still be saved.
            Files.deleteIfExists(file(context, appName, batch).toPath());
        } catch (IOException e) {
            throw new LogStorageException("Cannot drop log batch " + batch.getBatchId(), e);
        }
    }

    public synchronized @Nullable LogBatch load(Context context, String appName) throws LogStorageException {
        File[] files = folder(context, appName).listFiles();
        // A missing folder (listFiles returns null) and an empty folder both give null, meaning
        // nothing is stored.
        if (files == null || files.length == 0) {
            return null;
        }
        // Files sort by path name, so the batch whose UUID text is lowest is returned first.
        Arrays.sort(files);
        File file = files[0];
        try {
            JSONArray records = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            // The file is deleted once its text parses as a JSON array. If the read or that parse
            // fails, the file is left in place and the exception is thrown.
            Files.delete(file.toPath());
            List<LogData> list = new ArrayList<>();
            for (int i = 0; i < records.length(); i++) {
                LogData data = new LogData();
                data.putAll(toMap(records.getJSONObject(i)));
                list.add(data);
            }
            // A file name that is not a UUID makes fromString throw IllegalArgumentException,
            // which is reported as a LogStorageException.
            return new LogBatch(UUID.fromString(file.getName()), list);
        } catch (IOException | JSONException | IllegalArgumentException e) {
            throw new LogStorageException("Cannot load log batch " + file.getName(), e);
        }
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            // Nested objects become maps recursively, so {"a":{"b":1}} gives a→{b→1}. Arrays and
            // other values are kept as JSON returned them.
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }
}
