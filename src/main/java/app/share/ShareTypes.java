/*
 * Static int codes 0 to 3 naming share content kinds.
 */
package app.share;

public class ShareTypes
{

    public ShareTypes()
    {
    }

    public static int typeFile = 1;
    public static int typeImage = 2;
    public static int typeNone = 0;
    public static int typeText = 3;
}
