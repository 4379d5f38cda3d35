/*
 * Checks the spam filter's decisions against the shipped data. The data is a sender prefix list, a
 * phrase list, and keyword weights that add up per message: 0.5 alone is not spam, while 1.0 or
 * 1.1 is. The second test adds the same number to the black list and then the white list. It shows
 * that a +86 prefix still matches the stored number, and that the white entry then wins.
 */
package com.calbelia.CalbeLiaForJiangMin;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's rules (msfeCheckSpamSMS) on the shipped res/raw data and the number lists. */
@RunWith(RobolectricTestRunner.class)
public class SpamEngineTest {
	private final MASMSFilter f = MASMSFilter.getMASmsFilter(RuntimeEnvironment.getApplication());

	@Test
	public void prefixPhraseAndWeights() {
		assertFalse(f.checkSpamSMS("明天见", "13800000001"));
		assertTrue(f.checkSpamSMS("明天见", "1065800001"));      // ru: 10658
		assertTrue(f.checkSpamSMS("可代开发票", "13800000001"));   // msg
		assertFalse(f.checkSpamSMS("优惠", "13800000001"));       // 0.5
		assertTrue(f.checkSpamSMS("优惠，回复退订", "13800000001")); // 0.5 + 0.6
		assertTrue(f.checkSpamSMS("免费贷款", "13800000001"));     // prob1 0.4 + prob2 0.6
	}

	@Test
	public void whiteBeforeBlackOnStoredTail() {
		// With +86 in front, the sender is three characters longer than this stored number, yet it
		// still matches the black entry.
		String num = "12345678901234567890123"; // MAX_PHONE_NUM_LEN characters
		try {
			assertTrue(f.msfeAddBalckNumber(new String[] { "b", num }));
			assertTrue(f.checkSpamSMS("明天见", "+86" + num));
			f.msfeAddWhiteNumbers(new String[][] { { "w", num } });
			assertFalse(f.checkSpamSMS("中奖了", num));
		} finally {
			f.msfeRemoveNumber(1, new String[] { "b", num });
			f.msfeRemoveNumber(0, new String[] { "w", num });
		}
	}
}
