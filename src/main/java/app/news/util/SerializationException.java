/*
 * Unchecked wrapper that SerializeUtil throws for any failure while writing or reading
 * Java-serialized objects.
 */
package app.news.util;

public class SerializationException extends RuntimeException{

    public SerializationException(){
        super();
    }

    public SerializationException(Throwable e){
        super(e);
    }

}
