// Stand-in for JSR-120 Wireless Messaging (the phone's SMS service): a text SMS.
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String text);
}
