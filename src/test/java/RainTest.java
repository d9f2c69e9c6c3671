/*
 * Walks from map 74 to map 1, where it is not raining. After the corridor cutscene, it walks into
 * map 8, where raining is set and rainDrops exist within three frames. Going back to map 1 clears
 * raining, and entering map 8 again brings the drops back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RainTest {

	@Test
	public void theRainyMapRainsAndRainsAgainAfterLeavingIt() {
		GameHarness.startPlaying();
		// Same route toMap1 takes from the dream's end.
		GameHarness.hold(GameHarness.UP, 80);
		GameHarness.hold(GameHarness.RIGHT, 14);
		GameHarness.hold(GameHarness.UP, 40);
		GameHarness.until(7, 300);
		assertEquals(1, BattleScreen.currentMap);
		assertFalse(BattleScreen.raining);
		GameHarness.hold(GameHarness.UP, 20);
		// The corridor cutscene on map 1 is played through before the hero walks on.
		GameHarness.finishEvent(3000);
		GameHarness.hold(GameHarness.RIGHT, 80);
		GameHarness.until(7, 300);
		assertEquals(8, BattleScreen.currentMap);
		assertTrue(BattleScreen.raining);
		GameHarness.frames(3);
		// rainDrops is created by frames drawn on the rainy map, not at once on entry.
		assertNotNull(GameHarness.field("rainDrops"));
		GameHarness.hold(GameHarness.LEFT, 20);
		GameHarness.until(7, 300);
		assertEquals(1, BattleScreen.currentMap);
		assertFalse(BattleScreen.raining);
		GameHarness.frames(2);
		GameHarness.hold(GameHarness.RIGHT, 20);
		GameHarness.until(7, 300);
		assertEquals(8, BattleScreen.currentMap);
		GameHarness.frames(3);
		assertNotNull(GameHarness.field("rainDrops"));
	}
}
