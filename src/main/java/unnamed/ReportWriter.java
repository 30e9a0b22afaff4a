package unnamed;

/**
 * Collects the report text of an upload. The text stays null until something is written.
 */
public class ReportWriter
{
  public Object source;
  private String text;

  public ReportWriter(Object source)
  {
    this.source = source;
  }

  public void write(String s)
  {
    text = text == null ? s : text + s;
  }

  public void setText(String text)
  {
    this.text = text;
  }

  public String getText()
  {
    return text;
  }
}
