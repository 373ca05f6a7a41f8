/*
 * Keeps at most three timed messages in arrays ordered oldest first and paints them as stacked
 * panels. addMessage places a message with a 30-tick timer, dropping the oldest when all three
 * slots are full; tick counts each live timer down once and then removes expired messages from the
 * front; draw paints only messages whose timer is still above zero.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class MessageLog {
    /**
     * Number of slots in use, 0 to 3; messages and timers at indices below it are live.
     */
    private byte count;
    private String[] messages = new String[3];
    private byte[] timers = new byte[3];
    private Graphics graphics = GameCanvas.graphics;
    private static int[] colors = new int[]{7622205, 2491649, 15915407, 9534815};

    public final void clear() {
        int i = 0;
        while (i < 3) {
            this.messages[i] = null;
            this.timers[i] = 0;
            ++i;
        }
        this.count = 0;
    }

    public final void tick() {
        int i = 0;
        while (i < this.count) {
            if (this.timers[i] > 0) {
                --this.timers[i];
            }
            ++i;
        }
        MessageLog messageLog = this;
        i = 0;
        // Only the front slot is checked, so removal stops at the first message still counting;
        // new messages start at 30 and all timers fall together, so older ones reach zero no later
        // than newer ones.
        while (i < messageLog.count && messageLog.messages[0] != null && messageLog.timers[0] <= 0) {
            int j = 0;
            System.out.println("[deleteMessage]");
            while (j < 2) {
                messageLog.messages[j] = messageLog.messages[j + 1];
                messageLog.timers[j] = messageLog.timers[j + 1];
                ++j;
            }
            messageLog.count = (byte)(messageLog.count - 1);
            ++i;
        }
    }

    public final void draw() {
        int i = 0;
        while (i < this.count) {
            if (this.timers[i] > 0) {
                // Each slot is offset 6 pixels right and down, so slot 0 sits at (30, 220) and
                // slot 2 at (42, 232).
                int panelX = 30 + i * 6;
                int panelY = 220 + i * 6;
                UiPainter.fillRoundedGradient(this.graphics, panelX, panelY, 180, 26, colors, 4, 4);
                UiPainter.drawPanel(this.graphics, panelX, panelY, 180, 26, colors, 3, -1, 0);
                String text = new StringBuffer().append("\\s1#FFFFFF#06183D").append(this.messages[i]).toString();
                GameUtils.drawWrappedText(this.graphics, this.graphics.getFont(), text, panelX + 14, panelY + 5, 164);
            }
            ++i;
        }
    }

    public final void addMessage(String string) {
        System.out.println("[addMessage]");
        if (this.count < 3) {
            this.messages[this.count] = string;
            this.timers[this.count] = 30;
            this.count = (byte)(this.count + 1);
        } else {
            int i = 0;
            while (i < this.count - 1) {
                this.messages[i] = this.messages[i + 1];
                this.timers[i] = this.timers[i + 1];
                ++i;
            }
            this.messages[this.count - 1] = string;
            this.timers[this.count - 1] = 30;
        }
    }
}
