/*
 * Opens role tab 0, sub page 5, and checks the focus and a level change. RIGHT and LEFT move the
 * focused actor between the two members. Each healing skill heals its target and costs its caster
 * attr 13. A cast with too little attr 13 is refused, and the target popup stays open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SkillMenuTest {

	@Test
	public void roleShowsEachMemberAndHealingSkillsHealForMpUnlessItIsShort() {
		GameHarness.startPlaying();
		Player2 hero = Player2.getPlayer(0, 0);
		Player2 yun = Player2.getPlayer(0, 1);
		GameHarness.menuTab(0);
		assertEquals(5, BattleScreen.subPage);
		assertSame(hero, GameHarness.field("focusActor"));
		// attr 0 is raised to the length of thresholdValues for one frame and set back to 1. Attr
		// 18 must then read 15 and attr 23 read 8.
		hero.setAttr(0, ParseTables.thresholdValues.length);
		GameHarness.frames(1);
		hero.setAttr(0, 1);
		assertEquals(15, hero.getAttr(18));
		assertEquals(8, hero.getAttr(23));
		GameHarness.press(GameHarness.RIGHT);
		assertSame(yun, GameHarness.field("focusActor"));
		GameHarness.press(GameHarness.LEFT);

		// Yun loses 70 of attr 8, leaving 25. The hero's skill, aimed at the second target, heals
		// 60 and costs 10 of the hero's 40 attr 13.
		yun.addAttr(8, -70);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(25 + 60, yun.getAttr(8));
		assertEquals(40 - 10, hero.getAttr(13));

		// With 5 attr 13, below the cost of 10, the cast heals nothing.
		hero.setAttr(13, 5);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(85, yun.getAttr(8));
		assertEquals(5, hero.getAttr(13));
		assertTrue(((Boolean) GameHarness.field("targetPopupOpen")).booleanValue());

		// Backs out of the popup and skill list and focuses yun. The hero loses 100 of attr 8 and
		// yun's skill heals 40, from 20 to 60. Yun reads 95, up 10 from 85, and yun's attr 13
		// falls by 18 from 60.
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.press(GameHarness.RIGHT);
		hero.addAttr(8, -100);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(20 + 40, hero.getAttr(8));
		assertEquals(95, yun.getAttr(8));
		assertEquals(60 - 18, yun.getAttr(13));
	}
}
