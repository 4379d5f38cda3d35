/*
 * Checks the filter engine's two number lists, 0 the white list and 1 the black list, each
 * returned as a flat array of name and number pairs. setUp resets the singletons and empties both
 * lists, so each test starts with no entries, and msfeGetNumbers returns null for an empty list.
 */
package com.calbelia.CalbeLiaForJiangMin;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineListsTest {
	MASMSFilter eng;

	@Before
	public void setUp() {
		AppTestSupport.resetSingletons();
		eng = MASMSFilter.getMASmsFilter(RuntimeEnvironment.getApplication());
		eng.msfeRemoveAllNumber(0);
		eng.msfeRemoveAllNumber(1);
	}

	@Test
	public void listsHoldNamedPairsAndUpdateAnExistingNumber() {
		assertNull(eng.msfeGetNumbers(1));
		eng.msfeAddBalckNumber(new String[] { "Ad", "95555" });
		eng.msfeAddBalckNumber(new String[] { "", "10010" });
		// Adding 95555 again replaces its name in place, so the list keeps one pair per number and
		// its first position.
		eng.msfeAddBalckNumber(new String[] { "Bank ad", "95555" });
		assertEquals(Arrays.asList("Bank ad", "95555", "", "10010"), Arrays.asList(eng.msfeGetNumbers(1)));
		// msfeAddWhiteNumbers returns how many pairs it added.
		assertEquals(2, eng.msfeAddWhiteNumbers(new String[][] { { "Mum", "111" }, { "Dad", "222" } }));
		assertEquals(Arrays.asList("Mum", "111", "Dad", "222"), Arrays.asList(eng.msfeGetNumbers(0)));
		// The filter "2" keeps only the pair with number 222.
		assertEquals(Arrays.asList("Dad", "222"), Arrays.asList(eng.msfeGetNumbersWithFilter(0, "2")));
	}

	@Test
	public void removalIsByNumber() {
		eng.msfeAddWhiteNumbers(new String[][] { { "Mum", "111" }, { "Dad", "222" } });
		// Removal matches the number alone: a wrong name still removes 111, while a known name
		// with an unknown number removes nothing and returns false.
		assertTrue(eng.msfeRemoveNumber(0, new String[] { "someone", "111" }));
		assertFalse(eng.msfeRemoveNumber(0, new String[] { "Dad", "333" }));
		assertEquals(Arrays.asList("Dad", "222"), Arrays.asList(eng.msfeGetNumbers(0)));
		eng.msfeRemoveAllNumber(0);
		assertNull(eng.msfeGetNumbers(0));
	}

	@Test
	public void listsSurviveAnEngineRestart() {
		eng.msfeAddBalckNumber(new String[] { "Ad", "95555" });
		eng.msfeAddWhiteNumbers(new String[][] { { "Mum", "111" } });
		eng.msfeAddWhiteNumbersFromContacts(new String[][] { { "Alice", "333" } });
		// Finalizing empties the lists in memory; initializing again from EgnPath reads them back,
		// with contact entries after the user's own.
		eng.msfeFinalizeEng();
		assertNull(eng.msfeGetNumbers(1));
		eng.msfeInitializeEng(eng.EgnPath());
		assertEquals(Arrays.asList("Ad", "95555"), Arrays.asList(eng.msfeGetNumbers(1)));
		assertEquals(Arrays.asList("Mum", "111", "Alice", "333"), Arrays.asList(eng.msfeGetNumbers(0)));
	}

	@Test
	public void removingContactEntriesKeepsTheUsersWhiteList() {
		eng.msfeAddWhiteNumbers(new String[][] { { "Mum", "111" } });
		eng.msfeAddWhiteNumbersFromContacts(new String[][] { { "Alice", "333" }, { "Bob", "444" } });
		assertTrue(eng.isNumberInWhite("444"));
		// Only the pairs added from contacts are removed; the user's own pair stays.
		eng.msfeRemoveWhiteNumbersFromContacts();
		assertEquals(Arrays.asList("Mum", "111"), Arrays.asList(eng.msfeGetNumbers(0)));
	}
}
