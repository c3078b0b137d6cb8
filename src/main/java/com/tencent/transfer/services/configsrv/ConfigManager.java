/*
 * Typed key-value settings store on Android SharedPreferences. The constructor opens one
 * preferences file named SettingInfo, and every getter and setter turns its ConfigValueTag into a
 * string key through getValue. Reads return the caller's default when the key is absent, and
 * writes and removeValue commit at once.
 */
package com.tencent.transfer.services.configsrv;

import android.content.SharedPreferences;

import bratetec.AppContextHolder;

public class ConfigManager implements IConfigManager {

    private SharedPreferences setting = null;
    private SharedPreferences.Editor editor = null;

    public ConfigManager() {
        // Reads AppContextHolder.context at construction, so that context must be set before a
        // ConfigManager is created.
        this.setting = AppContextHolder.context.getSharedPreferences("SettingInfo", 0);

        if (this.setting != null) {
            // A single Editor is kept and reused by every setter and by removeValue.
            this.editor = this.setting.edit();
        }
    }

    /*
     * 获取字符串型配置
     */
    public String getStringValue(ConfigValueTag aKey, String aDefaultV) {
        return this.setting.getString(aKey.getValue(), aDefaultV);
    }

    /*
     * 获取整型型配置
     */
    public int getIntValue(ConfigValueTag aKey, int aDefaultV) {
        // Each key must be read with its stored type: calling getIntValue on a key saved with
        // setStringValue makes SharedPreferences throw ClassCastException.
        return this.setting.getInt(aKey.getValue(), aDefaultV);
    }

    /*
     * 获取浮点型配置
     */
    public float getFloatValue(ConfigValueTag aKey, float aDefaultV) {
        return this.setting.getFloat(aKey.getValue(), aDefaultV);
    }

    /*
     * 获取长整型配置
     */
    public long getLongValue(ConfigValueTag aKey, long aDefaultV) {
        return this.setting.getLong(aKey.getValue(), aDefaultV);
    }

    /*
     * 获取布尔型配置
     */
    public boolean getBooleanValue(ConfigValueTag aKey, boolean aDefaultV) {
        return this.setting.getBoolean(aKey.getValue(), aDefaultV);
    }

    /*
     * 设置字符串型配置
     */
    public void setStringValue(ConfigValueTag aKey, String aNewV) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        this.editor.putString(aKey.getValue(), aNewV).commit();
    }

    /*
     * 设置整型型配置
     */
    public void setIntValue(ConfigValueTag aKey, int aNewV) {
        this.editor.putInt(aKey.getValue(), aNewV).commit();
    }

    /*
     * 设置浮点型配置
     */
    public void setFloatValue(ConfigValueTag aKey, float aNewV) {
        this.editor.putFloat(aKey.getValue(), aNewV).commit();
    }

    /*
     * 设置长整型配置
     */
    public void setLongValue(ConfigValueTag aKey, long aNewV) {
        this.editor.putLong(aKey.getValue(), aNewV).commit();
    }

    /*
     * 设置布尔型配置
     */
    public void setBooleanValue(ConfigValueTag aKey, boolean aNewV) {
        this.editor.putBoolean(aKey.getValue(), aNewV).commit();
    }

    /*
     * 删除该key的配置值
     */
    public void removeValue(ConfigValueTag aKey) {
        this.editor.remove(aKey.getValue()).commit();
    }

}
