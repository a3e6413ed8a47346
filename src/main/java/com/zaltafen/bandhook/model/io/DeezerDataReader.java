package com.zaltafen.bandhook.model.io;

import com.google.gson.Gson;

/**
 * Reads one Deezer object of the given class from its JSON.
 */
public class DeezerDataReader<T> {
    private final Class<T> mClass;

    public DeezerDataReader(Class<T> clazz) {
        mClass = clazz;
    }

    public T read(String json) {
        return new Gson().fromJson(json, mClass);
    }
}
