package com.tencent.transfer.services.dataprovider.media.dataProcess;

import android.content.Context;

import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.tool.TransferConstants;

/**
 * Streamed audio is saved to TransferConstants.SAVE_DIR, the same directory MusicListProvider
 * uses.
 */
public class MusicProvider extends MediaProvider {
    public final static String musicSavePath = TransferConstants.SAVE_DIR;
    public static final DataTypeDef mDataType = DataTypeDef.DATA_AUDIO_STREAM;



	public MusicProvider(Context context) {
		super(context);
	}

	@Override
	public DataTypeDef getDataCtrlType() {
		return mDataType;
	}

    @Override
    protected String getDefaultSavePath() {
        return musicSavePath;
    }

}
