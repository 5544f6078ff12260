/*
 * Offers to mail a report for an exception. The constructor asks the user, and on yes sendMail
 * builds a mailto URI whose body holds the stack trace and the log file, each gzip-compressed and
 * Base64-encoded by encode. The desktop mail client is tried first. If that throws, the operating
 * system's "open" command receives the mailto string, and a failure there shows an error dialog.
 */
package de.welvelia.themis.gui.view.frame;

import de.welvelia.themis.gui.Messages;
import net.iharder.Base64;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JOptionPane;

/**
 * Class for creating and sending an error-report by email if an unhandled
 * exception occured. If the desktop mail client can not be used, the
 * mailto-string is passed to the "open" command.
 * 
 */
public class ErrorReporter {

	Exception ex;

	public ErrorReporter(Exception ex) {
		this.ex = ex;
		// The dialog is modal, so the report is built and sent before the constructor returns.
		int confirm = JOptionPane.showConfirmDialog(null,
				Messages.getString("ErrorReporter.GenerateReportQuestion"),
				Messages.getString("ErrorReporter.DialogTitle"),
				JOptionPane.YES_NO_OPTION);
		if (confirm == JOptionPane.YES_OPTION) {
			sendMail();
		}
	}

	/**
	 * sends an error-report via email
	 */
	public void sendMail() {
		URI mailtoURI = null;
		try {
			// URI.create throws on characters a URI cannot hold, which is why the body is escaped
			// first; a failure here reports the error and sends nothing.
			mailtoURI = URI.create("mailto:bugreports@mail.example?body="
					+ escapeString(getBody()) + "&subject=Themis%20Error-Report");
		} catch (Exception e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(null, Messages.getString("ErrorReporter.ErrorSendingReport"));
			return;
		}
		try {
			Desktop.getDesktop().mail(mailtoURI);
		} catch (Exception e) {
			try {
				// getBody runs again for this fallback, so the log file is read a second time.
				Runtime.getRuntime().exec(new String[] { "open", "mailto:bugreports@mail.example?body="+getBody()+"&subject=Themis Error-Report" });
			} catch (Exception e2) {
				e2.printStackTrace();
				JOptionPane.showMessageDialog(null, Messages
						.getString("ErrorReporter.ErrorSendingReport"));

			}
		}
	}

	private String decode(String toCompress) throws IOException {
		byte[] bytes = Base64.decode(toCompress, 4);
		ByteArrayInputStream bIn = new ByteArrayInputStream(bytes);
		GZIPInputStream gin = new GZIPInputStream(bIn);
		BufferedReader iread = new BufferedReader(new InputStreamReader(gin));

		StringBuilder b = new StringBuilder();
		String s = iread.readLine();
		while (s != null) {
			b.append(s);
			b.append("\n");
			s = iread.readLine();
		}

		iread.close();

		return b.toString();
	}

	private String encode(String toCompress) throws IOException {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		GZIPOutputStream gOut = new GZIPOutputStream(bOut);
		PrintStream pOut = new PrintStream(gOut);
		pOut.print(toCompress);
		pOut.flush();
		// Closing the PrintStream also closes the GZIP stream, which writes its trailer; the bytes
		// are taken only after that, because before it the compressed data would be incomplete.
		pOut.close();
		byte[] bytes = bOut.toByteArray();
		return Base64.encodeBytes(bytes);
	}

	private String escapeString(String string) {
		// The percent sign is replaced first so that the signs added by later replacements are not
		// escaped again: "a b" becomes "a%20b", whereas escaping % afterwards would turn it into
		// "a%2520b".
		return string.replace("%", "%25").replace(" ", "%20")
				.replace("\n", "%0A%0D").replace("\r", "%0D")
				.replace("!", "%21").replace("#", "%23").replace("*", "%2A")
				.replace("/", "%2F").replace("<", "%3C").replace(">", "%3E")
				.replace("?", "%3F").replace("\t", "%09").replace("&", "%26");
	}

	private String getBody() throws Exception {
		// building stacktrace
		StringWriter w = new StringWriter();
		// printStackTrace writes the full trace, causes included, into the StringWriter.
		ex.printStackTrace(new PrintWriter(w));
		StringBuilder builder = new StringBuilder();

		// The log comes from themis.log in the working directory when that file exists; otherwise
		// the log part is the encoding of an empty builder.
		if (new File("themis.log").exists()) {
			FileReader r = new FileReader("themis.log");
			BufferedReader buf = new BufferedReader(r);

			String readed = buf.readLine();
			while (readed != null) {
				builder.append(readed+"\n");
				readed = buf.readLine();
			}
			buf.close();
			r.close();
		}

		String stackTrace = w.toString();
		w.close();

		// Each part is compressed and encoded on its own, so a reader must Base64-decode and
		// gunzip the stack trace block and the log block separately.
		return Messages.getString("ErrorReporter.MailContent")
				+ "Stacktrace (gzip + base64 encoded):\n\n" + encode(stackTrace)+"\n\n\n\nLogfile:"+encode(builder.toString()) ;
	}

}
