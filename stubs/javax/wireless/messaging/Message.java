// Stand-in for JSR-120 Wireless Messaging (the phone's SMS service), which no registry serves and
// MicroEmulator lacks: only the members FishGame.sendSms calls.
package javax.wireless.messaging;

public interface Message {
	void setAddress(String address);
}
