/*
 * Keeps a key-value map in one file under the app's files directory, named after the value type,
 * so every instance for the same type shares that file. Each get reads and deserializes the whole
 * file, and each put reads it, adds the entry and rewrites it whole; both are synchronized on the
 * instance.
 */
package com.belnevia.sdk.service;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.TypeLiteral;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/** A map kept in a file of the app, one file per value type; values are stored by Java serialization. */
public class MapSerializableProvider<K extends Serializable, V extends Serializable> {
    private final File file;

    @Inject
    public MapSerializableProvider(Context context, TypeLiteral<V> valueType) {
        // Every character other than a letter, digit, underscore or dot becomes an underscore, so
        // a type shown as java.util.List<java.lang.String> gives the file
        // map_java.util.List_java.lang.String_.
        file = new File(context.getFilesDir(), "map_" + valueType.toString().replaceAll("[^\\w.]", "_"));
    }

    public synchronized V get(K key, V defaultValue) {
        V value = read().get(key);
        return value == null ? defaultValue : value;
    }

    public synchronized void put(K key, V value) {
        HashMap<K, V> map = read();
        map.put(key, value);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(map);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private HashMap<K, V> read() {
        // With no file yet, the map reads as empty, so get returns the caller's default.
        if (!file.exists()) {
            return new HashMap<K, V>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (HashMap<K, V>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
