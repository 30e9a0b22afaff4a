package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Handles POSTing files via multipart/form-data encoding.
 */
public class MultipartUploader extends UploadRequest
{
  public int partCount = 0;
  /**
   * parts holds one prebuilt header per plain file, in depth-first order. writeIndex walks the
   * list in that same order while writing, so buildParts and writeParts must visit files
   * identically.
   */
  public List parts = new ArrayList();
  public int writeIndex = 0;
	public String boundary = "---------------------------236946332215246208634955RD39";
  private String parentPath;
	private int sendMode;

	/**
	 * Each header holds the boundary line, a Content-Disposition naming userfile[n], a
	 * Content-Type and a Content-Length. The type comes from the file name map, or
	 * application/octet-stream if there is none. The blank line after the headers is written later
	 * by writeParts. A RecursiveUploader expands folders in place, except those that cannot be
	 * listed; the flat one, like writeParts, gives them no part.
	 */
	private void buildParts(Object[] files)
	{
		try
    {
    	ByteArrayOutputStream os = new ByteArrayOutputStream();

			for (int fileIndex = 0; files != null && fileIndex < files.length; fileIndex++)
    	{
      	File file = (File) files[fileIndex];
      	if(!file.isDirectory())
      	{
        	String fileName = null;
        	if(fullPath)
        	{
          	if(unixSeparators)
          	{
            	fileName = file.getAbsolutePath().replace('\\', '/');
          	} else
          	{
            	fileName = file.getAbsolutePath();
          	}
        	}else
        	{
          	fileName = file.getName();
        	}
        	String disposition = new StringBuffer(
					"name=\"userfile[" + partCount + "]\"; ").append("filename=\"")
                    .append(fileName).append("\"").toString();
        	os.write(("--" + boundary).getBytes());
        	os.write(CRLF);

        	os.write("Content-Disposition: form-data; ".getBytes());
        	os.write(disposition.getBytes());
        	os.write(CRLF);
        	// get the type
        	os.write("Content-Type: ".getBytes());
        	String type = fileNameMap.getContentTypeFor(file.getName());
        	if (type != null)
        	{
          	os.write(type.getBytes());
        	}else
        	{
          	os.write("application/octet-stream".getBytes());
        	}
        	os.write(CRLF);
        	os.write(("Content-Length: " + file.length()).getBytes());
        	os.write(CRLF);
        	parts.add(os.toByteArray());
        	os.reset();
        	// done with this boundary part
      		partCount++;

      	} else if (this instanceof RecursiveUploader)
      	{
        	buildParts(file.listFiles());
      	}
    	}
    } catch (IOException e)
    {
  	}
	}

	/**
	 * Each part counts 4 extra bytes for the CRLF after its header and the CRLF after its file
	 * body. The closing boundary adds 2 more. For example, two 150-byte headers give 308, plus the
	 * closing marker's length, plus 2.
	 */
	private int computeLength()
	{
  		int length = 0;
  		for (int i = 0; i < parts.size(); i++)
    	{
      	byte[] part = (byte[]) parts.get(i);
      	length += part.length + 4;
    	}
    	byte[] last = ("--" + boundary + "--").getBytes();
    	length += last.length + 2;
    	return length;

	}

	/**
	 * Builds the part headers for the files and sends them
	 * on a separate thread.
	 */
	public void upload(final List fileList)
	{
		// A zero total means there is nothing to send, for example only empty folders. The user is
		// told and no request is made.
		if (progress.getTotalBytes() == 0)
		{
			JOptionPane.showMessageDialog(parent,
				"The files or folders you have chosen cannot be uploaded");
			return;
		}

		thread.start();
    class Runner implements Runnable
    {
    	public List files;

			public void setFiles(List fileList)
			{
				files = fileList;
        // Headers are built on the calling thread, before the runner starts, so parts is complete
        // when the Content-Length is computed.
        buildParts(files.toArray());

			}
			public void run()
    	{
      		HttpConnection http = null;
      		try
      		{
        		StringBuffer parentSection = new StringBuffer();
        		parentSection.append("--" + boundary + new String(CRLF));
        		parentSection
                  .append("Content-Disposition: form-data; name=\"userfile_parent\"");
        		parentSection.append(new String(CRLF));
        		parentSection.append(new String(CRLF));
         // The parent section names the folder of the first file. A file with no parent sends its
         // own path instead.
         File firstFile = (File) files.get(0);
        if (firstFile.getParent() != null)
        {
          parentSection.append(firstFile.getParentFile().getAbsolutePath());
        } else
        {
          parentSection.append(firstFile.getAbsolutePath());
        }

        http = new HttpConnection(url);
              if(parentPath != null)
                http.setDirectory(parentPath);
        		http.connect();
        		http.beginMultipart();
        		http.addHeader("Content-Type: multipart/form-data; boundary=" +
                       boundary);
        		// Content-Length is the sum of the file bytes, the part headers with their CRLFs,
        		// the parent section and 2.
        		http.addHeader("Content-Length: " +
                       Long.toString(progress.getTotalBytes() +
                 computeLength() +
                 parentSection.length() + 2));
        		http.endHeaders();
        		OutputStream outwards = http.getOutputStream();
        		writeFiles(files, outwards);
        		writeString(outwards, parentSection.toString());
        		finished = true;
						writeString(outwards, "--" + boundary + "--");
						outwards.flush(); // flush the buffers
						http.closeOutput();
        		// done uploading, now get response
        		http.disconnect();
        		// write a report
						ReportWriter result = new ReportWriter(this);
						result.setText(http.getResponse());
						notifyResult(result);
      		} catch (IOException e)
      		{
        		JOptionPane.showMessageDialog(parent,
                		                  e.toString(),
                    	  		"An error has taken place",
                      	  		JOptionPane.ERROR_MESSAGE);
        		if (http != null)
        		{
        			http.close();
        		}

      		}

    	}
    }
		Runner r = new Runner();
		r.setFiles(fileList);
    new Thread(r).start();
	}

  public void writeFiles(List fileList, OutputStream os)
  {
    Object [] files = fileList.toArray();
    writeParts(files,os);
  }

  public void writeParts(Object[] files, OutputStream os)
  {
    // Cancelling stops the loop between files, and the file in progress still finishes. A nested
    // call for a folder stops too, and so does every loop above it.
    for (int i = 0; files != null && i < files.length && progress.isContinuing(); i++)
    {
      try
      {
        File file = (File)files[i];
        // optimize. Don't bother with folders
        if(!file.isDirectory())
        {
          // open resets the cancel flag, so the loop condition above must be checked first.
          progress.open(0,file.getName(),"");
          // has a filename in it. Boundary+CRLF,
          // header, CRLF, file
          os.write((byte[])parts.get(writeIndex));
          os.write(CRLF);
        }
        try
        {
          writeEntry(file,os);
        } finally
        {
          // count the part header and its two CRLFs
          if (!file.isDirectory())
          {
            os.write(CRLF);
            // The header and its two CRLFs are added to bytesWritten. writeIndex advances only for
            // plain files, matching buildParts, and also when the file fails to read, so its part
            // is closed and the next file keeps its own header.
            bytesWritten += 4 + ((byte[]) parts.get(writeIndex++)).length;
          }
        }
      } catch (SocketException s)
      {
        // A lost connection stops all remaining files. Other I/O errors are reported, and the loop
        // moves on to the next file.
        reportConnectionLost(s);
        progress.setContinuing(false);
      } catch (IOException e)
      {
        reportError(e);
      }
    }
	}

	public void setParentPath(String parentPath)
	{
		this.parentPath = parentPath;
	}

	public void setSendMode(int sendMode)
	{
		this.sendMode = sendMode;
	}

}
