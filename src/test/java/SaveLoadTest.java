/*
 * Saves a changed game into slot 1 and records the time shown. It then goes to the main menu and
 * clears the changed state. Continue must then refuse an empty slot and load slot 1. The load
 * brings back the map, gold, bag, tasks, events and the hero's position. The restored dream event
 * does not replay.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveLoadTest {

	@Test
	public void aSavedSlotShowsItsTimeAndContinueRestoresTheGameThere() {
		GameHarness.startPlaying();
		// This short step down moves the hero to y 284 + 12, checked after the load.
		GameHarness.hold(GameHarness.DOWN, 4);
		Player2.money = 777;
		Player2.addItem(3, 2);
		Player2.taskList.addElement(new Integer(2));
		GameHarness.menuTab(4);
		// Entry 1 of the system tab opens the save slots on slot 1; UP from there lands on slot 3,
		// so the cursor wraps.
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(1, BattleScreen.currentSlot);
		GameHarness.press(GameHarness.UP);
		assertEquals(3, BattleScreen.currentSlot);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		// The saved slot's label starts with the first five characters of the current time; slot
		// 2, never saved, reads empty.
		assertTrue(BattleScreen.saveStr[1].startsWith(BattleScreen.formatCurrentTime().substring(0, 5)));
		assertEquals("", BattleScreen.saveStr[2]);
		GameCanvas.writeRecord(BattleScreen.saveRecordNames[1], true, 1, new byte[] { 74 }, 0, 1);

		// Leaves the slot list and goes through the system tab's main menu entry to page 4.
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.SOFT_LEFT);
		assertEquals(4, BattleScreen.currentPage);
		// Every value the load must restore is overwritten here.
		Player2.money = 1;
		Player2.itemCounts[3] = 0;
		Player2.taskList.removeAllElements();
		Player2.events.removeAllElements();

		GameHarness.press(GameHarness.RIGHT);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(21, BattleScreen.currentPage);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		// The slot two steps down holds no save, so FIRE keeps page 21; one step up loads slot 1.
		GameHarness.press(GameHarness.FIRE);
		assertEquals(21, BattleScreen.currentPage);
		GameHarness.press(GameHarness.UP);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.until(7, 300);
		assertEquals(74, BattleScreen.currentMap);
		assertEquals(777, Player2.money);
		assertEquals(2, Player2.itemCounts[3]);
		// Task 1 from the game plus the task 2 added before saving.
		assertEquals("[1, 2]", Player2.taskList.toString());
		assertTrue(Player2.events.contains(new Integer(1)));
		assertEquals(284 + 12, Player2.player.y);
		assertEquals(103, Player2.player.x);
		GameHarness.frames(3);
		// The dream's event 1 is restored, so it does not start again after the load.
		assertTrue(!Player2.busy);
	}
}
