/*
 * Adapts the shared media provider to audio streams, reporting DATA_AUDIO_STREAM as its data type
 * and supplying one fixed default save directory.
 */
package com.tencent.transfer.services.dataprovider.media.dataProcess;

import android.content.Context;

import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.tool.Constant;

/**
 * Streamed audio is saved to Constant.SDCARD_MUSIC_DIR, the same directory MusicListProvider
 * uses.
 */
public class MusicProvider extends MediaProvider {
    public final static String musicSavePath = Constant.SDCARD_MUSIC_DIR;
    public static final DataTypeDef mDataType = DataTypeDef.DATA_AUDIO_STREAM;



	public MusicProvider(Context context) {
		super(context);
	}

	@Override
	public DataTypeDef getDataCtrlType() {
		return mDataType;
	}

    /**
     * Returns the same directory on every device; unlike the picture and video providers, no
     * device model check is made here.
     */
    @Override
    protected String getDefaultSavePath() {
        return musicSavePath;
    }

}
