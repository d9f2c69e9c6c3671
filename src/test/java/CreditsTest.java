import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CreditsTest {

	@Test
	public void theLastEventRollsTheCreditsWhichStopAndCloseOnConfirm() {
		GameHarness.startPlaying();
		GameHarness.runEvent(38);
		GameHarness.finishEvent(3000);
		GameHarness.frames(1);
		assertTrue(BattleScreen.showCredits);
		int stop = GameCanvas.screenHeight - BattleScreen.creditLines.length * 25;
		GameHarness.frames(5);
		assertTrue(BattleScreen.creditsY > stop);
		GameHarness.press(GameHarness.FIRE);
		assertTrue(BattleScreen.showCredits);
		GameHarness.frames(200);
		assertEquals(stop, BattleScreen.creditsY);
		GameHarness.press(GameHarness.FIRE);
		assertFalse(BattleScreen.showCredits);
	}
}
