package app.syncdata;

import java.io.Serializable;

/**
 * Serializable because ServerDataStore writes lists of these with ObjectOutputStream.
 */
public class LocalDataItem implements Serializable {
    public String value;

}
