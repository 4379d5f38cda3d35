/*
 * Checks MASMSFilter's in-call blocking against the four block roles, and its white and black list
 * bookkeeping. setUp grants READ_CONTACTS and empties list 0, the white list, and list 1, the
 * black list, so each test starts with no entries.
 */
package com.calbelia.CalbeLiaForJiangMin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InCallRulesTest {
	MASMSFilter filter;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		filter = MASMSFilter.getMASmsFilter(app);
		filter.msfeRemoveAllNumber(0);
		filter.msfeRemoveAllNumber(1);
	}

	boolean[] blocked(String... numbers) {
		boolean[] r = new boolean[numbers.length];
		for (int i = 0; i < numbers.length; i++)
			r[i] = filter.isBlockNumber(numbers[i]);
		return r;
	}

	@Test
	public void blockRoles() {
		// One contact, Carl at 13500000003, so the third number below counts as a contact only
		// once its +86 is dropped for the lookup.
		HostProviders.register(new Object[0][], new Object[][] { { 1, "Carl", "13500000003" } }, new Object[0][]);
		filter.msfeAddBalckNumber(new String[] { "", "13500000001" });
		filter.msfeAddWhiteNumbers(new String[][] { { "", "13500000002" } });
		String[] n = { "13500000001", "13500000002", "+8613500000003", "13500000004" };
		// Role 0 blocks black list numbers only. Role 1 also blocks any number on neither the
		// white list nor the contacts. Role 2 lets only contacts through, and role 3 blocks every
		// number.
		MAGlobolSettings.SetIncallBlockRole(0);
		assertArrayEquals(new boolean[] { true, false, false, false }, blocked(n));
		MAGlobolSettings.SetIncallBlockRole(1);
		assertArrayEquals(new boolean[] { true, false, true, true }, blocked(n));
		MAGlobolSettings.SetIncallBlockRole(2);
		assertArrayEquals(new boolean[] { true, true, false, true }, blocked(n));
		MAGlobolSettings.SetIncallBlockRole(3);
		assertArrayEquals(new boolean[] { true, true, true, true }, blocked(n));
	}

	@Test
	public void listRules() {
		// an existing number gets the new name, on either list
		filter.msfeAddBalckNumber(new String[] { "Old", "13500000001" });
		filter.msfeAddBalckNumber(new String[] { "New", "13500000001" });
		assertArrayEquals(new String[] { "New", "13500000001" }, filter.msfeGetNumbers(1));
		// Within a single batch, the later name also replaces the earlier one.
		filter.msfeAddWhiteNumbers(new String[][] { { "Old", "13500000002" }, { "New", "13500000002" } });
		assertArrayEquals(new String[] { "New", "13500000002" }, filter.msfeGetNumbers(0));
		// removal goes by the number alone
		assertTrue(filter.msfeRemoveNumber(1, new String[] { "Other", "13500000001" }));
		assertNull(filter.msfeGetNumbers(1));
		// A name alone does not match: the white list holds "New" but not this number, so nothing
		// is removed.
		assertFalse(filter.msfeRemoveNumber(0, new String[] { "New", "13500000001" }));
		// a number longer than 23 characters keeps its last 23
		String longNum = "0086135000000030000000001";
		filter.msfeAddBalckNumber(new String[] { "", longNum });
		// The input is 25 characters and the last 23 are kept, so the leading "00" is dropped.
		// Both the long and the stored form then match the black entry, while the white list stays
		// empty.
		assertEquals(longNum.substring(2), filter.msfeGetNumbers(1)[1]);
		assertTrue(filter.isNumberInBlack(longNum));
		assertTrue(filter.isNumberInBlack(longNum.substring(2)));
		assertFalse(filter.isNumberInWhite(longNum));
	}
}
