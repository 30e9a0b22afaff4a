package unnamed;

/**
 * Receives the report of a finished upload.
 */
public interface UploadCallback
{
  public void showResult(ReportWriter r);
}
