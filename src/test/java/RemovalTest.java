/*
 * Checks that an actor removed by its own event stays removed after leaving and re-entering its
 * map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RemovalTest {

	@Test
	public void aRemovedActorStaysGoneWhenTheMapIsEnteredAgain() {
		GameHarness.toMap1();
		Player2 heap = (Player2) Player2.lookup(14);
		// Standing 17 pixels right of actor 14 at the same y starts its event within a frame.
		Player2.player.setPosition(heap.x + 17, heap.y);
		GameHarness.frames(1);
		GameHarness.finishEvent(100);
		assertNull(Player2.lookup(14));
		// personState[1][14] set to 1 marks actor 14 of map 1 as removed.
		assertEquals(1, Player2.personState[1][14]);
		// Moves the hero to (184, 440) and walks down off map 1, then up back into it.
		Player2.player.setPosition(184, 440);
		GameHarness.hold(GameHarness.DOWN, 20);
		GameHarness.until(7, 300);
		GameHarness.hold(GameHarness.UP, 40);
		GameHarness.until(7, 300);
		assertEquals(1, BattleScreen.currentMap);
		assertNull(Player2.lookup(14));
	}
}
