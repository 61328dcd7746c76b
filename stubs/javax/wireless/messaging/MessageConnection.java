// Stand-in for JSR-120 Wireless Messaging (the phone's SMS service): the connection an "sms://"
// URL opens on a handset.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	Message newMessage(String type);

	void send(Message message) throws IOException;
}
