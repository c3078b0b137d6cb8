package loader;

import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CloudTransferStationImageInfo;

import java.util.ArrayList;

import manager.CloudImageManager;
import model.ImageItem;
import source.SourceType;

/**
 * Finds the transfer-station photo behind each listed item (null items and items the station
 * does not hold are left out) and hands them on.
 */
public class TransferStationLoader {
    private final SourceType sourceType;

    public TransferStationLoader(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    /** With create, an item the station does not hold yet is put into it. */
    public void load(ArrayList<ImageItem> items, boolean create, LoadCallback<CloudTransferStationImageInfo> callback) {
        ArrayList<CloudTransferStationImageInfo> infos = new ArrayList<>();
        if (items != null && sourceType == SourceType.TRANSFER_STATION) {
            for (ImageItem item : items) {
                if (item == null) {
                    continue;
                }
                CloudTransferStationImageInfo info = CloudImageManager.getInstance().findTransferStationImage(item.getCloudKey());
                if (info == null && create) {
                    info = CloudImageManager.getInstance().createTransferStationImage(item);
                }
                if (info != null) {
                    infos.add(info);
                }
            }
        }
        if (callback != null) {
            callback.onLoaded(infos);
        }
    }
}
