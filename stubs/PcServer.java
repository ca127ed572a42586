// Stand-in for the PC side, the program that moves the pointer on the PC: that is another
// program and is not rebuilt here. It listens on port 1234, answers each connection with
// "Connected" as the app reads it, and prints the text that it receives, a line for each
// burst (the app writes a command byte by byte, with no separator).
// Start it with: java stubs/PcServer.java

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class PcServer {
	public static void main(String[] args) throws Exception {
		try (ServerSocket server = new ServerSocket(1234)) {
			while (true) {
				try (Socket sock = server.accept()) {
					new DataOutputStream(sock.getOutputStream()).writeUTF("Connected");
					InputStream in = sock.getInputStream();
					sock.setSoTimeout(50);
					StringBuilder piece = new StringBuilder();
					for (int b = 0; b >= 0; ) {
						try {
							b = in.read();
							if (b >= 0) piece.append((char) b);
						} catch (SocketTimeoutException quiet) {
							if (piece.length() > 0) System.out.println(piece);
							piece.setLength(0);
						}
					}
				}
			}
		}
	}
}
