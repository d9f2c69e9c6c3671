/*
 * In the wolf battle, ring marker 3 opens page 17, sub page 12, where a bought skill is confirmed.
 * With 100 gold the confirm is refused; with 500 it returns to battle page 7 and costs 200. Both
 * side-1 units drop below 45 of attr 8.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BuySkillTest {

	@Test
	public void aBoughtSkillCostsMoneyHitsEverySideUnitAndIsRefusedWhenMoneyIsShort() {
		GameHarness.toBattle();
		GameHarness.untilBattle();
		Player2.money = 100;
		GameHarness.ring(3);
		assertEquals(17, BattleScreen.currentPage);
		assertEquals(12, BattleScreen.subPage);
		// With 100 gold this FIRE leaves the page unchanged.
		GameHarness.press(GameHarness.FIRE);
		assertEquals(17, BattleScreen.currentPage);
		Player2.money = 500;
		GameHarness.press(GameHarness.FIRE);
		assertEquals(7, BattleScreen.currentPage);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.frames(20);
		// 500 less the 200 the skill costs.
		assertEquals(300, Player2.money);
		assertTrue(Player2.getPlayer(1, 0).getAttr(8) < 45);
		assertTrue(Player2.getPlayer(1, 1).getAttr(8) < 45);
	}
}
