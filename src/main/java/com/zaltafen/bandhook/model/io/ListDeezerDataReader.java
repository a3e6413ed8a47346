package com.zaltafen.bandhook.model.io;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a Deezer list answer, {"data": [...]}, into objects of the given class. Null when there
 * is no "data" array.
 */
public class ListDeezerDataReader<T> {
    private final Class<T> mClass;

    public ListDeezerDataReader(Class<T> clazz) {
        mClass = clazz;
    }

    public List<T> readList(String json) {
        JsonElement data = JsonParser.parseString(json).getAsJsonObject().get("data");
        if (data == null || !data.isJsonArray()) return null;
        Gson gson = new Gson();
        List<T> list = new ArrayList<T>();
        for (JsonElement e : (JsonArray) data) list.add(gson.fromJson(e, mClass));
        return list;
    }
}
