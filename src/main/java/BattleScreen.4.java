import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class BattleScreen {
    private static boolean flagN = false;
    public static String[] saveStr = new String[]{"", "", "", ""};
    public static int curtime = 0;
    static int p2a = 0;
    private static Sprite pimg = null;
    private static int B = 0;
    //游戏保存与载入
    private static void GameScreenLEJO(Graphics g) {
        drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 10577963, false);
        for (int j = 0; j < saveStr.length; j++) {
            if (j == curtime) {
                g.setColor(4203535);
                if (j == 0) {
                    g.fillRoundRect(5, 65, GameCanvas.screenWidth - 10, GameCanvas.font.getHeight() + 10, 5, 5);
                } else {
                    // Slot 0 sits alone under the first heading, and slots 1 to 3 sit under the
                    // second heading at y=156. With a font height of 12, each row is 22 pixels
                    // tall, so slot 1 is highlighted at y=172 and its text is drawn at y=177.
                    g.fillRoundRect(5, 80 + (GameCanvas.font.getHeight() + 10) * j + 70, GameCanvas.screenWidth - 10, GameCanvas.font.getHeight() + 10, 5, 5);
                }
            }
            g.setColor(16771471);
            if (!saveStr[j].equals("")) {
                if (j == 0) {
                    g.drawString(saveStr[0], GameCanvas.textX, 70, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawString(saveStr[j], GameCanvas.textX, 80 + (GameCanvas.font.getHeight() + 10) * j + 5 + 70, Graphics.TOP | Graphics.HCENTER);
                }
                continue;
            } else {
                if (j == 0) {
                    g.drawString("未使用存档", GameCanvas.textX, 70, Graphics.TOP | Graphics.HCENTER);
                } else {
                    if (saveStr[1].equals("") && saveStr[2].equals("")) {
                        saveStr[3].equals("");
                    }
                    g.drawString("未使用存档", GameCanvas.textX, 80 + (GameCanvas.font.getHeight() + 10) * j + 5 + 70, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
        int k = GameCanvas.font.charWidth('游');
        int h = GameCanvas.font.getHeight();
        //点存
        g.drawString("游戏地图点存储", 14, 40 - h, Graphics.TOP | Graphics.LEFT);
        // The underline spans eight widths of one wide character.
        g.drawLine(14, 40, k * 8, 40);
        //即时存储
        g.drawString("游戏中即时存储", 14, 156 - h, Graphics.TOP | Graphics.LEFT);
        g.drawLine(14, 156, k * 8, 156);
        g.setColor(12813119);
        pimg.drawFrame(g, 25, GameCanvas.screenWidth - 12, GameCanvas.screenHeight, false);
        pimg.drawFrame(g, 24, 0, GameCanvas.screenHeight, false);

        // 16384 / 16385: up / down keys
        if (GameCanvas.isPressed(16384)) {
            curtime--;
            // With flagN set, slot 0 is left out of the cycle: moving up from 1 wraps to 3 instead
            // of reaching 0.
            if (curtime < (flagN ? 1 : 0)) {
                curtime = 3;
            }
        }
        if (GameCanvas.isPressed(16385)) {
            curtime++;
            if (curtime > 3) {
                // Moving down past slot 3 wraps to the first selectable slot, which is 1 when
                // flagN is set and 0 otherwise.
                curtime = flagN ? 1 : 0;
            }
        }
    }

    public static void saveTime() {
        try {
            RecordStore rs = RecordStore.openRecordStore("timesave", true);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bs);
            try {
                // Writes all four slots as UTF strings in index order. loadTime reads them back in
                // the same order, so both methods must change together.
                for (int i = 0; i < saveStr.length; i++) {
                    ds.writeUTF(saveStr[i]);
                }
            } catch (Exception e) {
                System.out.println("saveTime error");
            }
            byte[] buf = bs.toByteArray();
            if (rs.getNumRecords() == 0) {
                rs.addRecord(buf, 0, buf.length);
            } else {
                // The store only ever holds a single record. The first save adds it as id 1, and
                // every later save overwrites that record.
                rs.setRecord(1, buf, 0, buf.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("saveTime error " + e.toString());
        }
        System.out.println("saveTime end");
    }

    private static void loadTime() {
        try {
            RecordStore rs = RecordStore.openRecordStore("timesave", true);
            // With no record saved, saveStr keeps its current contents.
            if (rs.getNumRecords() == 0) {
                return;
            }
            try {
                byte[] buf = rs.getRecord(1);
                ByteArrayInputStream bs = new ByteArrayInputStream(buf);
                DataInputStream ds = new DataInputStream(bs);
                for (int i = 0; i < saveStr.length; i++) {
                    // If reading stops partway, the slots already read keep their new text and the
                    // rest keep their previous values.
                    saveStr[i] = String.valueOf(ds.readUTF());
                }
            } catch (Exception e) {
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void savePersonState(String filename) {

        try {
            // Each filename prefix gets its own record store.
            RecordStore rs = RecordStore.openRecordStore(filename + "personstate", true);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bs);
            try {
                for (int i = 0; i < Player2.personState.length; i++) {
                    for (int j = 0; j < Player2.personState[i].length; j++) {
                        // writeShort stores only the low 16 bits of each value.
                        ds.writeShort(Player2.personState[i][j]);
                    }
                }
            } catch (Exception e) {
                System.out.println("savepersonstate error");
            }
            byte[] buf = bs.toByteArray();
            if (rs.getNumRecords() == 0) {
                rs.addRecord(buf, 0, buf.length);
            } else {
                rs.setRecord(1, buf, 0, buf.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("savepersonstate error " + e.toString());
        }
        System.out.println("savepersonstate end");
    }

    public static String formatCurrentTime() {
        TimeZone timeZone = TimeZone.getDefault();

        Calendar calendar = Calendar.getInstance(timeZone);

        int y = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January is 1 after this addition.
        int m = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        int mm = calendar.get(Calendar.MINUTE);
        int ss = calendar.get(Calendar.SECOND);

        // Fields are not zero-padded, so 9:05:03 is shown as 9:5:3.
        String formattedDate =
                String.valueOf(y) + "年" +
                        String.valueOf(m) + "月" +
                        String.valueOf(d) + "日" +
                        String.valueOf(hh) + ":" +
                        String.valueOf(mm) + ":" +
                        String.valueOf(ss);

        return formattedDate;
    }

}
