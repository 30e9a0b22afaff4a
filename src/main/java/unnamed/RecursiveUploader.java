/*
 * A multipart uploader whose entries descend into folders: a folder's contents are written through
 * writeParts, so each file inside gets its own part.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class RecursiveUploader extends MultipartUploader
{
  public RecursiveUploader()
  {
  }

  public void writeEntry(File file, OutputStream conn) throws
    IOException
  {
    if (file.isDirectory())
    {
      writeParts(file.listFiles(), conn);
    } else
    {
        super.writeEntry(file, conn);
    }
  }
}
