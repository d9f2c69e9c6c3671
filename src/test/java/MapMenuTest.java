/*
 * With the menu open, the camera stops; after it closes, the map takes keys again. The expected y
 * of 299 is 15 below the 284 that startPlaying leaves the hero at.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapMenuTest {

	@Test
	public void leftSoftKeyOpensTheMenuAndCancelReturnsToAMapThatTakesKeys() {
		GameHarness.startPlaying();
		GameHarness.press(GameHarness.SOFT_LEFT);
		assertTrue(((Boolean) GameHarness.field("inSubMenu")).booleanValue());
		assertFalse(Camera.active);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		assertFalse(((Boolean) GameHarness.field("inSubMenu")).booleanValue());
		GameHarness.hold(GameHarness.DOWN, 5);
		assertEquals(299, Player2.player.y);
	}
}
