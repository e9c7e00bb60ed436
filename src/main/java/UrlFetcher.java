/*
 * Reports a string to a web server in the background. fetch stores the text and starts a thread,
 * and run passes it to download and prints the result or the exception. download encodes the text
 * with IdEncoder into the id query parameter and sends a GET. It returns the body on status 200,
 * or "Error:" plus the code otherwise.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class UrlFetcher implements Runnable{
    public String text;

    /**
     * Each call starts a new thread. text is a shared field, so a thread reads whatever the latest
     * call set.
     */
    public final void fetch(String text){
        this.text = text;
        new Thread(this).start();
    }

     public final void run() {
          try {
              System.out.println(download(text));
          } catch (Exception e) {
              System.out.println(e.toString());
          }
    }
 private static String download(String text) throws IOException {
            String result ;
            String id, send_url;


            HttpConnection c = null;
            InputStream is = null;

              id = IdEncoder.encode(text);
              send_url = "http://sampleapps.example/newuser.php?id="+id;
              System.out.println("MY REQUEST URL: >"+ id +"<");
            try {
              c = (HttpConnection) Connector.open(send_url,Connector.READ_WRITE);
              c.setRequestMethod(HttpConnection.GET);
              c.setRequestProperty("User-Agent","Profile/MIDP-1.0 Confirguration/CLDC-1.0");
              // getResponseCode is what sends the request and waits for the reply.
              int rc = c.getResponseCode ();
              System.out.println("RESP CODE : " + rc);
              if (rc == HttpConnection.HTTP_OK) {
                is = c.openInputStream();
                int ch, responseLength = (int) c.getLength();
                // getLength is -1 when the server sends no length, so the body is then read byte
                // by byte until the end of the stream.
                if(responseLength != -1) {
                    byte[] data = new byte[responseLength];
                    // readFully blocks until all responseLength bytes arrive, and throws
                    // EOFException if the stream ends first.
                    new DataInputStream(is).readFully(data);
                    result = new String(data);
                } else {
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    while((ch = is.read() ) != -1 ) {
                        bo.write(ch);
                    }
                    result = new String(bo.toByteArray());
                    bo.close();
                }
                System.out.println("File Contents: " + result);
              } else {
                result = "Error:" + rc;
              }
            } finally {
                //close everything
                if (is != null) {is.close();}
                // Closed in finally so the connection is released on errors too.
                if (c != null) {c.close();}
            }
            return result;
        }
}
