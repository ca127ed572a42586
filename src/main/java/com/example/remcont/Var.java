/*
 * Holds the one shared connection state: the socket, its streams, the message waiting to be sent
 * and the mouse sensitivity. Con starts a thread that connects to the stored address on port 1234
 * and opens both streams. SendMsg writes the text last given to SetMsg on the sender thread. Recv
 * reads one reply on a new thread and sets sockConnected from it. SetString must come before Con,
 * and the streams Con creates are what SendMsg, Recv and CleanUp use.
 */
package com.example.remcont;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Var {
	Socket sock;
	DataOutputStream out;
	DataInputStream in;
	String sMsg = "";
	
	static String ipAd = "";
	
	/**
	 * sockCreate turns true only after the socket and both streams exist, and CleanUp sets it back
	 * to false.
	 */
	Boolean sockCreate = false;
	Boolean sockConnected = false;
	
	//Standards - Mouse Sensitivity -> 2 - 4
	int xSpeed = 2;
	int ySpeed = 2;
	
	// One thread sends every message, one after another in the order of the calls.
	ExecutorService sender = Executors.newSingleThreadExecutor();
	
	    private static final Var INSTANCE = new Var();

	    public static Var GetInstance(){
	        return INSTANCE;
	    }
	    
	    public void CleanUp() {
	    	// The speeds are not reset here, so the sensitivity carries over to the next
	    	// connection on this instance.
	    	sMsg = "";
	    	sockCreate = false;
	    	try {
				out.close();
				sock.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	    
	    public void SetString(String ip) {
	    	ipAd = ip;
	    }
	    public void Con() {
	    	// Each call starts a new thread. Connect keeps the address it was given, so a later
	    	// SetString does not change a connection already started.
	    	new Thread(new Connect(ipAd)).start();
	    }
	    
	    public void SetMsg(String msg) {
	    	sMsg = msg;
	    }
	    
	    public void SendMsg() {
	    	// Send copies sMsg when built, so a later SetMsg does not change a message already
	    	// started.
	    	sender.execute(new Send(sMsg));
	    }
	    
	    public void Recv() {
	    	new Thread(new Recieve()).start();
	    }
	    
	    class Send implements Runnable {
	    	String msg;
	    	
	    	public Send(String s) {
	    		msg = s;
	    	}
	    	
	    	public void run() {
	    		try {
					// writeBytes sends only the low byte of each character, and messages go out
					// with no length prefix or separator between them.
					out.writeBytes(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    }
	    
	    class Recieve implements Runnable {
	    	public void run() {
	    		try {
					// readUTF expects a two-byte length followed by the text. Any reply other than
					// "Connected" clears sockConnected, and an I/O error leaves it unchanged.
					if("Connected".equals(in.readUTF()))
						sockConnected = true;
					else
						sockConnected = false;
					
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    }
	    
	    public class Connect implements Runnable{

	    	private String ipAd;
	    	
	    	public Connect(String ipAd) {
	    		this.ipAd = ipAd;
	    	}
	    	
		    public void run() {
		        try {
		        	sock = new Socket(ipAd, 1234);
					out = new DataOutputStream(sock.getOutputStream());
					in = new DataInputStream(sock.getInputStream());
					sockCreate = true;
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		}
}
