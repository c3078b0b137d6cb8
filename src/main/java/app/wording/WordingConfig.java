/*
 * Wording entries from one config file, each stored under its integer id.
 */
package app.wording;

import app.config2.ConfigResult;

import java.util.Map;

public class WordingConfig extends ConfigResult
{
    /**
     * 结构
     * Map<Key, WordingItem>这里Key用int型
     */
    public Map<Integer, WordingItem> entries;

}
