package unnamed;

import javax.swing.JApplet;

/**
 * The applet both upload applets extend: it holds the drop pane and hands it the url parameter.
 */
public class AppletBase extends JApplet
{
  protected DropUploadPane pane = new DropUploadPane();
  protected String appTitle;

  public void init()
  {
    pane.setUploadUrl(getParameter("url"));
    getContentPane().add(pane.getScrollPane());
  }

  public String getAppletInfo()
  {
    return appTitle;
  }
}
