/*
 * Parses one line of a Unix-style directory listing into the inherited item and fileName fields.
 * Non-empty space-separated pieces are taken in order: permissions, link count, owner, group,
 * size, a three-piece date and then the name.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ListingParser extends ListingRecord
{
  public ListingParser()
  {
  }

  public ListingParser(String line)
  {
    String[] parts = line.split(" ");

    Calendar c = Calendar.getInstance();
    String dateString = "";
    // The count includes the empty pieces left by repeated spaces, so passing this check does not
    // guarantee that every field is present; a shorter line returns before any item is created.
    if (parts.length < 8)
    {
      fileName = null;
      return;
    }
    // skip the empty tokens left by repeated spaces
    int index = 0;
    for (int i = 0; i < parts.length; i++)
    {
      String part = parts[i];
      if (part.trim().equals(""))
        continue;
      switch (index)
      {
      case 0:
        item = new ListingItem();
        item.setPermissions(part);
        break;
      case 1:
        // link count
        try
        {
          item.setLinkCount(Integer.parseInt(part));
        } catch (NumberFormatException e)
        {
          item.setLinkCount(0);
        }
        break;
      case 2:
        try
        {
          // Owner and group are stored as numbers, so a name such as root fails to parse and
          // becomes 0.
          item.setOwner(Integer.parseInt(part));
        } catch (NumberFormatException e)
        {
          item.setOwner(0);
        }
        break;
      case 3:
        try
        {
          item.setGroup(Integer.parseInt(part));
        } catch (NumberFormatException e)
        {
          item.setGroup(0);
        }
        break;
      case 4:
        // Size has no fallback, so a non-numeric size ends the constructor with a
        // NumberFormatException.
        item.setSize(Long.parseLong(part));
        break;
      case 5:
        String date = parts[i + 2];
        int pos = date.indexOf(":");
        if (pos == -1)
        {

        }

        dateString += part + " ";
        break;
      case 6:
        dateString += part + " ";
        break;
      case 7:
        dateString += part;
        try
        {
          int pos2 = part.indexOf(":");
          // either a time or a year
          if (pos2 != -1)
          {
            // time
            SimpleDateFormat f = new SimpleDateFormat("yyyy MMM dd HH:mm");
            // A time stands for the current year, so Mar 5 14:02 is parsed as the current year
            // followed by Mar 5 14:02; an unparsable date leaves the modified time unset and
            // prints a message.
            dateString = new StringBuffer(c.get(Calendar.YEAR) + " ").
                append(dateString).toString();
            Date d = f.parse(dateString);
            item.setModified(d.getTime());
          } else
          {
            // year
            SimpleDateFormat f = new SimpleDateFormat("MMM dd yyyy");
            Date d = f.parse(dateString);
            item.setModified(d.getTime());
          }
        } catch (Exception e)
        {
          System.err.println("unparsable data for " + line);
        }
        break;
      case 8:
        fileName = "";
        if (i == (parts.length - 1))
        {
          fileName = part == null ? "" : part;
        } else
        {
          // Every remaining piece is appended with a space before it, and the loop leaves i past
          // the end, which also ends the outer loop.
          while (i < parts.length)
          {
            fileName += " " + parts[i++];
          }
        }
        break;
      }
      index++;
    }
  }
}
