/*
 * FIRE on the main menu's first entry shows loading page 5, whose ticks advance and whose bar
 * spans the screen width less 6 (234 on the 240-wide device). It then reaches map page 7 on map 74
 * with the hero at (110, 330) and music players[2] started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class NewGameMapTest {

	@Test
	public void newGameLoadsMap74WithTheHeroAtItsStartAndItsMusic() {
		GameHarness.boot();
		GameHarness.until(15, 500);
		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(5, BattleScreen.currentPage);
		GameHarness.frames(5);
		assertTrue(((Integer) GameHarness.field("pageTicks")).intValue() > 0);
		assertEquals(GameCanvas.screenWidth - 6, ((int[]) GameHarness.field("barRect"))[2]);
		GameHarness.until(7, 300);
		assertEquals(74, BattleScreen.currentMap);
		assertEquals(110, Player2.player.x);
		assertEquals(330, Player2.player.y);
		Player music = ((Player[]) GameHarness.field("players"))[2];
		assertEquals(Player.STARTED, music.getState());
	}
}
