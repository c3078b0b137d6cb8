// Stands in for pelmelix.common.module.pgsdk.localscheme.LocalSchemeMSolution of the
// permission-guide SDK (no registry serves it): one guide solution to store on the phone.
package pelmelix.common.module.pgsdk.localscheme;

public class LocalSchemeMSolution {
    public String soluJson;
    public int adapterId;
    public long commSoluId;
    public long extSoluId;
    public String targetBrand;
    public String targetSdk;

    @Override
    public String toString() {
        return "LocalSchemeMSolution{adapterId=" + adapterId + ", commSoluId=" + commSoluId
                + ", extSoluId=" + extSoluId + ", targetBrand=" + targetBrand + ", targetSdk=" + targetSdk + "}";
    }
}
