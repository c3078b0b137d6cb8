/*
 * Persists a list of items in MMKV under one key as a single JSON array string, decoding and
 * re-encoding the whole array on every operation. loadItems reads synchronously on the caller's
 * thread. addItem, removeItem and updateItem each queue a read-modify-write task on the instance's
 * single-thread executor, so those writes run one at a time in submission order. Because loads
 * bypass the executor, a load that follows a queued write may still see the array from before that
 * write. Entries are matched through ConversionItem.equals.
 */
package app.cache;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.mmkv.MMKV;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionItem;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util4.CollectionUtils;

/**
 * Keeps the conversion items as a JSON array in MMKV; changes are written on a single background thread.
 */
public class ConversionCacheManager {

    private static final String TAG = "ConCacheManager";
    /**
     * MMKV key that holds the whole array; every method reads and writes this one entry, so
     * separately constructed instances still share the same data.
     */
    private static final String FLOCAL_CACHE = "FileConCacheManager";

    private static volatile ConversionCacheManager instance;
    /**
     * Single worker thread; the synchronized on each mutator only guards submission, and the MMKV
     * update itself happens later on this thread.
     */
    private ExecutorService executor;

    public ConversionCacheManager(){
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Double-checked locking on the volatile field gives one lazily created shared instance; the
     * public constructor still allows others, each with its own executor.
     */
    public static ConversionCacheManager getInstance(){
        if(instance == null) {
            synchronized (ConversionCacheManager.class) {
                if (instance == null) {
                    instance = new ConversionCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Decodes each array element with Gson into classOfT and returns a new list; a blank or absent
     * value gives an empty list, and a parse error mid-array returns the elements decoded before
     * it.
     */
    public synchronized <T> List<T> loadItems(Class<T> classOfT){
        String value = MMKV.defaultMMKV().decodeString(FLOCAL_CACHE, "");
        List<T> items = new ArrayList();
        if (StringUtil.isBlank(value)) {
            return new ArrayList<>();
        }
        try {
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonArray array = parser.parse(value).getAsJsonArray();
            for(final JsonElement json : array){
                T t = gson.fromJson(json, classOfT);
                items.add(t);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return items;
    }

    public synchronized <T> void addItem(final T item){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stored elements are decoded as the runtime class of the new item, so the stored
                // array is expected to hold that same type.
                Class<?> tClass = item.getClass();
                String value = MMKV.defaultMMKV().decodeString(FLOCAL_CACHE, "");
                List<T> items = new ArrayList();
                if (!StringUtil.isBlank(value)) {
                    try {
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        JsonArray array = parser.parse(value).getAsJsonArray();
                        for(final JsonElement json : array){
                            T t = (T) gson.fromJson(json, tClass);
                            items.add(t);
                        }
                    }catch (Exception e){
                        Log.i(TAG, "addLocalItem: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                // Looks for a stored entry equal to the new item, ignoring null entries and
                // entries without a srcPath; stored [A, B] plus C gives [C, A, B], while adding a
                // copy equal to A leaves [A, B] and keeps the stored A.
                boolean exitSame = false;
                for(int i = 0; i <items.size(); i++) {
                    T cItem = items.get(i);
                    if(item instanceof ConversionItem && cItem !=  null) {
                        ConversionItem dItem = (ConversionItem) cItem;
                        if(dItem.srcPath != null && dItem.equals((ConversionItem)item)){
                            exitSame = true;
                        }
                    }
                }

                if(!exitSame) {
                    items.add(0, item);
                }

                String itemString = "";
                if(!CollectionUtils.isCollectionEmpty(items)) {
                    Gson gson = new Gson();
                    itemString = gson.toJson(items);
                }

                // The whole array overwrites the key; if decoding failed above, only the entries
                // decoded before the error are written back along with the new item.
                MMKV.defaultMMKV().encode(FLOCAL_CACHE, itemString);
                Log.i(TAG, "addLocalItem: " + items.size());
            }
        });
    }

    /**
     * Removes every stored entry equal to item, not just the first, so stored [A, B, A] minus A
     * gives [B]; decoding uses classOfT rather than the runtime class of item.
     */
    public synchronized <T> void removeItem(final ConversionItem item, Class<T> classOfT){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String value = MMKV.defaultMMKV().decodeString(FLOCAL_CACHE, "");
                List<T> items = new ArrayList();
                if (!StringUtil.isBlank(value)) {
                    try {
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        JsonArray array = parser.parse(value).getAsJsonArray();
                        for(final JsonElement json : array){
                            T t = gson.fromJson(json, classOfT);
                            items.add(t);
                        }
                    }catch (Exception e){
                        Log.i(TAG, "removeLocalItem: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                String itemString = "";
                // The empty check runs before removal, so removing the last entry stores "[]"
                // while a blank stored value stays ""; loadItems treats both as an empty list.
                if(!CollectionUtils.isCollectionEmpty(items)) {
                    Iterator<T> iterator = items.iterator();
                    while (iterator.hasNext()) {
                        T t = iterator.next();
                        if(t instanceof ConversionItem) {
                            ConversionItem cItem = (ConversionItem) t;
                            if (cItem.equals(item)) {
                                Log.i(TAG, "removeLocalItem ConversionItem: " + cItem.srcPath);
                                iterator.remove();
                            }
                        }
                    }
                    Gson gson = new Gson();
                    itemString = gson.toJson(items);
                }

                MMKV.defaultMMKV().encode(FLOCAL_CACHE, itemString);
                Log.i(TAG, "removeLocalItem: " + items.size());
            }
        });
    }

    /**
     * Replaces each stored entry equal to item in place, keeping its position; if none match, the
     * array is rewritten unchanged and item is not added. The casts require item and every stored
     * entry to be ConversionItem.
     */
    public synchronized <T> void updateItem(final T item){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Class<?> tClass = item.getClass();
                String value = MMKV.defaultMMKV().decodeString(FLOCAL_CACHE, "");
                List<T> items = new ArrayList();
                if (!StringUtil.isBlank(value)) {
                    try {
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        JsonArray array = parser.parse(value).getAsJsonArray();
                        for(final JsonElement json : array){
                            T t = (T) gson.fromJson(json, tClass);
                            items.add(t);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.i(TAG, "updateLocalItem: " + e.getMessage());
                    }
                }

                String itemString = "";
                if(!CollectionUtils.isCollectionEmpty(items)) {
                    for(int i = 0; i < items.size(); i++){
                        if(((ConversionItem) items.get(i)).equals((ConversionItem) item)) {
                            items.set(i, item);
                            Log.i(TAG, "updateLocalItem ConversionItem: " + ((ConversionItem) item).fileInputName);
                        }
                    }

                    Gson gson = new Gson();
                    itemString = gson.toJson(items);
                }

                MMKV.defaultMMKV().encode(FLOCAL_CACHE, itemString);
                Log.i(TAG, "updateLocalItem: " + items.size());
            }
        });
    }
}
