/*
 * Checks that the answer picked in a script's box, together with what the bag and task list hold,
 * decides which script runs next. It also checks that the chosen branch gives items and swaps
 * tasks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BranchTest {

	/** Runs the row until a box opens, answers it with the row given, runs on to the next script. */
	private static int answer(int row, int choice) {
		GameHarness.runEvent(row);
		for (int i = 0; i < 3000 && !BattleScreen.boxOpen; i++) {
			GameHarness.press(GameHarness.FIRE);
		}
		if (choice == 1) {
			GameHarness.press(GameHarness.DOWN);
		}
		GameHarness.press(GameHarness.FIRE);
		GameHarness.frames(2);
		return ((Integer) GameHarness.field("scriptId")).intValue();
	}

	@Test
	public void theAnswerAndTheBagChooseTheBranchItemsAndTasksFollow() {
		GameHarness.startPlaying();
		// With item 9 in the bag, answer 0 of row 36 leads to 373 and answer 1 to 374; without it,
		// answer 0 also leads to 374.
		Player2.itemCounts[9] = 1;
		assertEquals(373, answer(36, 0));
		GameHarness.finishEvent(2000);
		assertEquals(374, answer(36, 1));
		GameHarness.finishEvent(2000);
		Player2.itemCounts[9] = 0;
		assertEquals(374, answer(36, 0));
		GameHarness.finishEvent(2000);

		// Task 3 plus item 12 send answer 0 of row 37 to script 375, which gives one item 189.
		Player2.taskList.addElement(new Integer(3));
		Player2.itemCounts[12] = 1;
		assertEquals(375, answer(37, 0));
		assertEquals(1, Player2.itemCounts[189]);
		// Confirms lines until the event ends or a box opens, so the task swap has run before it
		// is checked.
		while (Player2.busy && !BattleScreen.boxOpen) {
			GameHarness.press(GameHarness.FIRE);
		}
		assertTrue(Player2.taskList.contains(new Integer(4)));
		assertFalse(Player2.taskList.contains(new Integer(3)));
		String[] box = (String[]) GameHarness.field("menuLabels");
		// The box that opens then shows strings[457] in its first row.
		assertEquals(BattleScreen.strings[457], box[0]);
		GameHarness.finishEvent(2000);
		assertEquals(0, Player2.itemCounts[4]);
		// Answer 1 of row 37 leads to 376 and adds item 4, whose count was 0 just before.
		assertEquals(376, answer(37, 1));
		assertEquals(1, Player2.itemCounts[4]);
	}
}
