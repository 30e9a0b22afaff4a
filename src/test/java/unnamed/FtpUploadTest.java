package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The FTP jobs through UploadApplet and its pane, against an embedded FTP server, and the rules
 * of the listing lines.
 */
public class FtpUploadTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  FtpServer server;
  int port;
  File remote;

  @Before
  public void startServer() throws Exception
  {
    remote = tmp.newFolder("home", "in");
    FtpServerFactory factory = new FtpServerFactory();
    ListenerFactory listener = new ListenerFactory();
    listener.setPort(0);
    factory.addListener("default", listener.createListener());
    BaseUser user = new BaseUser();
    user.setName("user");
    user.setPassword("secret");
    user.setHomeDirectory(remote.getParent());
    user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
    factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
    factory.getUserManager().save(user);
    server = factory.createServer();
    server.start();
    port = factory.getListener("default").getPort();
  }

  @After
  public void stopServer()
  {
    server.stop();
  }

  File file(String name, String text) throws Exception
  {
    File f = tmp.newFile(name);
    Files.write(f.toPath(), text.getBytes());
    return f;
  }

  @Test
  public void droppedFilesAreStoredAndListed() throws Exception
  {
    AppletBase applet = UploadTest.start(new UploadApplet(), "ftp://user:secret@localhost:" + port + "/in", null);
    UploadTest.drop(applet, UploadTest.fileList(file("a.txt", "first"), file("b.bin", "second file")));
    String report = UploadTest.reply(applet);
    assertArrayEquals("first".getBytes(), Files.readAllBytes(new File(remote, "a.txt").toPath()));
    assertArrayEquals("second file".getBytes(), Files.readAllBytes(new File(remote, "b.bin").toPath()));
    assertTrue(report, report.matches("(?s).*a.txt\\s*</td>\\s*<td>\\s*5\\s*</td>.*"));
    assertTrue(report, report.matches("(?s).*b.bin\\s*</td>\\s*<td>\\s*11\\s*</td>.*"));
  }

  @Test
  public void wrongPasswordStoresNothing() throws Exception
  {
    AppletBase applet = UploadTest.start(new UploadApplet(), "ftp://user:wrong@localhost:" + port + "/in", null);
    UploadTest.drop(applet, UploadTest.fileList(file("a.txt", "first")));
    UploadTest.closeDialog("Login Failed");
    assertTrue(UploadTest.reply(applet).contains("An error occurred while uploading"));
    assertEquals(0, remote.list().length);
  }

  @Test
  public void listingLines()
  {
    SimpleDateFormat f = new SimpleDateFormat("yyyy MMM d HH:mm");
    ListingParser time = new ListingParser("-rw-------   1 user group        1234 Mar  5 14:07 a.txt");
    assertEquals("a.txt", time.getName());
    assertEquals("1234", time.getSize().format());
    assertEquals(Calendar.getInstance().get(Calendar.YEAR) + " Mar 5 14:07", f.format(new Date(time.item.modified)));
    ListingParser year = new ListingParser("drwxr-xr-x 2 0 0 4096 Nov 30 2019 docs");
    assertEquals("2019 Nov 30 00:00", f.format(new Date(year.item.modified)));
    assertNull(new ListingParser("total 8").getName());
    assertEquals(" my file.txt", new ListingParser("-rw-r--r-- 1 0 0 7 Jan 02 2020 my file.txt").getName());
  }
}
