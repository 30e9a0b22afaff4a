package unnamed;

import java.io.IOException;
import java.net.Socket;

/**
 * A passive FTP data connection.
 */
public class DataSocket extends Socket
{
  public DataSocket(String host, int port) throws IOException
  {
    super(host, port);
  }
}
