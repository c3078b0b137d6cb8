/*
 * Maps a local data type code to another numbering: 2 gives 4, 3 gives 16, 4 gives 5, 5 gives 2,
 * and every other value, 0 and 1 included, gives 1.
 */
package com.tencent.transfer.services.localdata.process;

public class LocalDataImportUtil
{
    public static int dataTypeConvert(final int dataType) {
        int converted = 1;
        switch (dataType) {
            case 2: {
                converted = 4;
                break;
            }
            case 3: {
                converted = 16;
                break;
            }
            case 4: {
                converted = 5;
                break;
            }
            case 5: {
                converted = 2;
                break;
            }
        }
        return converted;
    }
}
