/*
 * Receives files dropped on or pasted into a read-only editor pane, turns them into a list of File
 * objects, checks their combined size against a limit and hands them to an upload request created
 * for the configured URL. Drops arrive through drop and pastes through the overridden paste, and
 * both meet in handleTransferable, which takes a Java file list or else reads file: URLs from
 * text. The values stored by the setters are copied onto a new request each time an upload starts.
 * showResult displays the reply text as HTML, or an error note when there is none.
 */
package unnamed;

import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/*
 * This class acts as a drop target for files dropped
 * or pasted on its editor pane.
 * It can be used in one of two modes:
 * 1) flat. Only the files dropped
 *    on the pane are counted.
 * 2) recursive. Folders dropped on the pane
 *    are counted with their contents.
 * An UploadBatch collects the dropped files to compute
 * the total upload size; the upload itself is done by
 * an UploadRequest, which reports its result back
 * through the UploadCallback interface.
 */

public class DropUploadPane extends DropTarget implements UploadCallback
{
  public JScrollPane scrollPane = new JScrollPane();
  /**
   * The default limit is 524288 bytes (512 KB) until setMaxUploadSize replaces it.
   */
  public long maxUploadSize = 1024 * 512;
  private String uploadUrl;
  private String targetFolder;
  private String fieldName;
  public static final int MODE_FLAT = 0;
  public static final int MODE_RECURSIVE = 1;
  private int mode = MODE_FLAT;
  public JEditorPane editor = new JEditorPane()
  {
    // Routing paste through handleTransferable lets a keyboard paste of copied files start an
    // upload just as a drop does.
    public void paste()
    {
      handleTransferable(getToolkit().getSystemClipboard().
                              getContents(""));
    }
  };
  private int sendMode;
  private boolean recurseFolders = true;
  private boolean binaryMode = false;

  public DropUploadPane()
  {
    super();
    // The pane is both the drop target registered on the editor and the component it serves, so
    // drops on the editor arrive in drop below.
    scrollPane.getViewport().add(editor);
	this.setComponent(editor);
	editor.setDropTarget(this);
	editor.setDragEnabled(true);
	editor.setMargin(new Insets(0,0,0,0));
	scrollPane.repaint();
	editor.setEditable(false);
	
  }

  public void showResult(ReportWriter r)
  {
    String text = r.getText();
    // A null text counts as a failed upload; the content type is not touched here, so the message
    // shows as plain text unless an earlier result already switched the editor to HTML.
    if (text == null)
    {
      editor.setText(
        "An error occurred while uploading, some files may have been transferred");
    } else
    {
      editor.setContentType("text/html");
      editor.setText(text);
    }
    scrollPane.repaint();
  }

  public void drop(DropTargetDropEvent dtde)
  {
    Transferable transferable = dtde.getTransferable();
    // The drop is accepted as a copy before its data is read, and completion is reported as
    // successful whatever the upload outcome.
    dtde.acceptDrop(DnDConstants.ACTION_COPY);
    handleTransferable(transferable);
    dtde.dropComplete(true);
  }
  
public void handleTransferable(Transferable transferable)
{
  DataFlavor[] flavors = transferable.getTransferDataFlavors();
  boolean handled = false;
  // Flavors are tried in the order the source offers them; the first file list, or the first text
  // holding at least one file: URL, ends the loop.
  for (int i = 0; i < flavors.length; i++)
  {
	DataFlavor flavor = flavors[i];
	if (DataFlavor.javaFileListFlavor.equals(flavor))
	{
	  handled = true;
	  try
	  {
		List fileList = (List) transferable.getTransferData(flavor);
		uploadFiles(fileList);
	  } catch (IOException e)
	  {
		e.printStackTrace();
	  } catch (UnsupportedFlavorException e)
	  {
		e.printStackTrace();
	  }
	  break;

    }else if (DataFlavor.stringFlavor.equals(flavor))
	{
	  // the text may be a list of file: URLs, one per line
	  try
	  {
		String transferredUrls = (String)transferable.getTransferData(flavor);
		String[] tempList = transferredUrls.split("\n");
		List fList = new ArrayList();
        for(int x=0; x < tempList.length;x++)
        {
          if(tempList[x].startsWith("file://"))
          {
			String[] prefixList = tempList[x].split("file://");
	        String tempName = prefixList[1].trim();
	        fList.add(new File(tempName));

	      }else if(!(System.getProperty("os.name").indexOf("Windows") > -1)
                   &&tempList[x].startsWith("file:"))
	      {
		    String[] prefixList = tempList[x].split("file:");
		    String tempName = prefixList[1].trim();
		    fList.add(new File(tempName));
	      }
        }
		// Text holding no file URLs is ignored, and the loop moves on to the next flavor.
		if (!fList.isEmpty())
		{
	      handled = true;
	  	  uploadFiles(fList);
	  	  break;
		}
	
      }catch (Exception e)
      {}
	}
  }
}
 
  /**
   * The value is in bytes. 0 means no limit.
   */
  public void setMaxUploadSize(long bytes)
  {
    this.maxUploadSize = bytes;
  }

  public void setUploadUrl(String url)
  {
    uploadUrl = url;
  }

  public void setMode(int mode)
  {
    this.mode = mode;
  }

  public int getMode()
  {
    return mode;
  }

  public JEditorPane getEditor()
  {
    return editor;
  }

  public JScrollPane getScrollPane()
  {
    return scrollPane;
  }

  private void uploadFiles(List fileList)
  {
    // The batch sums the sizes, including folder contents in recursive mode; a limit of 0 skips
    // the check. With the default 524288-byte limit, a 600000-byte drop shows the error dialog and
    // nothing is sent.
    UploadBatch batch = new UploadBatch();
    batch.setRecursive(mode == MODE_RECURSIVE);
    for (Iterator iter = fileList.iterator(); iter.hasNext();)
    {
      File element = (File) iter.next();
      batch.add(element);
    }
    if (maxUploadSize != 0 && batch.getTotalSize() > maxUploadSize)
    {
      JOptionPane.showMessageDialog(scrollPane,
        "Maximum upload size exceeded",
        "Upload Failed",
        JOptionPane.PLAIN_MESSAGE);
    } else
    {
      // get a request object from factory, set some properties
      UploadRequest r = UploadRequest.create(this,uploadUrl);
      // The request gets the batch total as its byte count but receives the original list, not the
      // batch, so it expands folders itself.
      r.setTotalBytes(batch.getTotalSize());
	  r.setFieldName(fieldName);
	  r.setSendMode(sendMode);
	  r.setRecurseFolders(recurseFolders);
	  r.setBinaryMode(binaryMode);
      r.upload(fileList);
    }
       

  }

  public void setTargetFolder(String targetFolder)
  {
    this.targetFolder = targetFolder;
  }

  public String getTargetFolder()
  {
    return this.targetFolder;
  }

  public void setFieldName(String fieldName)
  {
    this.fieldName = fieldName;
  }

  public void setSendMode(int sendMode)
  {
    this.sendMode = sendMode;
  }

  public void setRecurseFolders(boolean b)
  {
    this.recurseFolders = b;
  }

  public void setBinaryMode(boolean b)
  {
    this.binaryMode = b;
  }
}
