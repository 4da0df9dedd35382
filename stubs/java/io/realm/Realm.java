/*
 * Loads each model's list from the JSON file on first use and writes all loaded lists back on
 * commit.
 */
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Realm (io.realm.Realm): the native database can't
 * load on the JVM. Each configuration's records are kept as JSON in the app's files folder
 * ("name.json": schema version and one list per model class), written on commitTransaction, so
 * they outlive the process.
 */
public class Realm {

    private static final Gson gson = new Gson();
    private static Context context;

    private final File file;
    private final JsonObject tables;
    private final Map<Class<?>, List<Object>> loaded = new HashMap<Class<?>, List<Object>>();
    private final long schemaVersion;
    private boolean inTransaction;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Each call reads the file into a new instance, where Realm reuses a cached instance per
     * thread, so open instances don't see each other's commits.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (context == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        return new Realm(new File(context.getFilesDir(), configuration.name + ".json"), configuration.schemaVersion);
    }

    private Realm(File file, long schemaVersion) {
        this.file = file;
        this.schemaVersion = schemaVersion;
        JsonObject root = new JsonObject();
        if (file.exists()) {
            try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                root = JsonParser.parseReader(in).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
            // A version mismatch throws IllegalStateException here; Realm would run the migration
            // or throw RealmMigrationNeededException.
            if (root.get("version").getAsLong() != schemaVersion) {
                throw new IllegalStateException(file.getName() + " has schema version " + root.get("version") + ", not " + schemaVersion);
            }
        }
        tables = root.has("tables") ? root.getAsJsonObject("tables") : new JsonObject();
    }

    @SuppressWarnings("unchecked")
    <E> List<E> table(Class<E> clazz) {
        List<Object> list = loaded.get(clazz);
        if (list == null) {
            JsonElement json = tables.get(clazz.getName());
            list = json == null ? new ArrayList<Object>()
                    : (List<Object>) gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
            loaded.put(clazz, list);
        }
        return (List<E>) list;
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (name == null ? f.isAnnotationPresent(PrimaryKey.class) : f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no field " + (name == null ? "with @PrimaryKey" : name));
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(table(clazz));
    }

    /**
     * Only sets a flag: a nested begin doesn't throw as it does in Realm, and nothing stops
     * changes made outside a transaction.
     */
    public void beginTransaction() {
        inTransaction = true;
    }

    public <E> E createObject(Class<E> clazz, Object primaryKey) {
        if (!inTransaction) {
            throw new IllegalStateException("createObject needs a transaction");
        }
        try {
            Field key = field(clazz, null);
            for (E existing : table(clazz)) {
                if (String.valueOf(key.get(existing)).equals(String.valueOf(primaryKey))) {
                    throw new IllegalArgumentException("Primary key " + primaryKey + " already exists");
                }
            }
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            E object = constructor.newInstance();
            Class<?> type = key.getType();
            if (primaryKey instanceof Number && (type == long.class || type == Long.class)) {
                primaryKey = ((Number) primaryKey).longValue();
            }
            key.set(object, primaryKey);
            table(clazz).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getSimpleName(), e);
        }
    }

    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("No transaction to commit");
        }
        inTransaction = false;
        for (Map.Entry<Class<?>, List<Object>> table : loaded.entrySet()) {
            tables.add(table.getKey().getName(), gson.toJsonTree(table.getValue()));
        }
        JsonObject root = new JsonObject();
        root.addProperty("version", schemaVersion);
        root.add("tables", tables);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            gson.toJson(root, out);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    public void close() {
        inTransaction = false;
    }
}
