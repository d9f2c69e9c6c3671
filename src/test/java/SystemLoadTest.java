/*
 * Saves into slot 2 from the system tab and changes gold to 3. Opening Load and cancelling returns
 * to the map with the system tab still open on sub page 9. Loading slot 2 from there restores the
 * saved 500 gold on map 74.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SystemLoadTest {

	@Test
	public void theSystemMenusLoadRestoresASaveAndItsCancelReturnsToTheMenu() {
		GameHarness.startPlaying();
		GameHarness.menuTab(4);
		// Entry 1 opens the save slots; one step down and FIRE saves into slot 2, whose label is
		// then non-empty.
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		assertTrue(BattleScreen.saveStr[2].length() > 0);
		// Three SOFT_RIGHT presses back out of the slot list and the menu.
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		Player2.money = 3;

		GameHarness.menuTab(4);
		// Entry 3 of the system tab opens load page 21.
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(21, BattleScreen.currentPage);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		assertEquals(7, BattleScreen.currentPage);
		assertTrue(((Boolean) GameHarness.field("inSubMenu")).booleanValue());
		assertEquals(9, BattleScreen.subPage);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(21, BattleScreen.currentPage);
		// Two steps down from the load list's starting slot land on the slot 2 save.
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.until(7, 300);
		assertEquals(500, Player2.money);
		assertEquals(74, BattleScreen.currentMap);
	}
}
