// Stand-in for the Taiji permission-guide SDK's SolutionModels (no registry serves it): the
// solution struct that carries one guide solution (its ids, type and encoded help data), written as
// a JCE struct so that it can be encoded and stored on the phone. The fields are written in
// declaration order under tags 0, 1, 2, ...
package com.tencent.qqpimsecure.taiji;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public class SolutionModels {

    /** One solution: which adapter it belongs to, its ids, its type and its encoded data. */
    public static final class Solution extends PrileLia {
        public int adapterId = 0;
        public long commSoluId = 0;
        public long extSoluId = 0;
        public int soluType = 0;
        public byte[] soluData = null;
        public int policyId = 0;

        @Override
        public void writeTo(JceOutputStream os) {
            os.write(adapterId, 0);
            os.write(commSoluId, 1);
            os.write(extSoluId, 2);
            os.write(soluType, 3);
            if (soluData != null) {
                os.write(soluData, 4);
            }
            os.write(policyId, 5);
        }

        @Override
        public void readFrom(JceInputStream is) {
            adapterId = is.read(adapterId, 0, false);
            commSoluId = is.read(commSoluId, 1, false);
            extSoluId = is.read(extSoluId, 2, false);
            soluType = is.read(soluType, 3, false);
            soluData = is.read(soluData, 4, false);
            policyId = is.read(policyId, 5, false);
        }
    }
}
