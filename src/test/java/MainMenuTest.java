/*
 * Steps through the main menu entries and checks several of them. The cursor stops at the last
 * entry, and entry 2 toggles sound. Entry 3 opens a scrolling text page, and entry 4 opens another
 * page. Each page returns to the menu with the cursor where it was.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest {

	/**
	 * hoverIndex is the main menu's highlighted entry.
	 */
	private static int entry() {
		return ((Integer) GameHarness.field("hoverIndex")).intValue();
	}

	@Test
	public void entriesStepSoundTogglesAndTextPagesScrollAndReturn() {
		GameHarness.toMainMenu();
		for (int i = 1; i <= 5; i++) {
			GameHarness.press(GameHarness.RIGHT);
			assertEquals(i, entry());
		}
		// A sixth RIGHT stays on entry 5, so the cursor does not wrap.
		GameHarness.press(GameHarness.RIGHT);
		assertEquals(5, entry());
		// Three LEFT presses from 5 reach entry 2. toMainMenu leaves sound off, so the first FIRE
		// turns it on and the second off.
		for (int i = 0; i < 3; i++) {
			GameHarness.press(GameHarness.LEFT);
		}
		GameHarness.press(GameHarness.FIRE);
		assertTrue(BattleScreen.soundOn);
		GameHarness.press(GameHarness.FIRE);
		assertTrue(!BattleScreen.soundOn);

		GameHarness.press(GameHarness.RIGHT);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(9, BattleScreen.currentPage);
		Menu text = (Menu) GameHarness.field("pageList");
		assertTrue(text.maxScroll > 0);
		// Holding DOWN for five frames scrolls the text to 20.
		GameHarness.canvas.keyPressed(GameHarness.DOWN);
		GameHarness.frames(5);
		GameHarness.canvas.keyReleased(GameHarness.DOWN);
		assertEquals(20, text.scrollY);
		// SOFT_RIGHT returns to page 4 with entry 3 still highlighted.
		GameHarness.press(GameHarness.SOFT_RIGHT);
		assertEquals(4, BattleScreen.currentPage);
		assertEquals(3, entry());

		GameHarness.press(GameHarness.RIGHT);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(10, BattleScreen.currentPage);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(4, BattleScreen.currentPage);
		assertEquals(4, entry());
	}
}
