/*
 * Checks the dex signature engine directly and through a full health check, with PkgHost's helpers
 * building a fresh app and fake packages. maParseDexFile returns how many definitions match and
 * writes each match's code on its own line into the output file. A whitelisted package counts as
 * clean even though its dex matches. Both result readers give the same rows.
 */
package com.calbelia.CalbeLiaForJiangMin;

import static com.calbelia.CalbeLiaForJiangMin.PkgHost.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaParseDexFileTest {
	@Before
	public void setUp() {
		freshApp();
	}

	@Test
	public void engineReportsEachSignatureOfTheDefinitionsFoundInTheDex() throws Exception {
		MASMSFilter f = MASMSFilter.getMASmsFilter(app());
		// The definitions file sits in the filter's package-analysis buffer directory.
		String defs = f.getPkgAnalyseBufferPath() + "/mavirondef.def";
		File out = File.createTempFile("parse", ".txt");
		out.deleteOnExit();
		// PAY appears twice but counts once: the result counts definitions, not occurrences.
		assertEquals(1, f.maParseDexFile(dex("x" + PAY + "y" + PAY), out.getPath(), defs));
		assertEquals("1001\n", read(out));
		// AD comes first in the dex, yet 1001 is written before 1005, so the output order does not
		// follow position in the file.
		assertEquals(2, f.maParseDexFile(dex(AD + PAY), out.getPath(), defs));
		assertEquals("1001\n1005\n", read(out));
		// The output file is rewritten on each call, so a dex with no match leaves it empty.
		assertEquals(0, f.maParseDexFile(dex("Lcom/example/Main;"), out.getPath(), defs));
		assertEquals("", read(out));
		out.delete();
		// A missing input returns 100000 and still leaves an empty output file in place.
		assertEquals(100000, f.maParseDexFile(out.getPath() + ".missing", out.getPath(), defs));
		assertEquals("", read(out));
	}

	@Test
	public void whitelistedPackagesCountCleanAndTheResultsFileReadsBack() throws Exception {
		// Contains PAY, yet is reported clean.
		install("com.android.settings", "Settings", PAY);
		install("com.example.virus", "Virus", PAY, AD);
		healthCheck();
		MAPkgManager m = MAPkgManager.getMAPkgManager(app());
		Map<String, String> desc = new HashMap<String, String>();
		for (Map<String, String> r : m.getAllScanedPackage1())
			desc.put(r.get(MAPkgManager.APP_MAP_NAME), r.get(MAPkgManager.APP_SCAN_DES));
		assertEquals(app().getString(R.string.ma_pkg_no_v), desc.get("com.android.settings"));
		// Two matches give two descriptions joined by a newline.
		assertTrue(desc.get("com.example.virus").contains("\n"));
		// the results file gives the same rows, several descriptions included
		assertEquals(m.getAllScanedPackage1(), m.getAllScanedPackage());
	}

	private static String dex(String content) throws Exception {
		File d = File.createTempFile("classes", ".dex");
		d.deleteOnExit();
		// Prefixes the dex magic; ISO-8859-1 keeps each character as one byte.
		Files.write(d.toPath(), ("dex\n035\0" + content).getBytes(StandardCharsets.ISO_8859_1));
		return d.getPath();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
