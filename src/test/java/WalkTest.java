/*
 * Moves the hero with held keys: a wall stops him at x 25, walking up to y 92 moves Camera.cameraY
 * up, the exit at the top leads to map 1 at x 184, and walking down from there leads back to map
 * 74.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WalkTest {

	@Test
	public void heroWalksTheViewFollowsWallsStopHimAndExitsLeadAcrossMaps() {
		GameHarness.startPlaying();
		Player2 hero = Player2.player;
		GameHarness.hold(GameHarness.LEFT, 40);
		assertEquals(25, hero.x);
		GameHarness.hold(GameHarness.RIGHT, 28);
		int viewY = Camera.cameraY;
		GameHarness.hold(GameHarness.UP, 80);
		assertEquals(92, hero.y);
		assertTrue(Camera.cameraY < viewY);
		GameHarness.hold(GameHarness.RIGHT, 14);
		GameHarness.hold(GameHarness.UP, 40);
		GameHarness.until(7, 300);
		assertEquals(1, BattleScreen.currentMap);
		assertEquals(184, hero.x);
		GameHarness.hold(GameHarness.DOWN, 20);
		GameHarness.until(7, 300);
		assertEquals(74, BattleScreen.currentMap);
	}
}
