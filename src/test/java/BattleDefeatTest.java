/*
 * Drives a battle to defeat with both party members on 1 hp while they defend, waits up to 600
 * frames for page 12, then checks that the left soft key leads to page 21 and the right one back
 * to 12 and on to page 4.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BattleDefeatTest {

	@Test
	public void losingOpensTheLoadDialogWhichLeadsToLoadOrTheMainMenu() {
		GameHarness.toBattle();
		GameHarness.untilBattle();
		Player2.getPlayer(0, 0).setAttr(8, 1);
		Player2.getPlayer(0, 1).setAttr(8, 1);
		GameHarness.ring(5);
		GameHarness.ring(5);
		for (int i = 0; i < 600 && BattleScreen.currentPage != 12; i++) {
			GameHarness.frames(1);
		}
		assertEquals(12, BattleScreen.currentPage);
		GameHarness.press(GameHarness.SOFT_LEFT);
		assertEquals(21, BattleScreen.currentPage);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		assertEquals(12, BattleScreen.currentPage);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		assertEquals(4, BattleScreen.currentPage);
	}
}
