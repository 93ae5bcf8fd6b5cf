package javax.wireless.messaging;

/**
 * Billing stand-in (see Message): a text SMS.
 */
public interface TextMessage extends Message {
    void setPayloadText(String text);
}
