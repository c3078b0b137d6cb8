/*
 * Wraps a single TipType value in a public field set by the constructor.
 */
package model;

import storage.TipType;

public class CallbackHolder {
    public TipType callback;

    public CallbackHolder(TipType callback){
        this.callback=callback;
    }
}
