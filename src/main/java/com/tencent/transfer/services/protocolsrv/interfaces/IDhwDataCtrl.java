package com.tencent.transfer.services.protocolsrv.interfaces;

import android.content.Context;

import com.tencent.transfer.services.dataprovider.access.LocalOperateDetail;

/**
 * <pre>
 * 描述：数据层实现发送和接收数据接口定义。
 * 设计基本思想：外部封装数据接口实现类：
 * 	1. 创建对象
 * 	2. 注册进度监听
 * 	3. 请求发送或者接收数据
 * 	4. 释放资源，等待GC
 * 	   a) 接收调用getLastError()返回ERROR_NONE ，getData()返回数据信息，then stop.创建对象
 * 	   b) 发送调用writeBackEnd()，then stop.
 *
 * </pre>
 */
public interface IDhwDataCtrl
{

    /**
     * 通讯录数据
     */
    public static final int DATA_TYPE_CONTACT = 1;

    /**
     * 分组数据
     */
    public static final int DATA_TYPE_GROUP = 2;

    /**
     * 图片数据
     */
    public static final int DATA_TYPE_PHOTO = 3;

    /**
     * 短信
     */
    public static final int DATA_TYPE_SMS = 4;

    /**
     * 数据层收发数据错误代码值定义
     * 
     */
    public enum IDHW_ERROR_CODE
    {
        /**
         * SUCC is 0 and ERROR_NONE is 30010. They are different values, so a check for one never
         * matches the other.
         */
        SUCC(0), // 成功

        RECEIVE_DATA_ERROR(30000), // 接收数据错误

        DATA_TYPE_ERROR(30001), // 数据类型错误

        UNPACKAGE_ERROR(30002),

        PACKAGE_ERROR(30003),

        ENCRYPT_ERROR(30004),

        DECRYPT_ERROR(30005),

        ZIP_ERROR(30005), // 压缩错误

        UNZIP_ERROR(30005),

        READ_DB_ALLID_NULLORZERO(30006), // 读数据库发送一个ALLIDmsg在手机中时，没有读到数据或读数据条数为零

        EXE_DB_ERROR(30007),
        
        READ_DB_ERROR(30008),
        
        PHOTO_ID_ERROR(30009),
        
        ERROR_NONE(30010);
        
        private int value;

        IDHW_ERROR_CODE(int _value)
        {
            value = _value;
        }
        
        /**
         * getLastError() returns an int, so compare its result with this value, not with the enum
         * constant.
         */
        public int toInt(){
            return value;
        }
    }

    /**
     * 数据反馈状态
     * 
     */
    public enum IDHW_NEXT_CODE
    {
        /**
         * 数据反馈给业务层，status告知业务层后续动作
         */

        DATA_STATUS_POST(0),

        /**
         * 错误
         */
        DATA_STATUS_ERROR(1),

        /**
         * 数据为空，但无错误
         */
        DATA_TATUS_DATANULL(3),
        /**
         * 结束
         */
        DATA_STATUS_END(4);

        private int value;

        IDHW_NEXT_CODE(int _value)
        {
            value = _value;
        }
        
        /**
         * The codes skip 2 (0, 1, 3, 4), so do not treat them as contiguous or use ordinal() in
         * their place.
         */
        public int toInt(){
            return value;
        }

    }

    /**
     * 初始化数据层对象
     * 
     * @param _dataCtrlType
     *            DATA_TYPE_CONTACT 通讯录，DATA_TYPE_GROUP 分组， DATA_TYPE_PHOTO 图片
     * @param _opType
     *            0 发送 1接收
     * @param _data
     *            需要发送的数据，接收传null
     * @param context
     *            用于更新数据库
     */
    public void init(int _dataCtrlType, int _opType, byte[] _data, Context context);

    /**
     * 注册进度监听
     * 
     * @param listener
     *            listener Note: Do NOT pass in NULL, unless you know what you are doing.
     */
    public void registerListener(IDhwDataListener listener);

    /**
     * 清除监听
     */
    public void clear();

    /**
     * 获取数据为通信层写的数据，首次请求是数据量信息，后来为具体数据 1. 如果接收调用该接口，中途中断或者接收完调用getLastError()返回ERROR_NONE ，该接口返回数据信息，此时可调用writeBackEnd()，结束数据层 2. 如果发送调用该接口，数据发送完，调用writeBack（）再写数据，调用writeBackEnd()，结束数据层
     * 
     * @param type
     *            请求数据类型SUMMARY：请求数据量, DATA:真实数据
     * @return 返回数据
     */
    public byte[] getData(int type);

    /**
     * 获取数据层下一步操作状态
     * 
     * @return IDHW_NEXT_CODE
     */
    public IDHW_NEXT_CODE hasNext();

    /**
     * 获取操作明细，如操作类型，增，删，改。和成功条目数
     */
    public LocalOperateDetail getLocalOperateDetail();

    /**
     * 将通信层接收到的数据写回数据层，该数据通信层对其进行了压缩加密，数据层只进行拆包和解密解压并存数据库
     * 
     * @param bData
     *            通信层传回的接收数据
     * @return 返回00 表示成功，否则失败需要调用getLastError() 获取错误代码
     */
    public int writeBack(byte[] bData);

    /**
     * 到最后调用该接口，结束数据层
     * 
     * @return 返回00 表示成功，否则失败需要调用getLastError() 获取错误代码
     */
    public int writeBackEnd();

    /**
     * 返回错误代码
     * 
     * @return IDHW_ERROR_CODE
     */
    public int getLastError();

    /**
     * 设置操作数据类型，0 DB数据操作 1 opret回复
     * 
     * @param _opType
     *            0 DB数据操作 1opret回复
     */
    public void setOpType(int _opType);

    /**
     * 获取数据层发送OPRET的数据
     */
    public byte[] getOpretData();

    /**
     * 清空本人联系人，分组，图片
     * 
     * @return true 成功，false，失败
     */
    public boolean delAll();

    public int writeBackOpret(byte[] bData);

    /**
     * 获取数据层控制类型的类型
     */
    int getDataCtrlType();

}
