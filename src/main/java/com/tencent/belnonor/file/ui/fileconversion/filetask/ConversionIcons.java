/*
 * Maps a numeric conversion type code to a row's type icon; codes 11 and 100 share one drawable,
 * and any code not listed leaves the ImageView's current image unchanged.
 */
package com.tencent.belnonor.file.ui.fileconversion.filetask;

import android.widget.ImageView;

import com.tencent.belnonor.file.R;

public class ConversionIcons {

    /**
     * Called from the full binds of both list adapters, so the normal and selection lists show the
     * same icon for a type.
     */
    public static void setStatusIcon(ImageView iconView, int conversionType) {
        switch (conversionType) {
            case 1:
                iconView.setImageResource(R.drawable.ic_conversion_word_to_pdf);
                break;
            case 5:
                iconView.setImageResource(R.drawable.ic_conversion_txt);
                break;
            case 8:
                iconView.setImageResource(R.drawable.ic_conversion_xls);
                break;
            case 11:
                iconView.setImageResource(R.drawable.ic_conversion_pdf_to_wps);
                break;
            case 12:
                iconView.setImageResource(R.drawable.ic_conversion_pdf_to_doc);
                break;
            case 13:
                iconView.setImageResource(R.drawable.ic_conversion_ppt_to_pdf);
                break;
            case 14:
                iconView.setImageResource(R.drawable.ic_conversion_image);
                break;
            case 100:
                iconView.setImageResource(R.drawable.ic_conversion_pdf_to_wps);
                break;
            default:
                break;
        }
    }
}
