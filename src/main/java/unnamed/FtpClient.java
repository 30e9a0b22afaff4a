package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The control connection of an FTP session. Every reply is read whole, and data connections are
 * passive.
 */
public class FtpClient
{
  private String host;
  private Socket controlSocket;
  private OutputStream out;
  private BufferedReader in;
  private Properties settings;
  private boolean loggedIn;
  private boolean passive;

  public FtpClient(String host)
  {
    this.host = host;
  }

  public void connect(Properties settings) throws IOException
  {
    this.settings = settings;
    controlSocket = new Socket(host, Integer.parseInt(settings.getProperty("port")));
    out = controlSocket.getOutputStream();
    in = new BufferedReader(new InputStreamReader(controlSocket.getInputStream()));
  }

  public void openSession() throws IOException
  {
    readReply();
  }

  /**
   * USER, PASS when asked for, then CWD to the folder when there is one.
   */
  public void authenticate() throws IOException
  {
    String reply = command("USER " + settings.getProperty("user"));
    if (reply.startsWith("331"))
    {
      reply = command("PASS " + settings.getProperty("password"));
    }
    loggedIn = reply.startsWith("230");
    String folder = settings.getProperty("folder");
    if (loggedIn && folder.length() > 0)
    {
      command("CWD " + folder);
    }
  }

  public boolean isLoggedIn()
  {
    return loggedIn;
  }

  public void setTransferType(String type) throws IOException
  {
    command("TYPE " + type);
  }

  public void enterPassiveMode()
  {
    passive = true;
  }

  public OutputStream openUploadStream()
  {
    return out;
  }

  /**
   * A new passive data connection, or null when passive mode is off or refused.
   */
  public DataSocket openDataChannel() throws IOException
  {
    if (!passive)
    {
      return null;
    }
    String reply = command("PASV");
    if (!reply.startsWith("227"))
    {
      return null;
    }
    String[] n = reply.substring(reply.indexOf('(') + 1, reply.indexOf(')')).split(",");
    return new DataSocket(n[0] + "." + n[1] + "." + n[2] + "." + n[3],
      Integer.parseInt(n[4].trim()) * 256 + Integer.parseInt(n[5].trim()));
  }

  public boolean isDataReady() throws IOException
  {
    return readReply().startsWith("1");
  }

  public boolean expectReply(String code) throws IOException
  {
    return readReply().startsWith(code);
  }

  /**
   * LIST over a data connection, each line parsed; lines that give no name are left out. Null
   * when the listing is refused.
   */
  public List listFiles(String path) throws IOException
  {
    DataSocket data = openDataChannel();
    if (data == null)
    {
      return null;
    }
    if (!command(path.length() == 0 ? "LIST" : "LIST " + path).startsWith("1"))
    {
      data.close();
      return null;
    }
    List records = new ArrayList();
    BufferedReader lines = new BufferedReader(new InputStreamReader(data.getInputStream()));
    for (String line; (line = lines.readLine()) != null;)
    {
      ListingRecord record = new ListingParser(line);
      if (record.getName() != null)
      {
        records.add(record);
      }
    }
    data.close();
    readReply();
    return records;
  }

  public Socket getControlSocket()
  {
    return controlSocket;
  }

  private String command(String line) throws IOException
  {
    UploadRequest.sendCommand(out, line);
    return readReply();
  }

  /**
   * Reads one reply, following a multi-line one ("123-") to its last line ("123 ").
   */
  private String readReply() throws IOException
  {
    String line = in.readLine();
    String last = line != null && line.length() > 3 && line.charAt(3) == '-'
      ? line.substring(0, 3) + " " : "";
    while (line != null && !line.startsWith(last))
    {
      line = in.readLine();
    }
    if (line == null)
    {
      throw new IOException("The FTP server closed the connection");
    }
    return line;
  }
}
