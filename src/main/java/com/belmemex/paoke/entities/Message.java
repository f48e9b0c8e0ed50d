/*
 * A mutable value object for one message between two users identified by int ids, holding body
 * text, a long date, a state, a read flag and a message type. Equality and hash cover all seven
 * fields, so changing any field after using a Message as a hash key or set element makes it
 * unreachable there.
 */
package com.belmemex.paoke.entities;

public class Message {
    private int receiveUserId;
    private int sendUserId;
    private String msgBody;
    private long date;
    private int state;
    private boolean isReaded;
    private int msgType;


    /**
     * Leaves the ids, date, state and type at 0, the body null and the read flag false; all
     * messages built this way are equal to each other.
     */
    public Message() {
    }

    public Message(int receiveUserId, int sendUserId, String msgBody,
                   long date, int state, boolean isReaded, int msgType) {
        this.receiveUserId = receiveUserId;
        this.sendUserId = sendUserId;
        this.msgBody = msgBody;
        this.date = date;
        this.state = state;
        this.isReaded = isReaded;
        this.msgType = msgType;
    }

    public int getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(int receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public int getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(int sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit date into 32 bits by XOR of its high and low halves. For example, date
        // 2^32 + 5 XOR 1 keeps 4 after the int cast.
        result = prime * result + (int) (date ^ (date >>> 32));
        // Uses the constants Boolean.hashCode uses: 1231 for true and 1237 for false.
        result = prime * result + (isReaded ? 1231 : 1237);
        result = prime * result
                + ((msgBody == null) ? 0 : msgBody.hashCode());
        result = prime * result + msgType;
        result = prime * result + receiveUserId;
        result = prime * result + sendUserId;
        result = prime * result + state;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact-class check means an instance of a subclass never equals a plain Message,
        // which keeps equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        Message other = (Message) obj;
        if (date != other.date)
            return false;
        if (isReaded != other.isReaded)
            return false;
        // Two null bodies compare equal; a null body never equals a non-null one.
        if (msgBody == null) {
            if (other.msgBody != null)
                return false;
        } else if (!msgBody.equals(other.msgBody))
            return false;
        if (msgType != other.msgType)
            return false;
        if (receiveUserId != other.receiveUserId)
            return false;
        if (sendUserId != other.sendUserId)
            return false;
        if (state != other.state)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Includes every field, body text included, in declaration order.
        return "Message [receiveUserId=" + receiveUserId + ", sendUserId="
                + sendUserId + ", msgBody=" + msgBody + ", date=" + date
                + ", state=" + state + ", isReaded=" + isReaded
                + ", msgType=" + msgType + "]";
    }
}
