/*
 * Checks the tasks page: sub page 8 and task list [1], then that '7' opens the task view and
 * pauses Camera, and a second '7' closes it again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TaskViewTest {

	/**
	 * Unboxes the inSubMenu value fetched by name.
	 */
	private static boolean inSubMenu() {
		return ((Boolean) GameHarness.field("inSubMenu")).booleanValue();
	}

	@Test
	public void tasksPageListsTheTasksAndSevenOpensAndClosesTheTaskView() {
		GameHarness.startPlaying();
		GameHarness.menuTab(3);
		assertEquals(8, BattleScreen.subPage);
		assertEquals("[1]", Player2.taskList.toString());
		// After two SOFT_RIGHT presses no sub menu is open before '7' is tried.
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		assertFalse(inSubMenu());
		GameHarness.press('7');
		assertTrue(inSubMenu());
		assertTrue(((Boolean) GameHarness.field("taskViewOpen")).booleanValue());
		assertFalse(Camera.active);
		GameHarness.press('7');
		assertFalse(inSubMenu());
		assertTrue(Camera.active);
	}
}
