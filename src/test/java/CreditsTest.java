/*
 * Walks map 1 and the maps after it through six cutscene rows in a row, 33 to 38. Each row must
 * start an event and, once finished, record its event number. Only the last row rolls the credits,
 * and the test checks how they scroll, ignore an early FIRE and close.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CreditsTest {

	/** Walks on until the cutscene of the row starts there, and plays it through. */
	private static void cutscene(int row, int firstKey, int first, int secondKey, int second) {
		GameHarness.walk(firstKey, first);
		GameHarness.walk(secondKey, second);
		GameHarness.until(7, 300);
		GameHarness.frames(2);
		assertTrue("row " + row, Player2.busy);
		GameHarness.finishEvent(4000);
		assertTrue("row " + row, Player2.events.contains(new Integer(row - 30)));
	}

	@Test
	public void theCutscenesFollowOneAnotherAndTheLastRollsTheCreditsThatStopAndClose() {
		GameHarness.toMap1();
		cutscene(33, GameHarness.RIGHT, 184, GameHarness.UP, 0);
		// Between rows 33 and 34 the hero walks on through a map change before the next cutscene's
		// trigger.
		GameHarness.walk(GameHarness.RIGHT, 328);
		GameHarness.walk(GameHarness.DOWN, 720);
		GameHarness.until(7, 300);
		cutscene(34, GameHarness.DOWN, 200, GameHarness.DOWN, 200);
		cutscene(35, GameHarness.RIGHT, 184, GameHarness.UP, 0);
		cutscene(36, GameHarness.LEFT, 440, GameHarness.UP, 352);
		cutscene(37, GameHarness.DOWN, 416, GameHarness.LEFT, 152);
		// Credits stay off until the last row has played.
		assertFalse(BattleScreen.showCredits);
		cutscene(38, GameHarness.RIGHT, 440, GameHarness.DOWN, 352);
		GameHarness.frames(1);
		// After the last cutscene, the actor with id -4 is gone and the credits are showing.
		assertNull(Player2.lookup(-4));
		assertTrue(BattleScreen.showCredits);
		// The roll stops at the screen height less 25 pixels per credit line, and creditsY starts
		// below that and moves up to it.
		int stop = GameCanvas.screenHeight - BattleScreen.creditLines.length * 25;
		GameHarness.frames(5);
		assertTrue(BattleScreen.creditsY > stop);
		// FIRE while the roll is still moving leaves the credits open.
		GameHarness.press(GameHarness.FIRE);
		assertTrue(BattleScreen.showCredits);
		GameHarness.frames(200);
		assertEquals(stop, BattleScreen.creditsY);
		// Once creditsY has settled at the stop, FIRE closes the credits.
		GameHarness.press(GameHarness.FIRE);
		assertFalse(BattleScreen.showCredits);
	}
}
