/*
 * One extra parameter: its raw string value and its declared type.
 */
package app.zalbelia;

public class ExtraParam
{
    public String value;
    
    public ValueType type;
}
