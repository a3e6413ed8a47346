package com.garlemex.sdk.live.event;

/**
 * The {@code LiveException} is raised with specific type.
 */
public class LiveException extends Exception {

    /**
     * The error type.
     */
    public static enum ErrorType {
        /**
         * API authentication is needed.
         */
        ERROR_NEED_API_AUTH,
        /**
         * Unknown error
         */
        UNKNOWN_ERROR
    }

    /**
     * Set only in the constructor. It may be null, and equals, hashCode and toString all accept
     * null.
     */
    private ErrorType type;

    /**
     * Create a new {@Link LiveException} with specific {@code errorType} and message.
     * 
     * @param errorType
     *        The error type.
     * @param message
     *        The exception's message. See {@link Exception#getMessage()}.
     */
    @SuppressWarnings("javadoc")
    public LiveException(ErrorType errorType, String message) {
        // Same as passing a null cause.
        this(errorType, message, null);
    }

    /**
     * Create a new {@Link LiveException} with specific {@code errorType} and message and a cause.
     * 
     * @param errorType
     *        The error type.
     * @param message
     *        The exception's message. See {@link Exception#getMessage()}.
     * @param cause
     *        The error cause. See {@link Exception#Exception(String, Throwable)}
     */
    @SuppressWarnings("javadoc")
    public LiveException(ErrorType errorType, String message, Exception cause) {
        super(message, cause);
        this.type = errorType;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        LiveException other = (LiveException) obj;
        // Equality uses only the type and the message. The cause and stack trace are ignored, so
        // exceptions raised in different places can be equal.
        if (type != other.type) {
            return false;
        }
        if (getMessage() == null) {
            if (other.getMessage() != null) {
                return false;
            }
        } else if (!getMessage().equals(other.getMessage())) {
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets the type of the current exception.
     * 
     * @return the type of the current exception
     */
    @SuppressWarnings("javadoc")
    public ErrorType getType() {
        return type;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        {
            // Only the type feeds the hash. This stays consistent with equals, since equal
            // exceptions always share a type. Exceptions of one type with different messages
            // collide.
            result = prime * result + ((type == null) ? 0 : type.hashCode());
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "LiveException [type=" + type + ", getMessage()=" + getMessage() + "]";
    }
}
