/*
 * Sends one HTTP/1.0 request over a raw socket and reads the reply. update parses a URL into the
 * Host header, the request path and the connect target, while the setters choose method, body,
 * timeout, proxy and extra headers. Either call method writes the request line, the headers and
 * the body. It then reads the reply header line by line into htRep and either returns the body
 * bytes or writes the body to a file, sending progress messages to a Handler. A 301 or 302 reply
 * re-runs init with the Location header and calls again recursively. setProxy must come before
 * update so init keeps the proxy target, and update must come before setHeader because init
 * creates ht.
 */
package brasaria.tools.android.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import brasaria.tools.android.logs.Logs;

public class Brasaria_ClientProxy 
{
	public static final String TAG = "brasaria_http";
	/*超时*/
	private int TimeOut = 30*1000;
	/*url*/
	private String URL;
	/*host*/
	private String Host;
	/*请求*/
	private String Type = "GET";
	
	/**
	 * A non-null body is written right after the headers, and its length is sent as
	 * Content-Length.
	 */
	private byte[] postData = null;
	
	/**
	 * The host the socket connects to: the URL's host when no proxy is set, otherwise the proxy
	 * given to setProxy.
	 */
	private String proxy;
	
	private int port;
	
	private Socket socket;
	
	/**
	 * When true, init leaves proxy and port alone and getHeader adds an X-Online-Host header.
	 */
	private boolean isProxy;
	
	/**
	 * Request headers, created by the first init; entries persist across update calls.
	 */
	private Hashtable<String, String> ht;
	
	/**
	 * Reply headers with upper-cased names, rebuilt for every reply that reaches its blank line.
	 */
	private Hashtable<String, String> htRep;
	
	/**
	 * set url
	 * @param url
	 */
	public void update(String url)
	{
		init(url);
	}
	
	@SuppressLint("DefaultLocale")
	private void init(String url)
	{
		Logs.i(TAG, "Brasaria_ClientProxy, url == " + url);
		String s = url.replaceAll("&amp;", "&");
		// A path starting with "/" (for example a relative redirect Location) is resolved against
		// the previous Host.
		if (s.startsWith("/"))
		{
			s = Host + s;
		}
		if (s.toUpperCase().startsWith("HTTP://"))
        {
            s = s.substring(7, s.length());
        }
        int i = s.indexOf("/");
        // With no "/" after the host, the whole remainder is the host and URL becomes the empty
        // string.
        if (i <= 0)
        {
            i = s.length();
        }

        Host = s.substring(0, i);
        if(!isProxy)
        {
	        proxy = Host;
	    	// Port 80 is the default unless the host carries an explicit ":port".
	    	port = 80;
	        if (Host.indexOf(":") > -1)
	        {
	            proxy = Host.substring(0, Host.indexOf(":"));
	            port = Integer.parseInt(Host.substring(Host.indexOf(":") + 1));
	        }
        }
        URL = s.substring(i);
        if(ht == null)
        {
        	ht = new Hashtable<String, String>();
        }
        // Re-putting Host on every init keeps the header in step after a redirect to another host.
        ht.put("Host", Host);
	}
	
	/**
	 * setpost
	 * @param s
	 */
	public void setPostValue(byte[] s)
	{
		postData = s;
		// Setting a body switches the method to POST; SetGet clears both again.
		Type = "POST";
	}
	
	/**
	 * set get
	 */
	public void SetGet()
	{
		postData = null;
		Type = "GET";
	}
	
	/**
	 * set time out
	 * @param time
	 */
	public void SetTimeOut(int time)
	{
		TimeOut = time;
	}
	
	/**
	 * set proxy
	 * @param proxys
	 * @param port
	 */
	public void setProxy(String proxys, int port)
	{
    	this.port = port;
       	proxy = proxys;
       	isProxy = true;
	}
	
	/**
	 * set header
	 * @param key
	 * @param values
	 */
	public void setHeader(String key, String values)
	{
		ht.put(key, values);
	}
	
	
	private String getHeader()
	{
		if(isProxy)
		{
			// Through a proxy, the real target host is carried in X-Online-Host.
			setHeader("X-Online-Host", Host);
		}
		// Header lines follow Hashtable enumeration order, not insertion order.
		StringBuffer command = new StringBuffer(Type).append(' ').append(URL).append(" HTTP/1.0").append("\r\n");
		Enumeration<String> elements =  ht.keys();
		while (elements.hasMoreElements())
		{
			String key = elements.nextElement();
			String value = ht.get(key);
			command.append(key).append(": ").append(value).append("\r\n");
		}
		// Content-Length is always sent, as 0 when there is no body.
		if(postData != null)
		{
			command.append("Content-Length").append(": ").append(postData.length).append("\r\n");
		}else
		{
			command.append("Content-Length").append(": ").append(0).append("\r\n");
		}
		command.append("\r\n");
		String str = command.toString();
		Logs.i(TAG, "//////////////////set header start///////////////////");
		Logs.i(TAG, str);
		Logs.i(TAG, "//////////////////set header end///////////////////");
		return str;
	}
	
	public void close()
	{
		// Relies on socket having been created by a call method.
		if(socket.isClosed())
			return;
		try {
			socket.close();
		} catch (IOException ex) {
			Logs.i(TAG, "Close Socket is error, ex == " + ex);
		}
	}

	/**
	 * 同步调用 返回字节数组
	 * @return
	 * @throws UnknownHostException
	 * @throws IOException
	 * @throws SocketTimeoutException
	 * @throws Exception
	 */
	public byte[] call() throws UnknownHostException,IOException, SocketTimeoutException,Exception
	{
		byte[] b = null;
		Vector<String> v = new Vector<String>();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Logs.i(TAG, "create new socket");
		// Each call opens a new socket; TimeOut bounds both the connect and every single read.
		socket = new Socket();
		socket.setTcpNoDelay(true);
		socket.setSoTimeout(TimeOut);
		socket.connect(new InetSocketAddress(proxy,port), TimeOut);

		InputStream is = socket.getInputStream();
		OutputStream os = socket.getOutputStream();

		byte[] cmd = getHeader().getBytes();
		os.write(cmd, 0, cmd.length);
		if(postData != null)
		{
			os.write(postData, 0, postData.length);
		}	
		os.flush();
		
		StringBuffer sbs = new StringBuffer();

		// The reply header is read byte by byte: CR is dropped, LF ends a line and an empty line
		// ends the header. Each byte is cast to char, so header bytes are not decoded as UTF-8.
		boolean isHeader = true;
		while (isHeader == true) 
		{
			int iss = is.read();
			if(iss <= -1)
				break;			
			
			if (iss == '\r')
			{
				continue;
			}
			else if (iss == '\n') 
			{
				if(sbs.toString().equals(""))
				{
					isHeader = false;
					setRepHeader(v);
				}
				else
				{
					isHeader = true;	
					v.addElement(sbs.toString());
					sbs = new StringBuffer();
				}
			}
			else 
			{
				sbs.append((char)iss);
			}
		} 
				
		// For any other status, including errors, the body is read until the server closes the
		// stream, as HTTP/1.0 implies.
		if(getCode(v) != 301 && getCode(v) != 302)
		{
			byte[] tmp = new byte[128];
			while (true)
			{
				int l = is.read(tmp);				
				if(l <= -1)
					break;
				bos.write(tmp, 0, l);
			}
		}else
		{
			Logs.i(TAG, "302 moved");
			// The redirected result is kept in b so that it, rather than the empty bos, is
			// returned.
			init(htRep.get("LOCATION"));			
			b = call();
		}	
		os.close();
		is.close();
		
		close();
				
		// b is non-null only when a redirect was followed.
		if(b == null)
			b = bos.toByteArray();
		Logs.i(TAG, "http call() bytes len == " + b.length);
		bos.close();
		return b;
	}
	
	public boolean call(File file, Handler handler, int state) throws UnknownHostException,IOException, SocketTimeoutException,Exception
	{
		Vector<String> v = new Vector<String>();
		Logs.i(TAG, "create new socket");
		socket = new Socket();
		
		socket.setTcpNoDelay(true);
		socket.setSoTimeout(TimeOut);
		socket.connect(new InetSocketAddress(proxy,port), TimeOut);
		InputStream is = socket.getInputStream();
		OutputStream os = socket.getOutputStream();
		
		byte[] cmd = getHeader().getBytes();
		os.write(cmd, 0, cmd.length);
		if(postData != null)
		{
			os.write(postData, 0, postData.length);
		}		
		os.flush();
		
		StringBuffer sbs = new StringBuffer();
		
		boolean isHeader = true;
		while (isHeader == true) 
		{
			int iss = is.read();
			if(iss <= -1)
				break;
			if (iss == '\r')
			{
				continue;
			}
			else if (iss == '\n')  
			{
				if(sbs.toString().equals(""))
				{
					isHeader = false;
					setRepHeader(v);
				}
				else
				{
					isHeader = true;	
					v.addElement(sbs.toString());
					sbs = new StringBuffer();
				}
			}
			else
			{
				sbs.append((char)iss);
			}
		} 
		
		if(getCode(v) != 301 && getCode(v) != 302)
		{
			FileOutputStream out;
			// A reply with "Accept-Ranges: bytes" appends to the existing file; any other value or
			// no header truncates it.
			if(htRep.containsKey("ACCEPT-RANGES"))
			{
				String accept_ranges = htRep.get("ACCEPT-RANGES");
				if(accept_ranges != null)
				{
					if(accept_ranges.equals("bytes"))
					{
						out = new FileOutputStream(file, true);
					}else{
						out = new FileOutputStream(file);
					}
				}else{
					out = new FileOutputStream(file);
				}
			}else{
				 out = new FileOutputStream(file);
			}
			// A progress message goes out every 20 reads, each read taking at most 128 bytes, so
			// roughly every 2560 bytes; a final message follows at end of stream.
			int count = 0;
			byte[] tmp = new byte[128];
			while (true) 
			{
				int l = is.read(tmp);				
				if(l <= -1)
				{
					Message msg = new Message();
					// arg1 is the whole file length on disk, including earlier appended data, cast
					// to int.
					msg.arg1 = (int) file.length();
					msg.what = state;
					handler.sendMessage(msg);
					out.close();
					break;
				}
				
				out.write(tmp, 0, l);
				count++;
				if(count == 20)
				{
					Message msg = new Message();
					msg.arg1 = (int) file.length();
					msg.what = state;
					handler.sendMessage(msg);
					count = 0;
				}
			}
		}else
		{
			Logs.i(TAG, "302 moved");
			init(htRep.get("LOCATION"));			
			// The redirected call's result is not used; this method returns true whenever it
			// returns normally.
			call(file, handler, state);
		}	
		os.close();
		is.close();
		
		close();
		
		return true;
	}
	
	
	private int getCode(Vector<String> v)
	{
		// 404 is reported when no status line was read.
		int code = 404;
		
		if(v == null || v.size() < 1)
			return code;
	
		// "HTTP/1.1 200 OK" split on spaces gives "200" as st[1].
		String[] st = v.elementAt(0).split(" ");
		
		code = Integer.parseInt(st[1]);
		
		return code;
	}
	
	@SuppressLint("DefaultLocale")
	private void setRepHeader(Vector<String> v)
	{
		htRep = new Hashtable<String, String>();
		Logs.i(TAG, "////////////////////setRepHeader is start///////////////");
		String s;
		Logs.i(TAG, v.elementAt(0));
		// Starts at 1 to skip the status line. Lines without ": " are ignored, and a repeated
		// header name keeps only its last value.
		for (int i = 1; i < v.size(); i++) 
		{
			s = v.elementAt(i);
			Logs.i(TAG, s);
			String key;
			String value;
			int index;
			index = s.indexOf(": ");
			if(index > -1)
			{
				key = s.substring(0, index).toUpperCase();
				value = s.substring(index + 2);
				htRep.put(key, value);
			}			
		}
		Logs.i(TAG, "///////////////////setRepHeader is end//////////////////");
	}
	
	
}
