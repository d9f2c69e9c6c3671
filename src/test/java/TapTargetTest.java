/*
 * Checks that in battle state 2 a tap on an unselected target selects it, and a second tap on that
 * target moves the battle to state 3.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TapTargetTest {

	@Test
	public void aTapSelectsAnotherTargetAndATapOnTheSelectedOneConfirms() {
		GameHarness.toBattle();
		GameHarness.untilBattle();
		GameHarness.ring(0);
		assertEquals(2, GameHarness.intField("battleState"));
		assertEquals(0, GameHarness.intField("selectedIndex"));
		Player2 second = Player2.getPlayer(1, 1);
		// Map position minus the camera offset gives the screen point, 10 pixels above the
		// target's feet.
		GameHarness.tap(second.x - Camera.cameraX, second.y - Camera.cameraY - 10);
		assertEquals(1, GameHarness.intField("selectedIndex"));
		assertEquals(2, GameHarness.intField("battleState"));
		GameHarness.tap(second.x - Camera.cameraX, second.y - Camera.cameraY - 10);
		assertEquals(3, GameHarness.intField("battleState"));
	}
}
