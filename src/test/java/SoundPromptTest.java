/*
 * Answering the sound prompt with SOFT_LEFT opens main menu page 4 with sound on and the title
 * clip in players[0] started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundPromptTest {

	@Test
	public void confirmTurnsSoundOnAndPlaysTheTitleClip() {
		GameHarness.boot();
		GameHarness.until(15, 500);
		GameHarness.press(GameHarness.SOFT_LEFT);
		assertEquals(4, BattleScreen.currentPage);
		assertTrue(BattleScreen.soundOn);
		Player clip = ((Player[]) GameHarness.field("players"))[0];
		assertEquals(Player.STARTED, clip.getState());
	}
}
