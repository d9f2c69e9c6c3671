/*
 * Starts every row of ScriptData.table in turn, after the opening event has been finished. Each
 * row must make the game busy, end within 3000 frames and leave eventPc on the row's last index. A
 * row that rolls the credits is closed with 300 frames and a FIRE before the next row runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EventRowsTest {

	@Test
	public void everyRowOfTheTableRunsToItsEnd() {
		GameHarness.newGame();
		GameHarness.finishEvent(2000);
		for (int row = 0; row < ScriptData.table.length; row++) {
			GameHarness.runEvent(row);
			assertTrue("row " + row, Player2.busy);
			assertTrue("row " + row, GameHarness.finishEvent(3000) >= 0);
			assertEquals("row " + row, ScriptData.table[row].length - 1, ((Integer) GameHarness.field("eventPc")).intValue());
			if (BattleScreen.showCredits) {
				GameHarness.frames(300);
				GameHarness.press(GameHarness.FIRE);
			}
		}
	}
}
