package com.tencent.transfer.services.localdata.access;

public class LocalImportResult {
    public int add = 0; //新增条数
    public int update = 0;//更新条数
    public int all = 0;//文件总条数
    public int repeat = 0;//重复条数
    public int result = 0;//返回值类型，0是成功、否则是错误码
}
