/*
 * Lists the types an extra parameter value can declare, each tagged with its numeric code.
 */
package app.zalbelia;

public enum ValueType
{
    INT(0), BOOLEAN(1), STRING(2), CHAR(3), FLOAT(4), SHORT(5), DOUBLE(6), BYTE(7), LONG(8);
    
    int value;
    
    private ValueType(int value)
    {
        this.value = value;
    }
    
    /**
     * Maps a code back to its constant; any code outside 0 to 8, such as 9, becomes STRING instead
     * of failing.
     */
    public static ValueType from(int v)
    {
        switch (v)
        {
            case 0:
                return INT;
            case 1:
                return BOOLEAN;
            case 2:
                return STRING;
            case 3:
                return CHAR;
            case 4:
                return FLOAT;
            case 5:
                return SHORT;
            case 6:
                return DOUBLE;
            case 7:
                return BYTE;
            case 8:
                return LONG;
            default:
                return STRING;
        }
    }
}
