package com.obvidor.tips.model;

/**
 * 产品信息
 */
public class ProductInfo {

	/**
	 * 产品包名
	 */
	public String packageName;
	
	/**
	 * 版本号
	 */
	public String versionName;
	
	/**
	 * 发布的内部编号
	 */
	public int buildNo;
	
	/**
	 * 构造函数
	 */
	public ProductInfo() {}
	
	

	/**
     * 构造函数
     *
     * @param packageName 产品包名
     * @param versionName 版本号
     * @param buildNo 发布的内部编号
     * @param extraStorage 未使用
     * @param reportId 未使用
     * @param reportCount 未使用
     */
    public ProductInfo(String packageName, String versionName,
                       int buildNo, String extraStorage, String reportId, int reportCount) {
        // packageName must be non-empty, or CatfishSdk.init rejects this object with -6.
        this.packageName = packageName;
        this.versionName = versionName;
        this.buildNo = buildNo;
    }
}
