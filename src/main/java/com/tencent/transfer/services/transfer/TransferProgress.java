/*
 * Turns engine state changes into an overall percentage from 0 to 100. Fixed milestones cover init
 * (1, 2), data begin (7), data end (97), sync end (98, 99) and completion (100); transferring
 * states are interpolated between 7 and 96. Every result is kept in the static mLastProgress,
 * which a cancelled ALL_END and a zero total reuse. All state is static and shared by every caller
 * in the process.
 */
package com.tencent.transfer.services.transfer;

import com.tencent.transfer.services.transfer.ITransferDef.ETransDataType;
import com.tencent.transfer.services.transfer.ITransferEngineObsrv.TransEngineStateMsg.ETransEngineState;
import com.tencent.transfer.services.transfer.ITransferEngineObsrv.TransEngineStateResult.ETransEngineRes;
import com.tencent.wscl.common.util.LogUtil;

/**
 * Maps transfer engine states to an overall progress percentage.
 */
public class TransferProgress {

    private static final String TAG = "TransferProgress";

    private static final int SYNC_ALL_BEGIN = 0;// 开始传输

    private static final int SYNCINIT_BEGIN = 1;// 开始初始化


    private static final int SYNCINIT_END = 2;// 初始化结束

    /**
     * Last value returned by countProgress across all calls; ETState_ALL_BEGIN and unlisted states
     * set it back to 0.
     */
    private static int mLastProgress = 0;

    private static final int DATA_END = 97;// 传送数据结束

    private static final int SYNCEND_BEGIN = 98;// 收尾工作开始

    private static final int SYNCEND_END = 99;//收尾schedule

    private static final int SYNC_ALL_END = 100;// 传送数据结束

    private static final int FIRST_DATA_BEGIN = 7;// transfer begin

    /**
     * Equal to FIRST_DATA_BEGIN, so every data type begins at 7 whatever came before.
     */
    private static final int OTHER_DATA_BEGIN = 7;// transfer begin

    /**
     * Start of the interpolation range, set at each ETSTATE_DATA_BEGIN and 0 until the first one.
     */
    private static int mDataBeginProgress = 0;

    public static int countProgress(ETransEngineState state,
                                    ETransEngineRes transEngineRes, ETransDataType dataType, int currentIndex,
                                    int total, boolean isTransfer) {
        int temProgress = 0;
        LogUtil.i(TAG, "TransferProgress"
                + " state = " + state
                + " dataType = " + dataType
                + " currentIndex = " + currentIndex
                + " total = " + total);
        switch (state) {
            case ETSTATE_INIT://init
                temProgress = SYNCINIT_BEGIN;
                break;
            case ETSTATE_INIT_END://init end
                temProgress = SYNCINIT_END;
                break;
            case ETSTATE_DATA_BEGIN://transfer begin
                temProgress = countDataBeginProcess(dataType);
                break;
            case ETSTATE_DATA_TRANSFERING://transferring
                temProgress = getDataProgress(dataType, currentIndex, total, isTransfer);
                break;
            case ETSTATE_DATA_END:// one type end
                temProgress = getDataEndProcess(dataType);
                break;
            case ETSTATE_SYNCEND://start last end
                temProgress = SYNCEND_BEGIN;
                break;
            case ETSTATE_SYNCEND_CONFIRM:
                temProgress = SYNCEND_END;
                break;
            // A cancelled run keeps the previous percentage; otherwise the result is 100. The case
            // then continues into default, which only breaks.
            case ETState_ALL_END://all end AND CHECK canceled end
                if (transEngineRes == ETransEngineRes.ETRANSENGINE_CANCEL) {
                    temProgress = mLastProgress;
                } else {
                    temProgress = SYNC_ALL_END;
                }
            default:
                break;
        }
        mLastProgress = temProgress;
        return temProgress;

    }

    private static int countDataBeginProcess(ETransDataType dataType) {
        mDataBeginProgress = (mLastProgress == SYNCINIT_END ? FIRST_DATA_BEGIN
                : OTHER_DATA_BEGIN);
        return mDataBeginProgress;
    }

    /**
     * Returns the value recorded at the last data begin, so a transferring state seen before any
     * data begin interpolates from 0.
     */
    private static int getDataBeginProcess() {
        return mDataBeginProgress;
    }

    private static int getDataEndProcess(ETransDataType dataType) {
        return DATA_END;
    }

    /**
     * Scales the index into the range from 7 to 96. With begin 7 and end 97 the span is 89, so
     * index 50 of total 100 gives 89*50/100 = 44, plus 7 = 51, and an index equal to total gives
     * 96. A total of 0 returns the last progress instead of dividing by zero. The result is
     * clamped to 0..100.
     */
    private static int getDataProgress(ETransDataType dataType, int progress,
                                       int total, boolean isTransfer) {
        int dataProgress = 0;
        if (total == 0) {
            dataProgress = mLastProgress;

        } else {
            // calculation of single percentage progress
            //start is getDataBeginProcess()
            //end is getDataEndProcess(dataType)
            int percentage = (getDataEndProcess(dataType)
                    - getDataBeginProcess() - 1) * progress / total;
            dataProgress = percentage + getDataBeginProcess();
            if (dataProgress > SYNC_ALL_END) {
                dataProgress = SYNC_ALL_END;
            } else if (dataProgress < 0) {
                dataProgress = 0;
            }
        }
        return dataProgress;
    }


}
