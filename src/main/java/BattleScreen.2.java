import javax.microedition.lcdui.Graphics;

public final class BattleScreen {
    private static boolean active = false;
    public static final String[] frameNames = {"qingjian3_0", "qingjian3_1", "qingjian3_2", "qingjian3_3"};
    private static int mode;
    private static int category;
    private static int cursor;
    private static int scrollTop;
    private int[] listItems;

    // Fills listItems with the party's owned records, or with the owned units of the current category.
    private void buildItemList(Player2 player) {
        if (player != null) {
            int count = 0;

            // partySlots[29] holds the member count and member ids start at index 30. Each record
            // spans 12 table entries, so id * 12 is its offset.
            for(int slot = 0; slot < player.partySlots[29]; ++slot) {
                if (ParseTables.recordTable[player.partySlots[slot + 30] * 12] > 0) {
                    ++count;
                }
            }

            this.listItems = new int[count];
            count = 0;

            for(int slot = 0; slot < player.partySlots[29]; ++slot) {
                int record = player.partySlots[slot + 30] * 12;
                if (ParseTables.recordTable[record] > 0) {
                    // This branch stores record offsets, while the unit branch stores unit
                    // indices.
                    this.listItems[count++] = record;
                }
            }
        } else {
            int count = 0;

            for(int unit = 0; unit < Player2.unitActive.length; ++unit) {
                // Unit 0 is never listed.
                if (Player2.unitActive[unit] > 0 && unit != 0) {
                    switch (category) {
                        case 0: {
                            // Category 0 accepts field 6 values 0 to 2, and categories 1 to 3
                            // accept exactly category + 2 (3 to 5). Any other category yields an
                            // empty list.
                            if (ParseTables.recordTable[unit * 12 + 6] >= 0 && ParseTables.recordTable[unit * 12 + 6] <= 2) {
                                ++count;
                            }
                            break;
                        }
                        case 1:
                        case 2:
                        case 3: {
                            if (ParseTables.recordTable[unit * 12 + 6] == category + 2) {
                                ++count;
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }

            this.listItems = new int[count];
            count = 0;

            for(int unit = 0; unit < Player2.unitActive.length; ++unit) {
                if (Player2.unitActive[unit] > 0 && unit != 0) {
                    switch (category) {
                        case 0: {
                            if (ParseTables.recordTable[unit * 12 + 6] >= 0 && ParseTables.recordTable[unit * 12 + 6] <= 2) {
                                this.listItems[count++] = unit;
                            }
                            break;
                        }
                        case 1:
                        case 2:
                        case 3: {
                            if (ParseTables.recordTable[unit * 12 + 6] == category + 2) {
                                this.listItems[count++] = unit;
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    // Draws a vertical scroll bar whose thumb follows the current list position.
    private static void drawScrollBar(Sprite sprite, Graphics g, int x, int y, int height, int total) {
        int[] rect = new int[6];
        sprite.getFrameRect(rect, 12);

        for(int row = 0; row < height; ++row) {
            sprite.drawFrame(g, 13, x + 2, y + row, false);
        }

        int position;
        // Clamping to total keeps the thumb within the track. For total 10, height 50 and position
        // 4, the thumb sits 20 rows down. total must be positive or the division throws.
        if ((position = scrollTop + cursor) >= total) {
            position = total;
        }

        // The thumb is 7 rows tall.
        for(int row = 0; row < 7; ++row) {
            sprite.drawFrame(g, 15, x + 2, y + row + position * height / total, false);
        }

        sprite.drawFrame(g, 12, x, y, false);
        sprite.drawFrame(g, 14, x, y + height + 11, false);
    }

    // Builds the bonus text for the equipment slot of the given kind.
    private static String describeBonus(Player2 player, int kind) {
        String text = "";
        switch (kind) {
            case 0: {
                short attack = ParseTables.recordTable[player.resolveSlot(kind + 2) * 12 + 2];
                short critical = ParseTables.recordTable[player.resolveSlot(kind + 2) * 12 + 1];
                if (attack != 0) {
                    // The period is added only after attack, so critical or defense shown alone
                    // has no separator.
                    text = new StringBuffer().append("\u653b\u51fb+").append(attack).append(".").toString();
                }

                if (critical == 0) {
                    break;
                }

                text = new StringBuffer().append(text).append("\u66b4\u51fb+").append(critical).toString();
                break;
            }
            case 1: {
                short defense = ParseTables.recordTable[player.resolveSlot(kind + 2) * 12 + 3];
                if (defense == 0) {
                    break;
                }

                text = new StringBuffer().append("\u9632\u5fa1+").append(defense).toString();
                break;
            }
            case 2: {
                short attack = ParseTables.recordTable[player.resolveSlot(kind + 2) * 12 + 2];
                if (attack != 0) {
                    text = new StringBuffer().append("\u653b\u51fb+").append(attack).append(".").toString();
                }

                short defense = ParseTables.recordTable[player.resolveSlot(kind + 2) * 12 + 3];
                if (defense == 0) {
                    break;
                }

                text = new StringBuffer().append(text).append("\u9632\u5fa1+").append(defense).toString();
                break;
            }
            default: {
                break;
            }
        }

        return text;
    }
}
