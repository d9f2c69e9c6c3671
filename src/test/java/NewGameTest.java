/*
 * Checks that the Continue entry opens save slot page 21 and that SOFT_RIGHT returns to main menu
 * page 4. New game, one entry left, must show loading page 5 and reach map page 7 within 200
 * frames.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {

	@Test
	public void continueOpensTheSlotsAndNewGameTheLoadingScreen() {
		GameHarness.toMainMenu();
		GameHarness.press(GameHarness.RIGHT);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(21, BattleScreen.currentPage);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		assertEquals(4, BattleScreen.currentPage);
		GameHarness.press(GameHarness.LEFT);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(5, BattleScreen.currentPage);
		GameHarness.until(7, 200);
		assertEquals(7, BattleScreen.currentPage);
	}
}
