/*
 * Reads a JSON asset describing pages and their controls and registers each name with its numeric
 * id: controls in IdRegistry.ViewIdRegistry and pages in IdRegistry.UiIdRegistry. parse owns
 * opening and closing the asset, while parseObjects walks the JSON with a streaming reader.
 * Entries are registered as soon as each object is read, so a failure part way through leaves the
 * earlier entries registered.
 */
package com.tencent.belnonor.common.nordebex.ext.store;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.JsonReader;

import app.elmezo.IdRegistry;

import com.tencent.wscl.wslib.platform.FileLog;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Loads page and control ids from the nordebex_ids.dat asset into IdRegistry. Below API 11 it does
 * nothing, because android.util.JsonReader does not exist there.
 */
@TargetApi(11)
public class LocalDataParser implements DataParser {

    @Override
    public void parse(final Context context) {
        if (Build.VERSION.SDK_INT < 11) {
            return;
        }
        JsonReader reader = null;
        InputStream is = null;
        try {
            is = context.getAssets().open("nordebex_ids.dat");
            // No charset is given, so the bytes are decoded with the platform default.
            InputStreamReader isr = new InputStreamReader(is);
            reader = new JsonReader(isr);
            parseObjects(reader);
        } catch(Exception e) {
            e.printStackTrace();
            FileLog.logError("NordeBexLocalDataParser", "NordeBexLocalDataParser paser crash = " + e.getMessage());
        } finally {
            // The reader and the raw stream are each closed in their own try, so one failing close
            // does not skip the other.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void parseObjects(final JsonReader reader) throws Exception {
        // Expected format: { "<key>": [ { "id", "cn_name", "en_name", "controls": [ { "id", "cn_name", "en_name" } ] } ] }
        reader.beginObject();
        // An empty top-level object returns here without calling endObject; parse closes the
        // reader right after.
        if (!reader.hasNext()) {
            return;
        }
        // Only the first top-level key is read, and its name is logged, not checked.
        String keyName = reader.nextName();
        FileLog.logInfo("NordeBexLocalDataParser", "_doParser keyName = " + keyName);
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            // Defaults used when a page object lacks id or en_name; the page is still registered,
            // with -1 or an empty name.
            int id_1 = -1;
            String fa_en_name_1 = "";
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("id".equals(name)) {
                    id_1 = reader.nextInt();
                } else if ("cn_name".equals(name)) {
                    // display name is not used
                    reader.nextString();
                } else if ("en_name".equals(name)) {
                    fa_en_name_1 = reader.nextString();
                } else if ("controls".equals(name)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        int id_2 = -1;
                        String en_name_2 = "";
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String child_name = reader.nextName();
                            if ("id".equals(child_name)) {
                                id_2 = reader.nextInt();
                            } else if ("cn_name".equals(child_name)) {
                                reader.nextString();
                            } else if ("en_name".equals(child_name)) {
                                en_name_2 = reader.nextString();
                            }
                        }
                        // Each control is registered as soon as its fields are read, before its
                        // page; a control missing id or en_name is registered with -1 or an empty
                        // name.
                        IdRegistry.ViewIdRegistry.register(en_name_2, id_2);
                        reader.endObject();
                    }
                    reader.endArray();
                }
            }
            IdRegistry.UiIdRegistry.register(fa_en_name_1, id_1);
            reader.endObject();
        }
        reader.endArray();
        // A second top-level key makes this endObject throw; parse catches it after every page of
        // the first array has been registered.
        reader.endObject();
    }

}
