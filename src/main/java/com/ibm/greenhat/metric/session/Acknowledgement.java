package com.ibm.greenhat.metric.session;

/**
 * Counts the messages received on a session and acknowledges the count in each outbound message.
 *
 * @param <I> inbound message
 * @param <O> outbound message (builder)
 */
public abstract class Acknowledgement<I, O> {

    private int recvMsgNo;

    public void handleInbound(I in) {
        recvMsgNo++;
    }

    public void handleOutbound(O out) {
        handleOutbound(out, recvMsgNo);
    }

    /**
     * Writes the acknowledgement number into the outbound message.
     */
    protected abstract void handleOutbound(O out, int ackNum);

    /**
     * Restarts counting from the given number of received messages.
     */
    protected void reset(int recvMsgNo) {
        this.recvMsgNo = recvMsgNo;
    }

    public int recvMsgNo() {
        return recvMsgNo;
    }
}
