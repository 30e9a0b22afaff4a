package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Uploads files over FTP on a background thread, then writes the remote directory listing as an
 * HTML report.
 */
public class FtpUploader extends UploadRequest {

	public FtpClient client;
	public String host;

	public FtpUploader() {
	}

	public void upload(final List list) {
		thread.start();
		class UploaderThread implements Runnable {
			public List files;

			public void setFiles(List list) {
				files = list;
			}

			public void run() {
				ReportWriter reportWriter = new ReportWriter(this);

				try {
					client = new FtpClient(host);
					client.connect(settings);
					client.openSession();
					client.authenticate();
					if (!client.isLoggedIn()) {
						throw new IOException("Login Failed");
					} else {
						// "I" selects binary (image) type so file bytes are sent unchanged.
						client.setTransferType("I");
						client.enterPassiveMode();
						OutputStream outputstream = client.openUploadStream();
						uploadList(files, outputstream);
						List list = client.listFiles("");
						// A null listing skips the report, but finish still runs below.
						if (list != null) {
							StringBuffer stringbuffer = new StringBuffer();
							stringbuffer.append("<html><head><title>File Upload Handler</title>");
							if (stylesheet != null) {
								stringbuffer.append(String.valueOf(String.valueOf((new StringBuffer("<link rel='stylesheet' type='text/css' href='")).append(stylesheet).append("'>"))));
							}
							stringbuffer.append("</head><body>");
							stringbuffer.append("<table border=1 width='99%'>");
							stringbuffer.append("<tr><td colspan='2' class='th'>Directory listing</td></tr>");
							stringbuffer.append("<tr><td class='th2'><nobr>File Name</nobr></td>");
							stringbuffer.append("<td class='th2'><nobr>File size</nobr></td></tr>");
							String s = "";
							int i = 0;
							for (Iterator iterator = list.iterator(); iterator.hasNext();) {
								ListingRecord record = (ListingRecord) iterator.next();
								// alternate row styles
								if (i++ % 2 == 0) {
									s = "<tr class='t1'><td>";
								} else {
									s = "<tr class='t2'><td>";
								}
								stringbuffer.append(String.valueOf(String.valueOf((new StringBuffer(String.valueOf(String.valueOf(s)))).append(escapeHtml(record.getName())).append("</td>"))));
								stringbuffer.append(String.valueOf(String.valueOf((new StringBuffer("<td>")).append(record.getSize().format()).append("</td></tr>"))));
							}

							stringbuffer.append("</table></html>");
							reportWriter.write(stringbuffer.toString());
						}
						sendCommand(outputstream, "quit");
						outputstream.close();
						client.getControlSocket().close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(parent, e.getMessage());
					try {
						if (client.getControlSocket() != null) {
							client.getControlSocket().close();
						}
					} catch (IOException closing) {
					}
				}
				// Reached after success and after an IOException alike, since the catch only
				// reports it and closes the connection.
				notifyResult(reportWriter);
				finished = true;
			}
		}
		UploaderThread runnable = new UploaderThread();
		runnable.setFiles(list);
		Thread thread = new Thread(runnable);
		thread.start();
	}

	public void uploadList(List list, OutputStream outputstream) {
		uploadItems(list.toArray(), outputstream);
	}

	/**
	 * Each item must be a File; any other type throws ClassCastException, which these catches do
	 * not handle.
	 */
	public void uploadItems(Object[] items, OutputStream outputstream) {
		for (int i = 0; i < items.length
				&& progress.isContinuing(); i++)
			try {
				File file = (File) items[i];
				if (!file.isDirectory()) {
					DataSocket datasocket = client.openDataChannel();
					if (datasocket != null) {
						progress.open(0, file.getName(), "");
						// Only the file name is sent, so same-named files from different folders
						// get the same remote name.
						sendCommand(outputstream, "STOR "
								.concat(String.valueOf(String.valueOf(file.getName()))));
						// If the server is not ready for data, this file is skipped and the loop
						// continues.
						if (client.isDataReady()) {
							OutputStream outputstream1 = datasocket
									.getOutputStream();
							writeEntry(file, outputstream1);
							outputstream1.close();
							// Any reply other than 226 stops the remaining files.
							if (!client.expectReply("226")) {
								break;
							}
						} else {
							datasocket.close();
						}
					}
				} else {
					writeEntry(file, outputstream);
				}
			} catch (SocketException socketexception) {
				// A socket error ends the whole batch; other IO errors skip only the current file.
				reportConnectionLost(socketexception);
				progress.setContinuing(false);
			} catch (IOException ioexception) {
				reportError(ioexception);
			}
	}

	/**
	 * Null gives null. & is replaced first so the entities added later are not escaped again, e.g.
	 * "a<b" becomes "a&lt;b".
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	public void setHost(String s) {
		host = s;
	}
}
