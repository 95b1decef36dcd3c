/*
 * Builds one HttpURLConnection in the constructor after writing JVM-wide proxy system properties
 * from Settings, and every method works on that shared connection. Callers set request properties
 * or SOAP POST mode first, may write a body through getOutputStream, then read the reply once as
 * UTF-8 text, bytes or Base64. Each read method disconnects when it finishes.
 */
package net.sf.dc.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.sf.ixbevan.jflexsett.settings.Settings;
import net.sf.ixbevan.util.Base64;

/**
 * Wraps an HTTP connection opened through the configured proxy settings and
 * reads its response as a string, raw bytes or Base64 text.
 */
public class HttpConnection {

    private final HttpURLConnection uc; 


    public HttpConnection(URL url) throws Exception {  
        uc = getConnection(url);
    }
    
    /**
     * Decodes the stream as UTF-8 one character at a time; the finally block closes both streams
     * and disconnects even when a read fails.
     */
    public String getString(URL url) throws IOException {  
        BufferedInputStream bfi = new BufferedInputStream(uc.getInputStream());   
        InputStreamReader isr = new InputStreamReader(bfi, "UTF-8");
        //Save characters in buffer
        int nextChar = 0;
        StringBuffer sb = new StringBuffer();
        try {
            while ((nextChar = isr.read()) != -1) {
                sb.append((char) nextChar);
            }
        } finally {
            isr.close(); bfi.close(); uc.disconnect();
        }
        return sb.toString();  
    } 

    public int getContentLength() {
        return uc.getContentLength();
    }
    
    public void setContentLength(int length) {
        uc.setRequestProperty("Content-Length", String.valueOf(length)); 
    }
    
    /**
     * Must run before getOutputStream or any read, because HttpURLConnection rejects request
     * property changes once it has connected.
     */
    public void setToSoapRequest(String soapAction) throws Exception {
        uc.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        uc.setRequestProperty("SOAPAction", soapAction);
        uc.setRequestMethod("POST");
        uc.setDoOutput(true);
        uc.setDoInput(true);  
    } 
    
    public OutputStream getOutputStream() throws IOException {
        uc.setDoOutput(true); return uc.getOutputStream();
    }

    public final byte[] getBytes() 
	throws IOException {
        // A length of -1 means the size is unknown, so the loop reads until end of stream;
        // otherwise each read is capped at the bytes still expected, for example 20000 gives caps
        // of 8192, 8192 and then 3616.
        int length = uc.getContentLength();
	InputStream is = uc.getInputStream();
	BufferedInputStream bfi = new BufferedInputStream(is);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(
            length > 0 && length < 8192 ? length : 8192);
        byte[] buf = new byte[8192]; int i = 0, nRead = 0;
        try {
            while ((length < 0 || i < length) && (nRead = bfi.read(buf, 0,
                length < 0 ? buf.length : Math.min(buf.length, length - i))) != -1) {
                bos.write(buf, 0, nRead);
                i += nRead;
            }
        } finally {
            bfi.close(); uc.disconnect();
        }
        // A known length with an early end of stream fails after disconnecting, for example "Only
        // read 60 bytes; Expected 100 bytes".
        if (length >= 0 && i != length) throw new IOException(
            "Only read " + i + " bytes; Expected " + length +
            " bytes");  
        return bos.toByteArray();
    }
    
    public final String getImageAsBase64(
	) throws IOException {
	String ret = String.valueOf(Base64.encode(getBytes()));
	// Any encoding shorter than 1200 characters is returned as an empty string.
	return ret.length() < 1200 ? "" : ret;
    }

    public void close() {
	uc.disconnect();
    }
    
    private final HttpURLConnection getConnection(
        URL url) throws IOException {
	final String proxyServerName = 
	    Settings.getValueAsString("Proxy_Server_name");
	final int proxyPortNumber = 
	    Settings.getValueAsInt("Proxy_Server_port");
	// An empty name or a port of zero or less clears the proxy properties; these are JVM-wide and
	// also affect connections opened later elsewhere.
	if (proxyServerName.length() <= 0 || 
	    proxyPortNumber <= 0) {
	    System.setProperty("proxySet", "false");
	    System.setProperty("http.proxyHost", "");
	    System.setProperty("http.proxyPort", "-1");
	} else {
	    System.setProperty("proxySet", "true");  
    	    System.setProperty("http.proxyHost", proxyServerName);
            System.setProperty("http.proxyPort", "" + proxyPortNumber);
        }
        
    	// openConnection does not connect yet, so request settings can still be changed; the cast
    	// requires an HTTP-type URL.
    	return (HttpURLConnection)url.openConnection();
    }

}
