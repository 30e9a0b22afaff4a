package unnamed;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

/**
 * One HTTP/1.0 POST over a plain socket: the caller writes the headers and the body, and the
 * reply is read to its end once the body is closed.
 */
public class HttpConnection
{
  private URL url;
  private String path;
  private Socket socket;
  private OutputStream out;
  private String response;

  public HttpConnection(String url) throws IOException
  {
    this.url = new URL(url);
    path = this.url.getFile().length() == 0 ? "/" : this.url.getFile();
  }

  /**
   * Posts to the same file name in the given server folder.
   */
  public void setDirectory(String directory)
  {
    path = directory + path.substring(path.lastIndexOf('/'));
  }

  public void connect() throws IOException
  {
    int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
    socket = new Socket(url.getHost(), port);
    out = new BufferedOutputStream(socket.getOutputStream());
  }

  public void beginMultipart() throws IOException
  {
    addHeader("POST " + path + " HTTP/1.0");
    addHeader("Host: " + url.getHost());
  }

  public void addHeader(String line) throws IOException
  {
    UploadRequest.writeString(out, line);
  }

  public void endHeaders() throws IOException
  {
    out.write(UploadRequest.CRLF);
  }

  public OutputStream getOutputStream()
  {
    return out;
  }

  public void closeOutput() throws IOException
  {
    out.flush();
    socket.shutdownOutput();
  }

  /**
   * Reads the reply to its end, keeps its body (null when there is no reply) and closes the
   * connection.
   */
  public void disconnect() throws IOException
  {
    ByteArrayOutputStream reply = new ByteArrayOutputStream();
    InputStream in = socket.getInputStream();
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) != -1;)
    {
      reply.write(buffer, 0, n);
    }
    socket.close();
    String text = reply.toString();
    int body = text.indexOf("\r\n\r\n");
    response = body == -1 ? null : text.substring(body + 4);
  }

  /**
   * Closes the connection without reading a reply, as after a failed request.
   */
  public void close()
  {
    try
    {
      if (socket != null)
      {
        socket.close();
      }
    } catch (IOException e)
    {
    }
  }

  public String getResponse()
  {
    return response;
  }
}
