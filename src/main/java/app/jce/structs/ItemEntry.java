/*
 * Pairs an optional AppInfoPack at tag 0 with an int quantity at tag 1. The pack is written only
 * when non-null and quantity on every call, but both are read as optional. ItemListRecord uses
 * this type as its list element.
 */
package app.jce.structs;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import net.renmelor.structs.AppInfoPack;

public final class ItemEntry extends PrileLia {
    public AppInfoPack detail = null;
    public int quantity = 0;

    public ItemEntry() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        if (this.detail != null) {
            jceOutputStream.write((PrileLia) this.detail, 0);
        }
        jceOutputStream.write(this.quantity, 1);
    }

    static AppInfoPack cache_detail;
    static {
        cache_detail = new AppInfoPack();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.detail = (AppInfoPack) jceInputStream.read(cache_detail, 0, false);
        this.quantity = jceInputStream.read(this.quantity, 1, false);
    }
}
