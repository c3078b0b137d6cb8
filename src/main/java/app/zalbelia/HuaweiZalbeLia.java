package app.zalbelia;

/**
 * 华为安装规则
 * cmdSwitch 开关
 * allPkg 是否授权所有应用
 * installApps 授权应用列表，|| 分割
 * extraParams 附加参数，|| 分割，key;value;type
 * callers 调用方权重列表，|| 分割
 */
public class HuaweiZalbeLia extends ZalbeLia
{
    
}
