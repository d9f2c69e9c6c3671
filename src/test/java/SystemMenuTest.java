/*
 * Checks four system tab entries. The first closes the menu and restarts the camera. The third
 * turns sound off, stopping the map music in players[2], and on again, restarting it. The fifth
 * opens page 18, whose SOFT_RIGHT returns to the menu and whose SOFT_LEFT goes to main menu page
 * 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class SystemMenuTest {

	@Test
	public void systemMenuReturnsTogglesSoundAndGoesBackToTheMainMenu() {
		GameHarness.startPlaying();
		GameHarness.menuTab(4);
		assertEquals(9, BattleScreen.subPage);
		GameHarness.press(GameHarness.FIRE);
		assertFalse(((Boolean) GameHarness.field("inSubMenu")).booleanValue());
		assertTrue(Camera.active);

		Player music = ((Player[]) GameHarness.field("players"))[2];
		// The player object is read first, so its state can be checked across the toggle.
		GameHarness.menuTab(4);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		assertFalse(BattleScreen.soundOn);
		assertTrue(music.getState() != Player.STARTED);
		GameHarness.press(GameHarness.FIRE);
		assertTrue(BattleScreen.soundOn);
		assertEquals(Player.STARTED, music.getState());

		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(18, BattleScreen.currentPage);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		assertEquals(7, BattleScreen.currentPage);
		assertEquals(9, BattleScreen.subPage);
		// The cursor is still on the fifth entry, so FIRE opens page 18 again.
		GameHarness.press(GameHarness.FIRE);
		assertEquals(18, BattleScreen.currentPage);
		GameHarness.press(GameHarness.SOFT_LEFT);
		assertEquals(4, BattleScreen.currentPage);
	}
}
