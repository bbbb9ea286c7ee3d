/*
 * Hands agent log lines to a single daemon thread through a bounded queue. addLines copies the
 * caller's lines and blocks while the queue is full. The thread polls each second and passes items
 * to appendToFile, which returns without writing while logsEnabled is false, so drained items are
 * discarded. Files go under remoteLogs in the working directory, either in agent/<id> or in
 * <domainId>/<environmentName>/<id>. shutdown clears running so the loop ends within about a
 * second.
 */
package com.zaldarex.server.vie.server.agent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DiskBasedPooledAgentLogStore implements AgentLogStore {
	
	private static final Logger logger = Logger.getLogger(DiskBasedPooledAgentLogStore.class.getName());

	private static final String AGENT_LOGS_FOLDER_NAME = "agent";
	private static final String LOG_FOLDER_NAME = "remoteLogs";
	private final File workingDirectory;
	private final File agentLogDir;
	/**
	 * Holds at most 100 pending batches; put waits for room when full.
	 */
	private final BlockingQueue<LogDetails> writeQueue = new ArrayBlockingQueue<LogDetails>(100);
	/**
	 * Volatile so the writer thread sees shutdown's change.
	 */
	private volatile boolean running;
	// Writing queued log lines to disk is switched off
	private final boolean logsEnabled = false;

	private class LogDetails {
		File outputFile;
		List<String> lines;
		
	}
	
	public DiskBasedPooledAgentLogStore(String workingDirectory) {

		this.workingDirectory = new File(workingDirectory, LOG_FOLDER_NAME);
		
		if (!this.workingDirectory.exists()) {
			this.workingDirectory.mkdirs();
		}
		
		agentLogDir = new File(this.workingDirectory, AGENT_LOGS_FOLDER_NAME);
		if (!agentLogDir.exists()) {
			agentLogDir.mkdirs();
		}
		
		running = true;
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The one-second poll timeout lets the loop recheck running, and catching
				// Throwable keeps one failed item from ending the thread.
				while (running) {
					try {
						try {
							LogDetails logDetails = writeQueue.poll(1, TimeUnit.SECONDS);
							if (logDetails!=null) {
								processQueueItem(logDetails);
							}
						} catch (InterruptedException e) {
							// Ignore
						} 

					} catch (Throwable t) {
						logger.log(Level.SEVERE, "Exception from log processing thread", t);
					}
				}

			}
		});
		
		// As a daemon thread it does not keep the JVM alive.
		t.setDaemon(true);
		t.setName("LogQueueServiceThread");
		t.start();
	}
	

	
	@Override
	public void addLines(String id, List<String> lines) {
		if (lines!=null && !lines.isEmpty()) {
			
			File outputFile = new File(agentLogDir, id);
			LogDetails details = new LogDetails();
			details.outputFile = outputFile;
			// Copying the list keeps later changes by the caller out of the queued batch.
			details.lines = new ArrayList<String>(lines);
				
			try {
				writeQueue.put(details);
			} catch (InterruptedException e) {
				// On interrupt the batch is dropped and only this message is logged.
				logger.severe("Interrupted waiting to put to write queue for file: "+outputFile.getPath());
			}
		}
	}
	
	@Override
	public void addLines(long domainId, String environmentName, String id,
			List<String> lines) {
		if (lines!=null && !lines.isEmpty()) {
			// For domainId 42, environment "dev" and id "a1" the target is remoteLogs/42/dev/a1,
			// with missing directories created first.
			File domainDir = new File(workingDirectory, String.valueOf(domainId));
			File envDir = new File(domainDir, environmentName);
			if (!envDir.exists()) {
				envDir.mkdirs();
			}
			File outputFile = new File(envDir, id);
			LogDetails details = new LogDetails();
			details.outputFile = outputFile;
			details.lines = new ArrayList<String>(lines);
				
			try {
				writeQueue.put(details);
			} catch (InterruptedException e) {
				logger.severe("Interrupted waiting to put to write queue for file: "+outputFilePath(outputFile));
			}
		}
	}

	
	public void shutdown() {
		running = false;
	}

	protected void processQueueItem(LogDetails logDetails) {
		appendToFile(logDetails.lines, logDetails.outputFile);
	}

	private String outputFilePath(File outputFile) {
		return outputFile.getPath();
	}

	private void appendToFile(List<String> lines, File outputFile) {
		
	    if (!logsEnabled) {
		    return;
	    }
	    
		String outputFilePath = outputFile.getPath();
		OutputStreamWriter writer = null;
		try {
			// The stream opens in append mode and each line gets "\n"; I/O errors are logged
			// rather than thrown, and the finally block closes the writer, which flushes the
			// buffer.
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputFile, true));
			writer = new OutputStreamWriter(bos);
			for (String line:lines) {
				writer.write(line);
				writer.write("\n");
			}
			
		} catch (FileNotFoundException e) {
			logger.log(Level.SEVERE, "File not found: "+outputFilePath, e);

		} catch (IOException e) {
			logger.log(Level.SEVERE, "IO exception writing to file: "+outputFilePath, e);
		} finally {
			if (writer!=null) {
				try {
					writer.close();
				} catch (IOException e) {
					logger.log(Level.SEVERE, "Failed to close output stream writer for file: "+outputFilePath, e);
				}
				writer = null;
			}
		}
		
	}

}
