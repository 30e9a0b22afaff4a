package unnamed;

import java.io.File;

/**
 * Totals the bytes of the files to upload. Folder contents count only when recursive.
 */
public class UploadBatch
{
  private boolean recursive;
  private long totalSize;

  public void setRecursive(boolean recursive)
  {
    this.recursive = recursive;
  }

  public void add(File file)
  {
    if (!file.isDirectory())
    {
      totalSize += file.length();
    } else if (recursive)
    {
      File[] files = file.listFiles();
      for (int i = 0; files != null && i < files.length; i++)
      {
        add(files[i]);
      }
    }
  }

  public long getTotalSize()
  {
    return totalSize;
  }
}
