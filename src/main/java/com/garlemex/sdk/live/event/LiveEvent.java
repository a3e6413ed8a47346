package com.garlemex.sdk.live.event;

/**
 * The {@code LiveEvent} represents a live event.
 */
public final class LiveEvent {

    /**
     * All three fields are set only in the constructor, so an event never changes and can serve as
     * a map key.
     */
    private String message;

    private long   currentTime;

    private long   messageTime;

    /**
     * Create a new {@link LiveEvent}.
     * 
     * @param message
     *        The message of the event.
     * @param currentTime
     *        The current time of the stream.
     * @param messageTime
     *        The time of the event.
     */
    public LiveEvent(final String message, final long currentTime, final long messageTime) {
        super();

        this.message = message;
        this.currentTime = currentTime;
        this.messageTime = messageTime;
    }

    /**
     * @return the message
     */
    public final String getMessage() {
        return this.message;
    }

    /**
     * @return the currentTime
     */
    public final long getCurrentTime() {
        return this.currentTime;
    }

    /**
     * @return the messageTime
     */
    public final long getMessageTime() {
        return this.messageTime;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        LiveEvent other = (LiveEvent) obj;
        // Events are equal only when the message and both times all match. A null message equals
        // only another null message.
        if (this.currentTime != other.currentTime) {
            return false;
        }
        if (this.message == null) {
            if (other.message != null) {
                return false;
            }
        } else if (!this.message.equals(other.message)) {
            return false;
        }
        if (this.messageTime != other.messageTime) {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each long is folded to an int by XOR of its high and low 32 bits, e.g. 0x1_00000002
        // gives 3. The fields are combined by multiplying by 31, covering the same fields as
        // equals.
        result = prime * result + (int) (this.currentTime ^ (this.currentTime >>> 32));
        result = prime * result + ((this.message == null) ? 0 : this.message.hashCode());
        result = prime * result + (int) (this.messageTime ^ (this.messageTime >>> 32));
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        return "LiveEvent [message=" + this.message + ", currentTime=" + this.currentTime
                + ", messageTime=" + this.messageTime + "]";
    }

}
