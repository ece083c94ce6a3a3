/*
 * Keeps byte arrays in memory under string keys and drops the oldest-inserted keys once their
 * total length exceeds a byte limit. put queues each new key, adds the array length to the static
 * running total and then calls evictToLimit. That method polls keys in insertion order and
 * subtracts their lengths until the total is at or under the limit.
 */
package app.cachestore;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class MemoryCache {


    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes; eviction runs only while the total is strictly greater.
     */
    public static long maxSize = 20*1024*1024;
    public static long currentSize;
    public static MemoryCache instance;
    public Queue<String> keyQueue = new LinkedList<>();
    public HashMap<String, byte[]> byteMap = new HashMap<>();

    public static MemoryCache getInstance(){
        if (instance==null){
            instance = new MemoryCache();
        }
        return instance;
    }

    public final void evictToLimit() {
        while (currentSize > maxSize) {
            // If the total is still over the limit but there is nothing left to poll, everything
            // is reset instead of looping forever.
            if (keyQueue.isEmpty()||byteMap.isEmpty()) {
                clearAll();
                break;
            }
            String key=keyQueue.poll();
            if (TextUtils.isEmpty(key)){
                clearAll();
                break;
            }
            byte[] value=byteMap.remove(key);
            if (value!=null) {
                currentSize -= value.length;
            }
        }
    }

    public byte[] get(String key){
        if (!TextUtils.isEmpty(key)) {
            return byteMap.get(key);
        }
        return null;
    }

    public final void clearAll(){
        byteMap.clear();
        keyQueue.clear();
        currentSize = 0;
    }

    public void put(String key,byte[] data){
        if (data!=null&&!TextUtils.isEmpty(key)){
            // A replaced key has its old length subtracted and keeps its queue position, so it is
            // not moved to the back.
            byte old[]=byteMap.remove(key);
            if (old!=null){
                currentSize-=old.length;
            } else {
                keyQueue.add(key);
            }
            byteMap.put(key,data);
            currentSize+=data.length;
            evictToLimit();
        }

    }


}
