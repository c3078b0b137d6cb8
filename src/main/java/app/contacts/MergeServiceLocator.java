/*
 * Hands out the shared ContactMergeImpl instance as the MergeProcessor.
 */
package app.contacts;

import callback2.MergeProcessor;

public class MergeServiceLocator
{

    public static MergeProcessor getMergeService()
    {
        return ContactMergeImpl.getInstance();
    }

}
