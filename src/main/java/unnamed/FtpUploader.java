/*
 * Uploads a list of files over FTP on a background thread, then renders the remote directory
 * listing as an HTML table for a ReportWriter. upload builds a Runnable that creates the shared
 * client field and connects, logs in, selects binary mode and passive mode. It then passes the
 * files and an upload stream to uploadList, which turns the list into an array for uploadItems.
 * uploadItems sends STOR for each plain file over its own data channel, so it relies on run having
 * set up client first.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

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
					// host is read here on the worker thread, so setHost has to be called before
					// upload starts it.
					client = new FtpClient(host);
					client.connect(settings);
					client.openSession();
					client.authenticate();
					// A failed login becomes an IOException so it takes the same catch path as
					// connection errors: stack trace, dialog, then socket close.
					if (!client.isLoggedIn()) {
						throw new IOException("Login Failed");
					} else {
						// "I" is the FTP image type, so file bytes are sent without line-ending
						// conversion.
						client.setTransferType("I");
						client.enterPassiveMode();
						OutputStream controlStream = client.openUploadStream();
						uploadList(files, controlStream);
						List listing = client.listFiles("");
						if (listing != null) {
							StringBuffer html = new StringBuffer();
							html.append("<html><head><title>File Upload Handler</title>");
							if (stylesheet != null) {
								html.append("<link rel='stylesheet' type='text/css' href='" + stylesheet + "'>");
							}
							html.append("</head><body>");
							html.append("<table border=1 width='99%'>");
							html.append("<tr><td colspan='2' class='th'>Directory listing</td></tr>");
							html.append("<tr><td class='th2'><nobr>File Name</nobr></td>");
							html.append("<td class='th2'><nobr>File size</nobr></td></tr>");
							String rowStart = "";
							int i = 0;
							for (Iterator iterator = listing.iterator(); iterator.hasNext();) {
								ListingRecord record = (ListingRecord) iterator.next();
								// alternate row styles
								if (i++ % 2 == 0) {
									rowStart = "<tr class='t1'><td>";
								} else {
									rowStart = "<tr class='t2'><td>";
								}
								// Names come from the server and are escaped before being placed
								// in the HTML.
								html.append(rowStart + escapeHtml(record.getName()) + "</td>");
								html.append("<td>" + record.getSize().format() + "</td></tr>");
							}

							html.append("</table></html>");
							reportWriter.write(html.toString());
						}
						sendCommand(controlStream, "quit");
						controlStream.close();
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

	public void uploadList(List list, OutputStream controlStream) {
		uploadItems(list.toArray(), controlStream);
	}

	public void uploadItems(Object[] items, OutputStream controlStream) {
		// The loop checks progress before each item. A SocketException sets continuing to false,
		// so all later files are skipped. Any other IOException is only reported, and the next
		// file is still tried.
		for (int i = 0; i < items.length
				&& progress.isContinuing(); i++)
			try {
				File file = (File) items[i];
				if (!file.isDirectory()) {
					DataSocket dataSocket = client.openDataChannel();
					if (dataSocket != null) {
						progress.open(0, file.getName(), "");
						sendCommand(controlStream, "STOR " + file.getName());
						if (client.isDataReady()) {
							OutputStream dataStream = dataSocket
									.getOutputStream();
							writeEntry(file, dataStream);
							dataStream.close();
							// 226 is the FTP "transfer complete" reply; any other reply stops the
							// whole loop, not just this file.
							if (!client.expectReply("226")) {
								break;
							}
						} else {
							// When the server is not ready for data, the socket is closed and this
							// file is skipped without an error report.
							dataSocket.close();
						}
					}
				} else {
					writeEntry(file, controlStream);
				}
			} catch (SocketException socketexception) {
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
