package com.renberen.cmdproc;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * Mini http client for simple one command exchange. The POST header is prepared
 * in advance and the form-encoded body is appended to it for each request.
 */
public class WCPHttpClient {
	/**
	 * Ends with "Content-Length: ", so a request is this string, then the body length, a blank
	 * line and the body.
	 */
	protected String HttpHeaderStr;
	protected int PortNumber;
	protected int ConTimeout;
	protected int PortIndex;

	protected InetSocketAddress HostAddress;
	protected InetSocketAddress[] LocalAddressBuf;

	protected String HostAddressStr;
	protected String HostPathStr;

	/**
	 * Default WCP TCP port number 
	 */
	public final static int DEFAULT_PORT_NUMBER = 80;

	/**
	 * POST form field prefix for numbered command requests.
	 */
	public final static String SREQ_TOKEN = "SREQ";
	/**
	 * POST form field for a script of commands.
	 */
	public final static String SCRYPT_TOKEN = "SCRYPT";
	
	
	/**
	 * Constructor - Creates HTTP client with the provided web (http) host address and
	 * store path for configuration and status pages. 
	 * @param hostAddressStr - web (http) host address
	 * @param hostPathStr - Path on the server where configuration or status pages are stored.
	 */
	public WCPHttpClient(String hostAddressStr, String hostPathStr) {
		this.HostAddressStr = hostAddressStr;
		this.HostPathStr = hostPathStr;
		PortNumber = DEFAULT_PORT_NUMBER;
		// The header uses host and path, so it is built only after both are set.
		ConstructHttpHeader();
		PortIndex = 0;
		LocalAddressBuf = GetLocalPort();
		HostAddress = new InetSocketAddress(HostAddressStr, PortNumber);
		// Milliseconds, used both for connecting and for each read.
		ConTimeout = 5000;
		}


	
	/**
	 * Constructor - Creates HTTP client with the provided web (http) host address and connection timeout. 
	 * @param hostAddressStr - web (http) host address
	 * @param hostPathStr - Path on the server where configuration or status pages are stored.
	 * @param timeout - connection timeout (maximum time for connection)
	 */
	public WCPHttpClient(String hostAddressStr, String hostPathStr, int timeout) throws Exception {
		this(hostAddressStr, hostPathStr);
		ConTimeout = timeout;
	}
	
	
	/**
	 * Change TCP port number for the embedded HTTP server.
	 * Default port number for HTTP communication is 80.
	 * @param port	TCP port number
	 */
	public void SetPort(int port) {
		if(PortNumber != port) {
			PortNumber = port;
			// Header and target address are rebuilt only when the port actually changes.
			ConstructHttpHeader();
			HostAddress = new InetSocketAddress(HostAddressStr, PortNumber);
		}
	}
	
	
	/**
	 * Change Host for the next connection/request.
	 * @param hostAddress	Target host address
	 */
	public void SetHost(String hostAddress) {
		this.HostAddressStr = hostAddress;
		ConstructHttpHeader();
		HostAddress = new InetSocketAddress(HostAddressStr, PortNumber);
	}
	
	/**
	 * Change Path to the same host on the next connection/request.
	 * @param hostPath	Target path on the host
	 */
	public void SetPath(String hostPath) {
		this.HostPathStr = hostPath;
		ConstructHttpHeader();
		HostAddress = new InetSocketAddress(HostAddressStr, PortNumber);
	}

	
	/**
	 * Get (next) local socket address for the POST request.
	 * Local addresses are used in round robin order.
	 * 
	 * @return A new local socket address for use with the POST command. 
	 */
	public InetSocketAddress GetNextAddress() {
		// Cycles 0, 1, 2, 0 ... over the three-entry table.
		InetSocketAddress socketAddr = LocalAddressBuf[PortIndex++];
		if(PortIndex >= LocalAddressBuf.length)
			PortIndex = 0;
		return socketAddr;
	}

	
	/**
	 * Get 3 ephemeral local ports (other than 80) to use in round robin for each new Post.
	 * @return Local socket address table to use in round robin manner for each new TCP client.
	 */
	private InetSocketAddress[] GetLocalPort() {
		// Binding to null takes an ephemeral port. Only its number is kept, with a wildcard
		// address, and the socket is closed. Port 80 is rejected and that slot is tried again.
		System.out.print("Local ports obtained: ");
		Socket socket;
		InetSocketAddress[] socketAddressTab = new InetSocketAddress[3];
		try {
			for(int i=0 ; i < socketAddressTab.length ; i++) {
				socket = new Socket();
				socket.setReuseAddress(true);
				socket.bind(null);
				socketAddressTab[i] = new InetSocketAddress(socket.getLocalPort());
				socket.close();
				if(socketAddressTab[i].getPort() == 80)
					i--;
				else
					System.out.print(socketAddressTab[i].getPort() + "  ");
			}
			System.out.println();
		}
		catch(Exception e) {
			// After a failure the table can hold null entries. Binding a socket to a null address
			// lets the system choose the port.
			System.out.print("Failed to obtain local ports: ");
		}
		return socketAddressTab;
	}
	
	
	/**
	 * Build the header sent with POST requests.
	 */
	public void ConstructHttpHeader() {
		HttpHeaderStr = "POST ";
		if(HostPathStr != null)
			HttpHeaderStr += HostPathStr;
			
		// With a null path the request line has no target between "POST" and the version.
		HttpHeaderStr += " HTTP/1.1\r\nCache-Control: no-cache\r\nPragma: no-cache\r\nUser-Agent: WCP HTTP Client\r\n";
		HttpHeaderStr += "Host: " + HostAddressStr + "\r\n";
		HttpHeaderStr += "Accept: text/html\r\n";
		HttpHeaderStr += "Connection: close\r\n";
		HttpHeaderStr += "Content-type: application/x-www-form-urlencoded\r\n";
		HttpHeaderStr += "Content-Length: ";
	}

	
	public int GetConnectTimeout() { return ConTimeout; }

	public void SetConnectTimeout(int timeoutMs) {
		// Negative values become 0, which for Java sockets means waiting without limit.
		if(timeoutMs >= 0)
			ConTimeout = timeoutMs;
		else
			ConTimeout = 0;
	}
	
	
	/**
	 * Simple post command for a single SREQ with a single response.
	 * @param reqStr - command to send (a single SCmd request)
	 * @return Second ';'-separated field of the response, the whole response if it has none,
	 *         or null on failure.
	 */
	public String DoPostCmd(String reqStr) {
		String resultStr = null;
		if(reqStr != null && reqStr.length() > 0) {
			Properties cmdProps = new Properties();
			// A single command is always sent as SREQ1.
			cmdProps.put(SREQ_TOKEN+1, reqStr);
			resultStr = DoPostCmd(cmdProps);
			try {
		        // Keeps the second ';' field: "<html>OK;42;x" gives "42". A null post result makes
		        // split throw, which yields null.
		        String[] responseBlock = resultStr.split(";");
		        if(responseBlock != null && responseBlock.length >= 2) resultStr = responseBlock[1];
			}
			catch(Exception e) {
				resultStr = null;
			}
		}
		return resultStr;
	}

	/**
	 * Post SCmd commands embedded in the provided properties. 
	 * If a script is present it is sent in place of the SCmd commands.
	 * 
	 * Keys for property records for script mode:
	 *   - SCRYPT - script body
	 * 
	 * Keys for property records for SCmd mode, numbered consecutively from 1:
	 *   - SREQ1
	 *   - SREQ2
	 *   - SREQ3
	 *   ...
	 *
	 * @param cmdProps - Commands to send in properties.
	 * @return Response from the WCP HTTP server starting at the "<html>" tag, or null on failure.
	 */
	public String DoPostCmd(Properties cmdProps) {
		int	i;
		OutputStream out;
		String s, req;
		StringBuffer buffer;
		Socket socket = null;
		byte[] packetBuf;
		BufferedReader in;
		
		for(int attempt = 1; ; attempt++) {
			try {
				// A script takes precedence, and SREQ entries are ignored when SCRYPT is present.
				s = cmdProps.getProperty(SCRYPT_TOKEN);
				if(s == null) {
					i = 1;
					s = "";
					// Numbering stops at the first gap. With SREQ1, SREQ2 and SREQ4 only the first
					// two are sent, for example "SREQ1=a%3Db&SREQ2=x".
					while((req = cmdProps.getProperty(SREQ_TOKEN+i)) != null) {
						if(i > 1) s += '&';
						s += SREQ_TOKEN+i+'='+URLEncoder.encode(req, "UTF-8");
						++i;
					}
				}
				else {
					s = SCRYPT_TOKEN+"="+URLEncoder.encode(s, "UTF-8");
				}
				// With nothing to send, return null without connecting. An empty SCRYPT still
				// sends "SCRYPT=".
				if(s.length() == 0) return null;
				// Content-Length is the body's character count. URL encoding keeps the body ASCII,
				// so this equals its byte count: "SREQ1=abc" gives "Content-Length: 9".
				packetBuf = (HttpHeaderStr + s.length() + "\r\n\r\n" + s).getBytes();
				socket = new Socket();
				// Reuse lets a rotated local port be bound again while its earlier connection
				// lingers in TIME_WAIT.
				socket.setReuseAddress(true);
				socket.setSoTimeout(ConTimeout);
				socket.bind(GetNextAddress());

				socket.connect(HostAddress, ConTimeout);
				out = socket.getOutputStream();
				out.write(packetBuf, 0, packetBuf.length);
				out.flush();
				buffer = new StringBuffer();
				in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				// Reads until the server closes the connection, as the Connection: close header
				// requests.
				while((s = in.readLine()) != null)
					buffer.append(s + "\n");
				socket.close();
				// The status line and headers are dropped. Without an "<html>" tag, substring
				// throws and null is returned.
				return buffer.substring(buffer.indexOf("<html>"));
			}
			catch(Exception e) {
				System.out.println(" Thread: " + Thread.currentThread().getName() + " Exception in communication handler: " + e.toString());
				try {
					socket.close();
					// After a timeout the local ports are refreshed, but the request is not
					// retried.
					if(e instanceof SocketTimeoutException) {
						PortIndex = 0 ;
						LocalAddressBuf = GetLocalPort();
					}
					else {
						socket.close();
						// Only a bind failure loops back, for at most three attempts in all; after
						// the third the post fails with fresh ports for the next one.
						if(e instanceof BindException) {
							// obtain fresh local ports and retry the request
							PortIndex = 0;
							LocalAddressBuf = GetLocalPort();
							if(attempt < 3) continue;
						}
					}
				}
				catch(Exception ee) {
					System.out.println("Exception in communication handler - local address can not be obtained: " + ee.toString());
				}
				return null;
			}
		}
	}
}
