/*
 * Answering the sound prompt with SOFT_RIGHT opens main menu page 4 with sound off, and
 * playingIndex reads -1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SoundOffTest {

	@Test
	public void cancelTurnsSoundOffAndOpensTheMainMenu() {
		GameHarness.toMainMenu();
		assertEquals(4, BattleScreen.currentPage);
		assertFalse(BattleScreen.soundOn);
		assertEquals(-1, ((Integer) GameHarness.field("playingIndex")).intValue());
	}
}
