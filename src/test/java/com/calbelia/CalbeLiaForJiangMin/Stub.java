package com.calbelia.CalbeLiaForJiangMin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** Runs a stand-in of stubs/ as `java stubs/NAME.java` until closed. */
final class Stub implements AutoCloseable {
	private final Process process;
	private final BufferedReader out;

	Stub(String name) throws IOException {
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/" + name + ".java")
				.redirectErrorStream(true).start();
		out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		while ((line = out.readLine()) != null && !line.contains("listening"))
			;
		if (line == null)
			throw new IOException(name + " did not start");
	}

	/** The stand-in's next line of output, or null if it has printed nothing more. */
	String nextLine() throws IOException {
		return out.ready() ? out.readLine() : null;
	}

	@Override
	public void close() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}
}
