/*
 * Checks that taps at fixed points near the bottom edge act as keys: one reaches page 4 with sound
 * on, others move hoverIndex to 3, open page 9, return to page 4 and switch sound off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TouchTest {

	@Test
	public void tapsOnSoftKeyRegionsActAsTheirKeys() {
		GameHarness.boot();
		GameHarness.until(15, 500);
		GameHarness.tap(10, 310);
		assertEquals(4, BattleScreen.currentPage);
		assertTrue(BattleScreen.soundOn);
		GameHarness.tap(170, 300);
		GameHarness.tap(170, 300);
		GameHarness.tap(170, 300);
		assertEquals(3, ((Integer) GameHarness.field("hoverIndex")).intValue());
		// (120, 300) acts on the hovered entry, here opening page 9.
		GameHarness.tap(120, 300);
		assertEquals(9, BattleScreen.currentPage);
		GameHarness.tap(230, 310);
		assertEquals(4, BattleScreen.currentPage);
		GameHarness.tap(60, 300);
		GameHarness.tap(120, 300);
		GameHarness.frames(1);
		assertTrue(!BattleScreen.soundOn);
	}
}
