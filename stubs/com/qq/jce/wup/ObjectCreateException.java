// Stands in for the exception of the outside WUP packet library (part of the JCE serialisation
// library), which no registry serves. Thrown when a packet entry cannot be decoded into the asked
// type.
package com.qq.jce.wup;

public class ObjectCreateException extends RuntimeException {

    public ObjectCreateException(String message, Throwable cause) {
        super(message, cause);
    }
}
