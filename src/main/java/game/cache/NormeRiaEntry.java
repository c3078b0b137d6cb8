/*
 * Holder for one package name stored by NormeRiaCache.
 */
package game.cache;

public class NormeRiaEntry {
    public String packageName;
}
