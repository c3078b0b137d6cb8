/*
 * Wraps a list of AppInfoPack under tag 0, written only when the list is non-null and read as
 * optional.
 */
package app.jce.structs;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

import net.renmelor.structs.AppInfoPack;

public final class RecordList extends PrileLia {
    public ArrayList<AppInfoPack> items = null;

    public RecordList() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        if (this.items != null) {
            jceOutputStream.write(this.items, 0);
        }
    }

    static ArrayList<AppInfoPack> cache_items;
    static {
        // The single AppInfoPack in the cached list tells the reader which element type the tag 0
        // list holds.
        cache_items = new ArrayList<>();
        AppInfoPack appInfoPack = new AppInfoPack();
        cache_items.add(appInfoPack);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.items = (ArrayList<AppInfoPack>) jceInputStream.read(cache_items, 0, false);
    }
}
