package org.farng.mp3;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The class indicates that the tag is invalid.
 */
public class InvalidTagException extends TagException {



    public InvalidTagException() {
    }


    public InvalidTagException(String message) {
        super(message);
    }


    public InvalidTagException(String message, Throwable cause) {
        super(message, cause);
    }


    public InvalidTagException(Throwable cause) {
        super(cause);
    }
    
    /**
     * Overridden to prevent this exception from being serialized.
     */
    private void readObject(ObjectInputStream in){
        throw new UnsupportedOperationException("Cannot read from Input Stream: "+in.toString());
    }

    /**
     * Overridden to prevent this exception from being serialized.
     */
    private void writeObject(ObjectOutputStream out) {
        throw new UnsupportedOperationException("Cannot write to Output Stream: "+out.toString());
    }
    
}
