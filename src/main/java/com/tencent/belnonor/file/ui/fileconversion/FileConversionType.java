/*
 * Source-retained annotation holding int codes 0 to 8 for conversions between PDF and Word, Excel,
 * PPT or images; it leaves no trace at runtime.
 */
package com.tencent.belnonor.file.ui.fileconversion;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 文件转换类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface FileConversionType {
    int PDF2Word = 0;
    int PDF2Excel = 1;
    int PDF2PPT = 2;
    int PDF2Image = 3;
    int Word2PDF = 4;
    int Excel2PDF = 5;
    int PPT2PDF = 6;
    int PDF2SINGLE_IMGE = 7;
    int PDF2LONG_IMG = 8;
}
