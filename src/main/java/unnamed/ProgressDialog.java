/*
 * Shows a small window with the current file name, the total size, the bytes transferred so far, a
 * progress bar and a Cancel button. A transfer calls open for each file and updateProgress with
 * its byte count. updateProgress returns false once Cancel has been pressed, and a caller can also
 * poll isContinuing. Cancel only clears a flag, and each call to open sets that flag back to true.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class ProgressDialog
{
  public JFrame frame;
  private JProgressBar progressBar = new JProgressBar();
  public long totalBytes;
  public long bytesDone;
  private JPanel panel = new JPanel();
  private GridBagLayout layout = new GridBagLayout();
  private JLabel messageLabel = new JLabel();
  private JButton cancelButton = new JButton();
  private JLabel typeLabel = new JLabel();
  private JLabel sizeLabel = new JLabel();
  /**
   * volatile because Cancel sets it on the event thread while the transfer thread reads it.
   */
  private volatile boolean continuing = true;
  private JLabel transferLabel = new JLabel();

  public ProgressDialog()
  {
    super();
    // inner frame that ignores the close button
    frame = new JFrame("progress bar");
    frame.setResizable(false);
    frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    layoutComponents();
  }

  public void open(int type, String fileName, String size)
  {
    // type 1 marks a download, anything else an upload
    if (type == 1)
    {
      frame.setTitle("Download in Progress");
      typeLabel.setText("Download");
    } else
    {
      frame.setTitle("Upload in Progress");
      typeLabel.setText("Upload");
    }
    messageLabel.setText(shortenName(fileName));
    // The bar runs from 0 to 1000, so each step is a tenth of a percent.
    progressBar.setMaximum(1000);
    frame.setSize(375, 151);
    continuing = true;
    // Later calls to open reuse the window already on screen instead of showing it again.
    if (!isShowing())
    {
      setDialogVisible(true);
    }
  }

  /** 
   * Update progress indicator.
   * @param pos long; number of bytes processed
   * @return boolean; true to continue
   */
  public boolean updateProgress(long pos)
  {
    bytesDone = pos;
    // A total of 0 leaves the bar untouched, which also avoids dividing by zero.
    if (totalBytes > 0)
    {
      // Progress is in tenths of a percent: 250000 of 1000000 bytes gives 250. A result of 0
      // leaves the bar where it was.
      int percentage = (int) (bytesDone * 1000 / totalBytes);
      if (percentage > 0)
        progressBar.setValue(percentage);
    }
    Thread.yield();
    refreshTransferLabel();
    return continuing;
  }

  //Component initialization
  private void layoutComponents()
  {
    progressBar.setMinimumSize(new Dimension(200, 25));
    progressBar.setPreferredSize(new Dimension(200, 14));
    panel.setLayout(layout);
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          onCancel(e);
        }
      });
    panel.setMinimumSize(new Dimension(180, 120));
    panel.setPreferredSize(new Dimension(180, 90));
    typeLabel.setHorizontalAlignment(SwingConstants.CENTER);
    messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
    // Rows: 0 holds the type label, 1 the file name, 2 the total size and bytes transferred, and 3
    // the bar across two columns with Cancel in the third.
    panel.add(messageLabel,
              new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0
				     ,GridBagConstraints.WEST, GridBagConstraints.BOTH,
				     new Insets(4, 4, 0, 0), 0, 0));
    panel.add(progressBar,
              new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
				     ,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				     new Insets(0, 0, 0, 0), 0, 0));
    panel.add(typeLabel,
              new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0
				     ,GridBagConstraints.WEST, GridBagConstraints.BOTH,
				     new Insets(4, 4, 0, 0), 0, 0));
    frame.getContentPane().add(panel);
    panel.add(sizeLabel,
              new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				     ,GridBagConstraints.CENTER, GridBagConstraints.NONE,
				     new Insets(4, 4, 0, 0), 0, 0));
    panel.add(cancelButton,
              new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
				     ,GridBagConstraints.EAST, GridBagConstraints.NONE,
				     new Insets(0, 5, 0, 0), 0, 0));
    panel.add(transferLabel,
              new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
				     ,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
				     new Insets(4, 4, 0, 0), 0, 0));
  }

  public void onCancel(ActionEvent e)
  {
    continuing = false;
  }

  public long getTotalBytes()
  {
    return totalBytes;
  }

  public void setTotalBytes(long totalBytes)
  {
    this.totalBytes = totalBytes;
    StringBuffer size = new StringBuffer();
    appendSize(size, totalBytes);
    sizeLabel.setText(size.toString()+ " ");
  }
  
  private void refreshTransferLabel()
  {
    StringBuffer b = new StringBuffer();
	b.append(" total ");
	appendSize(b,bytesDone);
	b.append(" transferred");
	transferLabel.setText(b.toString());
  }

  private void appendSize(StringBuffer b, long totalBytes)
  {
    // Above 10000000 bytes, sizes use decimal megabytes; above 102400 bytes, 1024-byte kilobytes;
    // otherwise plain bytes. So 15000000 shows 15Mb, 200000 shows 195Kb and 5000 shows 5000 bytes.
    if(totalBytes > 10000000) 
    {
      b.append(Long.toString(totalBytes/1000000) + "Mb");
    }else if (totalBytes > 100*1024)
    {
      b.append(Long.toString(totalBytes/1024) + "Kb");
    } else
    {
      b.append(Long.toString(totalBytes) + " bytes");
    }
  }

  public boolean isContinuing()
  {
    return continuing;
  }

  public void setContinuing(boolean continuing)
  {
    this.continuing = continuing;
  }

  public boolean isShowing()
  {
    return frame != null && frame.isVisible();
  }

  public void setDialogVisible(boolean b)
  {

    frame.setVisible(b);
  }
  
    private String shortenName(String fileName)
    {
      // Names of 31 characters or more keep their first and last 14 characters joined by three
      // dots, which gives 31 characters.
      if (fileName.length() < 31)
      {
        return fileName;
      }
  	// shorten it
  	StringBuffer shortened =new StringBuffer();
  	shortened.append(fileName.substring(0,14));
  	shortened.append("...");
  	shortened.append(fileName.substring(fileName.length()-14,fileName.length()));
  	return shortened.toString();
    }

}
