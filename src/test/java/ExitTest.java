/*
 * From the main menu, five RIGHT presses reach the last entry, and FIRE opens exit page 13.
 * SOFT_RIGHT cancels back to page 4 with the game still running. SOFT_LEFT on a reopened dialog
 * stops it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

	@Test
	public void exitDialogReturnsOnCancelAndEndsOnConfirm() {
		GameHarness.toMainMenu();
		for (int i = 0; i < 5; i++) {
			GameHarness.press(GameHarness.RIGHT);
		}
		GameHarness.press(GameHarness.FIRE);
		assertEquals(13, BattleScreen.currentPage);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		assertEquals(4, BattleScreen.currentPage);
		assertTrue(GameCanvas.running);
		for (int i = 0; i < 5; i++) {
			GameHarness.press(GameHarness.RIGHT);
		}
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.SOFT_LEFT);
		assertFalse(GameCanvas.running);
	}
}
