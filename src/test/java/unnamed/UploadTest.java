package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sylaza.dnd.DNDAppletPlus;

/**
 * The HTTP jobs, each through an applet made as its host makes it and the drop pane's
 * handleTransferable, against a server that reads the whole request and answers it.
 */
public class UploadTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  ServerSocket server;
  String request;

  @After
  public void closeServer() throws IOException
  {
    server.close();
  }

  /** The host's part: a stub giving the parameters, then init(). */
  static AppletBase start(AppletBase applet, final String url, final String maxUpload)
  {
    applet.setStub(new AppletStub()
    {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return null; }
      public URL getCodeBase() { return null; }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) { }
      public String getParameter(String name)
      {
        return name.equals("url") ? url : name.equals("max_upload") ? maxUpload : null;
      }
    });
    applet.init();
    return applet;
  }

  AppletBase startHttp(AppletBase applet, String maxUpload) throws IOException
  {
    server = new ServerSocket(0);
    return start(applet, "http://localhost:" + server.getLocalPort() + "/upload.php", maxUpload);
  }

  /** Takes one request, reads it to the end of its body and answers it. */
  void answer()
  {
    new Thread(() -> {
      try (Socket s = server.accept())
      {
        request = new String(s.getInputStream().readAllBytes(), "ISO-8859-1");
        s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n<html><body>stored</body></html>".getBytes());
      } catch (IOException e)
      {
      }
    }).start();
  }

  static Transferable fileList(final File... files)
  {
    return new Transferable()
    {
      public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.javaFileListFlavor }; }
      public boolean isDataFlavorSupported(DataFlavor flavor) { return true; }
      public Object getTransferData(DataFlavor flavor) { return Arrays.asList(files); }
    };
  }

  /** Hands the data to the pane on a thread of its own, as a drop or paste would. */
  static void drop(final AppletBase applet, final Transferable t)
  {
    new Thread(() -> applet.pane.handleTransferable(t)).start();
  }

  File file(String name, String text) throws IOException
  {
    File f = new File(tmp.getRoot(), name);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes());
    return f;
  }

  /** Waits for the pane's report and gives its text. */
  static String reply(AppletBase applet) throws InterruptedException
  {
    for (int i = 0; i < 200 && applet.pane.editor.getDocument().getLength() == 0; i++)
      Thread.sleep(50);
    return applet.pane.editor.getText();
  }

  /** Waits for the message dialog showing text and closes it. */
  static void closeDialog(String text) throws InterruptedException
  {
    for (int i = 0; i < 200; i++)
    {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing() && String.valueOf(((JOptionPane)
            ((JDialog) w).getContentPane().getComponent(0)).getMessage()).contains(text))
        {
          w.dispose();
          return;
        }
      Thread.sleep(50);
    }
    fail("no dialog saying " + text);
  }

  void assertNothingSent() throws IOException
  {
    server.setSoTimeout(500);
    try
    {
      server.accept();
      fail("a request was sent");
    } catch (SocketTimeoutException expected)
    {
    }
  }

  String body()
  {
    return request.substring(request.indexOf("\r\n\r\n") + 4);
  }

  static String part(int n, String name, String bytes)
  {
    return "name=\"userfile[" + n + "]\"; filename=\"" + name + "\"\r\nContent-Type: text/plain\r\n"
      + "Content-Length: " + bytes.length() + "\r\n\r\n" + bytes + "\r\n";
  }

  @Test
  public void droppedFilesGoAsOneMultipartPost() throws Exception
  {
    AppletBase applet = startHttp(new UploadApplet(), null);
    answer();
    // UploadApplet leaves a dropped folder out
    drop(applet, fileList(file("a.txt", "first"), file("docs/in.txt", "in").getParentFile(), file("b.txt", "second file")));
    assertTrue(reply(applet).contains("stored"));
    assertTrue(request.startsWith("POST /upload.php HTTP/1.0\r\n"));
    assertTrue(request.contains("\r\nContent-Length: " + body().length() + "\r\n"));
    assertTrue(body().contains(part(0, "a.txt", "first") + "--"));
    assertTrue(body().contains(part(1, "b.txt", "second file") + "--"));
    assertTrue(body().endsWith("name=\"userfile_parent\"\r\n\r\n" + tmp.getRoot().getAbsolutePath()
      + "\r\n-----------------------------236946332215246208634955RD39--\r\n"));
  }

  @Test
  public void aFileThatFailsToReadLeavesTheNextFileItsOwnPart() throws Exception
  {
    AppletBase applet = startHttp(new UploadApplet(), null);
    answer();
    // gone.txt was removed after it was dropped, so reading it fails
    drop(applet, fileList(file("a.txt", "first"), new File(tmp.getRoot(), "gone.txt"), file("b.txt", "second file")));
    closeDialog("gone.txt");
    assertTrue(reply(applet).contains("stored"));
    assertTrue(request.contains("\r\nContent-Length: " + body().length() + "\r\n"));
    assertTrue(body().contains(part(2, "b.txt", "second file")));
  }

  @Test
  public void folderOnDndAppletPlusSendsTheFilesInside() throws Exception
  {
    AppletBase applet = startHttp(new DNDAppletPlus(), null);
    answer();
    file("docs/sub/inner.txt", "inner");
    drop(applet, fileList(new File(tmp.getRoot(), "docs")));
    assertTrue(reply(applet).contains("stored"));
    assertTrue(request.contains("\r\nContent-Length: " + body().length() + "\r\n"));
    assertTrue(body().contains(part(0, "inner.txt", "inner")));
  }

  @Test
  public void pastedFileUrlsGoLikeAFileList() throws Exception
  {
    AppletBase applet = startHttp(new UploadApplet(), null);
    answer();
    drop(applet, new StringSelection("file://" + file("a.txt", "first") + "\nfile:" + file("b.txt", "bb")));
    assertTrue(reply(applet).contains("stored"));
    assertTrue(body().contains(part(0, "a.txt", "first")));
    assertTrue(body().contains(part(1, "b.txt", "bb")));
  }

  @Test
  public void overTheLimitSendsNothing() throws Exception
  {
    AppletBase applet = startHttp(new DNDAppletPlus(), "1");
    drop(applet, fileList(file("big.txt", new String(new char[1025]))));
    closeDialog("Maximum upload size exceeded");
    assertNothingSent();
  }

  @Test
  public void folderAloneOnUploadAppletSendsNothing() throws Exception
  {
    AppletBase applet = startHttp(new UploadApplet(), null);
    drop(applet, fileList(file("docs/inner.txt", "inner").getParentFile()));
    closeDialog("cannot be uploaded");
    assertNothingSent();
  }

  @Test
  public void cancelStopsTheFilesNotYetStarted() throws Exception
  {
    AppletBase applet = startHttp(new DNDAppletPlus(), "100000");
    File big = new File(tmp.getRoot(), "big.bin");
    RandomAccessFile r = new RandomAccessFile(big, "rw");
    r.setLength(32 << 20);
    r.close();
    drop(applet, fileList(big, file("small.txt", "small")));
    // the server reads nothing yet, so the first file is still being sent when Cancel is pressed
    Frame dialog = null;
    for (int i = 0; i < 200 && dialog == null; i++, Thread.sleep(50))
      for (Frame f : Frame.getFrames())
        if (f.isShowing() && f.getTitle().equals("Upload in Progress"))
          dialog = f;
    button(dialog, "Cancel").doClick();
    answer();
    assertTrue(reply(applet).contains("stored"));
    assertTrue(body().contains("name=\"userfile[0]\"; filename=\"big.bin\""));
    assertFalse(body().contains("small.txt"));
    assertTrue(body().endsWith("RD39--\r\n"));
    Thread.sleep(300);
    assertFalse(dialog.isShowing());
  }

  static JButton button(Container c, String text)
  {
    for (Component child : c.getComponents())
    {
      if (child instanceof JButton && ((JButton) child).getText().equals(text))
        return (JButton) child;
      if (child instanceof Container && button((Container) child, text) != null)
        return button((Container) child, text);
    }
    return null;
  }
}
