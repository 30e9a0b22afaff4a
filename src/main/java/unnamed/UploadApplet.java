/*
 * Applet that sets its title text and a default upload limit of 5242880 bytes (5 MB).
 */
package unnamed;

public class UploadApplet extends AppletBase
{
  
	public UploadApplet()
	{
		appTitle="Rad Upload. Version 1.21";
		pane.setMaxUploadSize(5*1024*1024L);
	}
  
}
