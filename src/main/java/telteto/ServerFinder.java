/*
 * Finds servers for LoginForm on a background thread. It sends one probe to a multicast address on
 * port 31335, then listens on port 31336 and passes the text of each reply to form.addServer. The
 * loop has no normal exit and ends when an exception is caught and printed.
 */
package telteto;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class ServerFinder extends Thread {
	LoginForm form;

	ServerFinder(LoginForm form) {
		this.form = form;
	}
	
	public void run() {
		// The system property telteto.discovery overrides the group address. A non-multicast
		// address is not joined but still receives the probe directly.
		final String MULTICAST_ADDR = System.getProperty("telteto.discovery", "224.0.0.100");
		final int LISTEN_PORT = 31335;
		final int REPLY_PORT = 31336;
		try {
			byte[] serverAddr = new byte[2048];
			DatagramPacket addrDatagram = new DatagramPacket(serverAddr,
					serverAddr.length);
			MulticastSocket receivingSocket;
			receivingSocket = new MulticastSocket(REPLY_PORT);
			if (InetAddress.getByName(MULTICAST_ADDR).isMulticastAddress())
				receivingSocket.joinGroup(InetAddress.getByName(MULTICAST_ADDR));
			DatagramSocket socket = new DatagramSocket();
			// The probe is two zero bytes; only its arrival matters here.
			byte[] buffer = new byte[2];
			DatagramPacket dgram = new DatagramPacket(buffer, buffer.length,
					InetAddress.getByName(MULTICAST_ADDR), LISTEN_PORT);
			socket.send(dgram);
			while (true) {
				// receive shrinks the packet length to the last datagram's size. Resetting it
				// keeps a longer later reply from being cut short.
				addrDatagram.setLength(serverAddr.length);
				receivingSocket.receive(addrDatagram);
				// Bytes are decoded with the platform default charset, and each reply is added as
				// its own combo entry, duplicates included.
				form.addServer( new String(serverAddr, 0, addrDatagram.getLength()) );
			}
		} catch (Exception e) {
			System.out.println("Exception: " + e.toString());
		}
	}
}
