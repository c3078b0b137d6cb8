// Stands in for tmsdkforclean.fg.module.cleanV2.RubbishHolder of the phone-cleaning SDK (no
// registry serves it): the outcome of a scan, all rubbish found and the part suggested for
// cleaning, in bytes.
package tmsdkforclean.fg.module.cleanV2;

public class RubbishHolder {

    private final long allRubbishFileSize;
    private final long suggestRubbishFileSize;

    public RubbishHolder(long allRubbishFileSize, long suggestRubbishFileSize) {
        this.allRubbishFileSize = allRubbishFileSize;
        this.suggestRubbishFileSize = suggestRubbishFileSize;
    }

    public long getAllRubbishFileSize() {
        return allRubbishFileSize;
    }

    public long getSuggetRubbishFileSize() {
        return suggestRubbishFileSize;
    }
}
