/*
 * Checks that walking left into a villager sets Player2.busy, pushes the hero 15 pixels right
 * within 8 frames, turns actor 8 to direction 1, and that FIRE ends the talk.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TalkTest {

	@Test
	public void walkingIntoAVillagerStepsTheHeroBackAndShowsHisLine() {
		GameHarness.toMap1();
		assertNull(Player2.lookup(-3));
		Player2 hero = Player2.player;
		GameHarness.hold(GameHarness.UP, 35);
		assertEquals(145, hero.y);
		GameHarness.canvas.keyPressed(GameHarness.LEFT);
		// Waits at most 60 frames for the meeting, so met is the x where contact began.
		for (int i = 0; i < 60 && !Player2.busy; i++) {
			GameHarness.frames(1);
		}
		GameHarness.canvas.keyReleased(GameHarness.LEFT);
		assertTrue(Player2.busy);
		int met = hero.x;
		GameHarness.frames(8);
		assertEquals(met + 15, hero.x);
		assertEquals(293, ((Integer) GameHarness.field("scriptId")).intValue());
		assertEquals(1, ((Player2) Player2.lookup(8)).dir);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.frames(2);
		assertTrue(!Player2.busy);
	}
}
