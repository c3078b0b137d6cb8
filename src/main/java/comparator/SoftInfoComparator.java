package comparator;

import com.tencent.belnonor.ui.software.restore.SoftRestoreInfo;

import java.util.Comparator;

/**
 * Order of the restore choose list by status: entries to download or install (1, 2) first, then
 * those whose installed version differs (4, 5), installed ones (3) last.
 */
public class SoftInfoComparator implements Comparator<SoftRestoreInfo> {
    @Override
    public int compare(SoftRestoreInfo left, SoftRestoreInfo right) {
        return rank(left.status) - rank(right.status);
    }

    private static int rank(int status) {
        switch (status) {
            case 1:
            case 2:
                return 0;
            case 4:
            case 5:
                return 1;
            case 3:
                return 2;
            default:
                return 0;
        }
    }
}
