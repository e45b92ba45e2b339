// Stand-in for the game engine's runner library (its native side is not rebuilt): only the members
// that the extensions call. Maps hold what is added to them; an async event is delivered by
// logging it under tag "yoyo" with its type and its keys and values.
package com.yoyogames.runner;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RunnerJNILib
{
    public static volatile boolean bool_loadLibrary = false;
    public static Context ms_context;

    private static final Map<Integer, Map<String, String>> maps = new HashMap<>();
    private static int nextMap = 0;

    public static synchronized int jCreateDsMapTs(String[] keys, String[] values, double[] numbers)
    {
        maps.put(++nextMap, new LinkedHashMap<>());
        return nextMap;
    }

    public static synchronized void DsMapAddStringTs(int map, String key, String value)
    {
        maps.get(map).put(key, value);
    }

    public static synchronized void CreateAsynEventWithDSMapTs(int map, int type)
    {
        Log.i("yoyo", "async event " + type + " " + maps.remove(map));
    }
}
