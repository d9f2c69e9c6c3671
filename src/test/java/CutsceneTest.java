/*
 * Checks that a new game opens straight into the dream event with its script showing, and that the
 * map menu stays shut while it runs. After it ends, the dream actors are gone, event 1 is recorded
 * and walking about does not start it again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CutsceneTest {

	/**
	 * Reads BattleScreen's private scriptOpen flag through the harness.
	 */
	private static boolean scriptOpen() {
		return ((Boolean) GameHarness.field("scriptOpen")).booleanValue();
	}

	@Test
	public void theOpeningDreamPlaysItsLinesBlocksTheMenuAndStaysPlayed() {
		GameHarness.newGame();
		assertTrue(Player2.busy);
		GameHarness.frames(2);
		assertTrue(scriptOpen());
		assertEquals(3, ((Integer) GameHarness.field("scriptId")).intValue());
		// The dream places actors with ids -2 and -3 on the map.
		assertNotNull(Player2.lookup(-2));
		assertNotNull(Player2.lookup(-3));
		// SOFT_LEFT, which opens the menu on the map, has no effect while the event runs.
		GameHarness.press(GameHarness.SOFT_LEFT);
		assertFalse(((Boolean) GameHarness.field("inSubMenu")).booleanValue());
		// One FIRE moves scriptRowOffset to 5.
		GameHarness.press(GameHarness.FIRE);
		assertEquals(5, ((Integer) GameHarness.field("scriptRowOffset")).intValue());
		// SOFT_RIGHT closes the script view, and the event then runs on to its end.
		GameHarness.press(GameHarness.SOFT_RIGHT);
		assertFalse(scriptOpen());
		GameHarness.finishEvent(2000);
		assertFalse(Player2.busy);
		assertNull(Player2.lookup(-2));
		assertNull(Player2.lookup(-4));
		assertTrue(Player2.events.contains(new Integer(1)));
		// Walking down and back up afterwards does not make the event busy again.
		GameHarness.hold(GameHarness.DOWN, 16);
		GameHarness.hold(GameHarness.UP, 16);
		assertFalse(Player2.busy);
	}
}
