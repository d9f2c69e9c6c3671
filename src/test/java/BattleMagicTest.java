/*
 * Checks in battle that the hero's healing skill is refused at 5 mp and, at 40 mp, costs 10 mp and
 * heals 60 hp. It then checks that on Yun's turn an item heals 50 hp and uses up one of the three
 * medicines that the new bag holds under record 10.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleMagicTest {

	@Test
	public void magicCostsMpHealsAndIsRefusedWhenShortAndAnItemHeals() {
		GameHarness.toBattle();
		GameHarness.untilBattle();
		Player2 hero = Player2.getPlayer(0, 0);
		hero.addAttr(8, -100);
		hero.setAttr(13, 5);
		GameHarness.ring(1);
		assertEquals(17, BattleScreen.currentPage);
		assertEquals(6, BattleScreen.subPage);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(17, BattleScreen.currentPage);
		hero.setAttr(13, 40);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(7, BattleScreen.currentPage);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.frames(20);
		// Taking 100 off is expected to leave 20 hp, so the test relies on the hero starting the
		// battle with 120 hp.
		assertEquals(20 + 60, hero.getAttr(8));
		assertEquals(30, hero.getAttr(13));
		assertEquals(60, hero.hpChange);

		Player2 yun = Player2.getPlayer(0, 1);
		for (int i = 0; i < 200 && !(BattleScreen.currentPage == 7 && GameHarness.intField("battleState") == 0
				&& GameHarness.intField("actorIndex") == 1); i++) {
			GameHarness.frames(1);
		}
		yun.setAttr(8, 10);
		GameHarness.ring(2);
		assertEquals(7, BattleScreen.subPage);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.frames(5);
		assertEquals(10 + 50, yun.getAttr(8));
		assertEquals(2, Player2.itemCounts[10]);
		assertTrue(BattleScreen.battleRunning);
	}
}
