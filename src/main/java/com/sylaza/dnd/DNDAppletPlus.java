/*
 * Sets the drop pane to recursive mode and, in init, replaces the upload limit with the max_upload
 * parameter read as kilobytes.
 */
package com.sylaza.dnd;

import unnamed.DropUploadPane;
import unnamed.UploadApplet;

public class DNDAppletPlus extends UploadApplet
{

  public DNDAppletPlus()
  {
    pane.setMode(DropUploadPane.MODE_RECURSIVE);
    appTitle = "Rad Upload Plus. Version 1.22";
  }

  public void init()
  {
    super.init();
    String maxUpload = this.getParameter("max_upload");
    if (maxUpload != null)
    {
      long upload;
      try
      {
        upload = Integer.parseInt(maxUpload);
        // For example, 2048 gives 2097152 bytes; text that does not parse leaves the earlier limit
        // in place.
        pane.setMaxUploadSize(upload * 1024);
      } catch (NumberFormatException e)
      {
      }
    }
  }
}
