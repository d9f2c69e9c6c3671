import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RainTest {

	@Test
	public void theRainyMapRainsAndRainsAgainAfterLeavingIt() {
		GameHarness.startPlaying();
		GameHarness.hold(GameHarness.UP, 80);
		GameHarness.hold(GameHarness.RIGHT, 14);
		GameHarness.hold(GameHarness.UP, 40);
		GameHarness.until(7, 300);
		assertEquals(1, BattleScreen.current);
		assertFalse(BattleScreen.popupShown);
		GameHarness.hold(GameHarness.UP, 20);
		GameHarness.finishEvent(3000);
		GameHarness.hold(GameHarness.RIGHT, 80);
		GameHarness.until(7, 300);
		assertEquals(8, BattleScreen.current);
		assertTrue(BattleScreen.popupShown);
		GameHarness.frames(3);
		assertNotNull(GameHarness.field("cachedRows"));
		GameHarness.hold(GameHarness.LEFT, 20);
		GameHarness.until(7, 300);
		assertEquals(1, BattleScreen.current);
		assertFalse(BattleScreen.popupShown);
		GameHarness.frames(2);
		GameHarness.hold(GameHarness.RIGHT, 20);
		GameHarness.until(7, 300);
		assertEquals(8, BattleScreen.current);
		GameHarness.frames(3);
		assertNotNull(GameHarness.field("cachedRows"));
	}
}
