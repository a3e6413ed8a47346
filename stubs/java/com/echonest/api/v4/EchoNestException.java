// Stand-in for outside code (Echo Nest Java client, served by no registry): the exception its calls throw.
package com.echonest.api.v4;

public class EchoNestException extends Exception {

    public EchoNestException(String message) {
        super(message);
    }

    public EchoNestException(Throwable cause) {
        super(cause);
    }
}
