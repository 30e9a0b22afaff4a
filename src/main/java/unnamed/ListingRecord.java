package unnamed;

/**
 * One entry of a remote directory listing: its name and its details.
 */
public class ListingRecord
{
  protected String fileName;
  protected ListingItem item;

  public String getName()
  {
    return fileName;
  }

  /**
   * The details, whose format() gives the size.
   */
  public ListingItem getSize()
  {
    return item;
  }
}
