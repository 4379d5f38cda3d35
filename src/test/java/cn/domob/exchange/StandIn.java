package cn.domob.exchange;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Runs the stand-in ad server stubs/ExchangeAdServer.java as a subprocess on an app list given
 * here, with a 24 px icon and APKs of the given sizes in its files folder,
 * and keeps the lines it prints (LIST and REPORT lines).
 */
public final class StandIn implements AutoCloseable {
	public final String base;
	public final File apps;
	public final List<String> lines = new ArrayList<String>();
	private final Process process;

	public StandIn(String appsJson, long msPer8KB, int... apkKB) throws IOException {
		File dir = Files.createTempDirectory("exchange").toFile();
		File files = new File(dir, "files");
		files.mkdir();
		apps = new File(dir, "apps.json");
		setApps(appsJson);
		ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB), "png", new File(files, "icon.png"));
		for (int i = 0; i < apkKB.length; i++) {
			Files.write(new File(files, "app" + i + ".apk").toPath(), new byte[apkKB[i] * 1024]);
		}
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ExchangeAdServer.java", "0",
				apps.getPath(), files.getPath(), String.valueOf(msPer8KB)).redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		String first = out.readLine();
		if (first == null || !first.startsWith("LISTENING ")) {
			throw new IOException("stand-in did not start: " + first);
		}
		base = first.substring("LISTENING ".length());
		Thread t = new Thread() {
			public void run() {
				try {
					for (String line; (line = out.readLine()) != null;) {
						synchronized (lines) {
							lines.add(line);
						}
					}
				} catch (IOException e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public void setApps(String json) throws IOException {
		Files.write(apps.toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	/** The printed lines that contain every one of the parts. */
	public List<String> linesWith(String... parts) {
		List<String> found = new ArrayList<String>();
		synchronized (lines) {
			for (String line : lines) {
				boolean all = true;
				for (String p : parts) {
					all &= line.contains(p);
				}
				if (all) {
					found.add(line);
				}
			}
		}
		return found;
	}

	/** Runs the main looper's due tasks until cond holds; fails after 30 s. */
	public static void await(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public void close() {
		process.destroy();
	}
}
