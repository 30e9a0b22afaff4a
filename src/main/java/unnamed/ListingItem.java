package unnamed;

/**
 * The details of a listing entry, as ListingParser reads them.
 */
public class ListingItem
{
  String permissions;
  int linkCount;
  int owner;
  int group;
  long size;
  long modified;

  public void setPermissions(String permissions)
  {
    this.permissions = permissions;
  }

  public void setLinkCount(int linkCount)
  {
    this.linkCount = linkCount;
  }

  public void setOwner(int owner)
  {
    this.owner = owner;
  }

  public void setGroup(int group)
  {
    this.group = group;
  }

  public void setSize(long size)
  {
    this.size = size;
  }

  public void setModified(long modified)
  {
    this.modified = modified;
  }

  /**
   * The size in bytes as text.
   */
  public String format()
  {
    return Long.toString(size);
  }
}
