// Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: the message type.
package javax.wireless.messaging;

/**
 * Empty here, while JSR 120's Message declares getAddress, setAddress and getTimestamp.
 */
public interface Message {
}
