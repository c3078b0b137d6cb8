package com.tencent.belnonor.apps.gamereservate.serve.object;

/**
 * 游戏预约状态
 */
public enum ReservationStatus {

    /**
     * Ordinals are parceled by GameReservationAccountInfo, so add new constants only at the end.
     */
    DEFAULT,//默认状态
    NO_RESERVATION,//未预约
    RESERVATED,//已预约
    RESERVATING,//预约中
    CAN_DOWNLOAD,//可下载

}
