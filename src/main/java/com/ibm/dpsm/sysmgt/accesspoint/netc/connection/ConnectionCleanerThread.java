package com.ibm.dpsm.sysmgt.accesspoint.netc.connection;

import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Vector;

/**
 * Disconnects each given IP in array order, then appends all of them to REMOVED_FILE.
 */
public class ConnectionCleanerThread implements Runnable {

	public static final String REMOVED_FILE = "/opt/hsc/data/.hmc/.removed";
	private static final String PACKAGENAME = ConnectionCleanerThread.class.getPackage().getName();
	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGENAME);

	// List of active IPs that are getting handled by various threads currently running.
	public static Vector<String> activeIPs = new Vector<String>();

	private static final String LOGGER_KEY = "CLEANER";

	String[] ipAddresses = null;

	public ConnectionCleanerThread(String[] ipAddresses) {
		this.ipAddresses = ipAddresses;

	}

	public void run() {
		String ipAddress = null;
		try {
			// The status query passes this new manager's own connection fields, not values
			// specific to each IP.
			ConnectionManager connMger = new ConnectionManager();
			connMger.caller = ConnectionCleanerThread.class.getName();

			for (int i = 0; i < ipAddresses.length; i++) {

				// A status of 2 is taken to mean already removed. Any other value leads to a
				// disconnect and a 10 s pause before the next address. A failure for one address
				// is logged, and the next address is still cleaned.
				ipAddress = ipAddresses[i];
				try {
					// Clean the connection
					if (2 != connMger.getConnectionStatus(ipAddress,
							connMger.connection.getMtms(), connMger.connection.getEndPoinType(), connMger.connection
									.getAccessInfo(), false)) {
						connMger.disconnect(ipAddress);

						Thread.sleep(10000);
					} else {
						logger.log(Loggable.Level.INFO, LOGGER_KEY + " The IP address" + ipAddress
								+ " is already removed ");
					}
					logger.log(Loggable.Level.INFO, LOGGER_KEY + "Connection has been cleared for the IP " + ipAddress);
				} catch (Exception exp) {
					logger.log(Loggable.Level.WARNING, LOGGER_KEY + "While clearing connection with the IP " + ipAddress
							+ ", caught " + exp.getMessage());
					logger.throwing(exp);
				}
				// Remove from the active ipaddress list.
				activeIPs.remove(ipAddress);
			}

			// Record the cleared IPs in the removed file
			removeIp(ipAddresses);

		} catch (Exception exp) {
			logger.log(Loggable.Level.WARNING, LOGGER_KEY + "While clearing connection with the IP " + Arrays.toString(ipAddresses)
					+ ", caught " + exp.getMessage());

			logger.throwing(exp);
		} finally {
			// Remove from the active ipaddress list.
			activeIPs.remove(ipAddress);
		}

	}

	/**
	 * Appends each given IP address with its host name to the removed file.
	 * 
	 * @param ipAddresses
	 */
	public void removeIp(String[] ipAddresses) {

		// "-" placeholders remain only until the first non-null address is resolved.
		String hostName = "-";
		String ipAddress = "-";
		String ipAddr = "-";
		RandomAccessFile removedFile = null;

		logger.log(Loggable.Level.FINEST, "IP address sent to add in "+REMOVED_FILE+" is :: "+Arrays.toString(ipAddresses));
		// A null array writes nothing and leaves the file untouched.
		if (null != ipAddresses) {

			logger.log(Loggable.Level.FINEST, "Adding "+Arrays.toString(ipAddresses)+" to the "+REMOVED_FILE+" file.");

			try {

				// Mode "rw" creates the file if it is absent, so the exists() check below holds
				// once this open succeeds.
				removedFile = new RandomAccessFile(REMOVED_FILE, "rw");

				try {
					logger.log(Loggable.Level.FINEST, "Adding extra permission for "+REMOVED_FILE+" file.");
					File rmFile = new File(REMOVED_FILE);
					if(rmFile.exists()){

						// Read access is granted to everyone; write access stays owner-only
						// because the second argument is true.
						rmFile.setReadable(true, false);
						rmFile.setWritable(true, true);
						logger.log(Loggable.Level.FINEST, "Added extra permission for "+REMOVED_FILE+" file.");
					}
				}catch (Exception e) {
					logger.throwing(e);
				}

				// Looping for multiple ips and putting in /opt/hsc/data/.hmc/.removed
				for (int i=0;i<ipAddresses.length;i++) {

					ipAddr = ipAddresses[i];
					// Null and unresolvable entries are skipped without writing a line.
					if (ipAddr != null) {
						InetAddress inetAddress = null;
						try {
							inetAddress = InetAddress.getByName(ipAddr);
						} catch (UnknownHostException e) {
							e.printStackTrace();
							continue;
						}
						ipAddress = inetAddress.getHostAddress();
						hostName = inetAddress.getHostName();
						try {

							/*
							 * Moving the file pointer to the end of the file, instead of appending
							 * this way we will not be overwriting on any existing line.
							 */
							removedFile.seek(removedFile.length());
							// Each line has the form "address hostname". writeBytes keeps only the
							// low byte of each char.
							String writeLine =	ipAddress +" "+hostName+"\n";
							logger.log(Loggable.Level.INFO,"writing following line to rm file:  >"+writeLine+"<");
							removedFile.writeBytes(writeLine);
							logger.log(Loggable.Level.INFO,"Written to rm file.");
						} catch (IOException exp) {
							exp.printStackTrace();
							logger.log(Loggable.Level.WARNING, "Cannot write " + ipAddress + " to the " + REMOVED_FILE + " file.", exp);
						}

					}
				}
			} catch (FileNotFoundException exp) {
						exp.printStackTrace();
						logger.log(Loggable.Level.WARNING, "Cannot open the " + REMOVED_FILE + " file, " + Arrays.toString(ipAddresses) + " not recorded.", exp);
			} finally {

					try {
						removedFile.close();
					} catch (Throwable e) {
						/*intensionally left blank*/
					}
			}

		}

	}
}
