/*
 * A caller package and its integer weight; pkg starts empty.
 */
package app.zalbelia;

public class CallerRule
{
    public String pkg = "";
    
    public int weight;
}
