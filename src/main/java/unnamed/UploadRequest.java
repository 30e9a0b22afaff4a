package unnamed;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.FileNameMap;
import java.net.SocketException;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * The base of the uploaders. create picks one for the url and the pane's mode. thread keeps the
 * progress dialog showing bytesWritten until finished, then closes it.
 */
public abstract class UploadRequest implements Runnable
{
  public static final byte[] CRLF = { '\r', '\n' };
  public Thread thread = new Thread(this);
  public ProgressDialog progress = new ProgressDialog();
  public Component parent;
  public UploadCallback callback;
  public String url;
  public Properties settings;
  public String stylesheet;
  public boolean fullPath;
  public boolean unixSeparators;
  public FileNameMap fileNameMap = URLConnection.getFileNameMap();
  public volatile long bytesWritten;
  public volatile boolean finished;
  private String fieldName;
  private int sendMode;
  private boolean recurseFolders;
  private boolean binaryMode;

  /**
   * An ftp://user:password@host:port/folder url gives an FtpUploader (port 21 when none). Any
   * other url gives a RecursiveUploader in MODE_RECURSIVE, else a MultipartUploader.
   */
  public static UploadRequest create(DropUploadPane pane, String url)
  {
    UploadRequest r;
    if (url.startsWith("ftp://"))
    {
      URI uri = URI.create(url);
      String login = uri.getUserInfo();
      FtpUploader ftp = new FtpUploader();
      ftp.setHost(uri.getHost());
      ftp.settings = new Properties();
      ftp.settings.setProperty("port", Integer.toString(uri.getPort() == -1 ? 21 : uri.getPort()));
      ftp.settings.setProperty("user", login.substring(0, login.indexOf(':')));
      ftp.settings.setProperty("password", login.substring(login.indexOf(':') + 1));
      ftp.settings.setProperty("folder", uri.getPath().replaceFirst("^/", ""));
      r = ftp;
    } else if (pane.getMode() == DropUploadPane.MODE_RECURSIVE)
    {
      r = new RecursiveUploader();
    } else
    {
      r = new MultipartUploader();
    }
    r.url = url;
    r.callback = pane;
    r.parent = pane.getScrollPane();
    return r;
  }

  public abstract void upload(List files);

  public void run()
  {
    while (!finished)
    {
      progress.updateProgress(bytesWritten);
      try
      {
        Thread.sleep(100);
      } catch (InterruptedException e)
      {
      }
    }
    progress.frame.dispose();
  }

  public void setTotalBytes(long totalBytes)
  {
    progress.setTotalBytes(totalBytes);
  }

  public void setFieldName(String fieldName)
  {
    this.fieldName = fieldName;
  }

  public void setSendMode(int sendMode)
  {
    this.sendMode = sendMode;
  }

  public void setRecurseFolders(boolean recurseFolders)
  {
    this.recurseFolders = recurseFolders;
  }

  public void setBinaryMode(boolean binaryMode)
  {
    this.binaryMode = binaryMode;
  }

  /**
   * Copies a plain file's bytes, counting them in bytesWritten. A folder has none to copy.
   */
  public void writeEntry(File file, OutputStream os) throws IOException
  {
    if (file.isDirectory())
    {
      return;
    }
    FileInputStream in = new FileInputStream(file);
    try
    {
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) != -1;)
      {
        os.write(buffer, 0, n);
        bytesWritten += n;
      }
    } finally
    {
      in.close();
    }
  }

  /**
   * Writes a line of a request or command: the text, then CRLF.
   */
  public static void writeString(OutputStream os, String text) throws IOException
  {
    os.write(text.getBytes());
    os.write(CRLF);
  }

  public static void sendCommand(OutputStream os, String command) throws IOException
  {
    writeString(os, command);
    os.flush();
  }

  public void reportConnectionLost(SocketException e)
  {
    JOptionPane.showMessageDialog(parent, "The connection was lost: " + e.getMessage(),
      "Upload Failed", JOptionPane.ERROR_MESSAGE);
  }

  public void reportError(IOException e)
  {
    JOptionPane.showMessageDialog(parent, e.toString(), "An error has taken place",
      JOptionPane.ERROR_MESSAGE);
  }

  public void notifyResult(ReportWriter result)
  {
    callback.showResult(result);
  }
}
