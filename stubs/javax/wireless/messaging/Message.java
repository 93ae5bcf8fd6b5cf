package javax.wireless.messaging;

/**
 * Billing stand-in for the SMS API (not served by any registry): the interfaces UiHelper.sendSms
 * uses. No connection for "sms://" exists in the host, so no message is ever delivered.
 */
public interface Message {
}
