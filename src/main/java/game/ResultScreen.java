/*
 * Shows the end-of-stage results panel and grades the run. Gameplay code feeds the static counters
 * through addKill, updateMaxCombo and addTime, and resetStats zeroes them when a stage loads. rate
 * turns the counters into a rating index and records it as the stage's best. paint is then called
 * each frame. It counts the shown figures up one at a time, pauses, reveals the rating, and on a
 * confirm key either skips the animation or leaves the screen.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class ResultScreen {
	private int shownKills = 0;
	private int shownCombo = 0;
	private int shownTime = 0;

	/**
	 * Stage-wide counters; elapsedTime counts addTime calls, which paint converts to seconds using
	 * frameDelay.
	 */
	private static int killCount = 0;
	private static int maxCombo = 0;
	private static int elapsedTime = 0;
	
	private boolean revealed = false;
	static String[] ratings = { "Khong", "Buoc thu linh quan su",
			"Buoc Quan doi thuyen truong", "Tong Chungmu",
			"Thi xa, nha nuoc Marsharl" };
    
    private int rateTimer;
    private int ratingIndex;
    
    private static int[] panelColors = { 8944501, 7622205, 2491649, 16638090 };

	/**
	 * Thresholds use the raw elapsedTime count. For example, 5000 ticks, 47 kills and combo 65
	 * fail tier 4 on time but meet tier 3. Index 0 is never chosen here.
	 */
	public final void rate() {
		this.rateTimer = 0;
		ResultScreen s = this;

        if (ResultScreen.elapsedTime<=4000 && ResultScreen.killCount>=50 && ResultScreen.maxCombo>=80) {
			s.ratingIndex = 4;
		} else if (ResultScreen.elapsedTime<=6000 && ResultScreen.killCount>=45 && ResultScreen.maxCombo>=60) {
			s.ratingIndex = 3;
		} else if (ResultScreen.elapsedTime<=8000 && ResultScreen.killCount>=40 && ResultScreen.maxCombo>=40) {
			s.ratingIndex = 2;
		} else {
			s.ratingIndex = 1;
		}
		
        // Only a better grade overwrites the stage's stored rating.
        if (ratingIndex > MapMenu.ratings[GameCanvas.battle.stageId]) {
        	MapMenu.ratings[GameCanvas.battle.stageId] = ratingIndex;
        }
	}

	public static void resetStats() {
		killCount = 0;
		maxCombo = 0;
		elapsedTime = 0;
	}
	
	public static void addKill() {
	    killCount++;
	}

	public static void updateMaxCombo(int combo) {
	    maxCombo = Math.max(maxCombo, combo);
	}

	public static void addTime() {
	    elapsedTime++;
	}

	
	public final void paint(Graphics g, int frameCount) {
        int panelY = 37;
        int height;
        g.setFont(Fonts.smallFont);
        // Panel height is the sum of the header, three text rows, gaps, the second header, one
        // rating row and bottom padding.
        int totalHeight = 12 + UiDraw.getHeight(48) + 10 + Fonts.smallFont.getHeight() * 3 + 8 + 11 + UiDraw.getHeight(48) + 5 + Fonts.smallFont.getHeight() + 30;

        UiPainter.drawPanel(g, 21, panelY, 197, totalHeight, panelColors, 3, 15, 11);
  
        height = UiDraw.getHeight(48);
        int[] headerColors = { 5516828, 11897719, 5516828, 9067332 };
        UiPainter.drawHeaderBar(g, 65, 49, 110, 48, headerColors);
        String header = "Ket qua thanh toan bu tru";
        UiPainter.drawText("Ket qua thanh toan bu tru", 120, 53, 16777215, 399421, 17, 1, g);
        int row = height + 49 + 10;
        String killLabel = "Kill so luong:";
        UiPainter.drawText("Kill so luong:", 61, row, 16777215, 399421, 20, 1, g); 
        String hit;
        hit = this.shownKills + "";
        UiPainter.drawText(hit, 61 + 142, row, 16777215, 399421, 24, 1, g);
        row += g.getFont().getHeight() + 4;
        String comboLabel = "Dap xem:";
        UiPainter.drawText("Dap xem:", 61, row, 16777215, 399421, 20, 1, g);
        String combo;
        combo = this.shownCombo + "";
        UiPainter.drawText(combo, 61 + 142, row, 16777215, 399421, 24, 1, g);
        row += g.getFont().getHeight() + 4;
        String timeLabel = "Thoi gian giai phong mat bang:";        
        UiPainter.drawText("Thoi gian giai phong mat bang:", 61, row, 16777215, 399421, 20, 1, g);
        // Seconds are zero-padded: 65 s shows as 1:05 and 75 s as 1:15.
        int minute = this.shownTime / 60;
        int second = this.shownTime % 60;     
        String timeStr;
        if (second < 10) {
            timeStr = "0" + second;
        } else {
            timeStr = "" + second;
        }
        String time;
        time = minute + ":" + timeStr;
        UiPainter.drawText(time, 61 + 142, row, 16777215, 399421, 24, 1, g);
        
		// Only one counter advances per frame, by at most 23: kills first, then combo, then time,
		// so 50 kills show as 23, 46, 50. Once all counters match, ten frames pass before the
		// rating is revealed.
		if (revealed == true) {
            shownKills = killCount;
            shownCombo = maxCombo;
            shownTime = elapsedTime * GameCanvas.frameDelay / 1000;
		} else if (this.shownKills < killCount) {
        	shownKills = shownKills + Math.min(killCount - shownKills, 23);
		} else if (this.shownCombo < maxCombo) {
        	shownCombo = shownCombo + Math.min(maxCombo - shownCombo, 23);
		} else if (shownTime < elapsedTime * GameCanvas.frameDelay / 1000) {
			shownTime = shownTime + Math.min(elapsedTime * GameCanvas.frameDelay / 1000 - shownTime, 23);
		} else if (this.rateTimer < 10) {
			this.rateTimer += 1;
		} else {
			revealed = true;
		}

		row += g.getFont().getHeight() + 11;
   
        UiPainter.drawHeaderBar(g, 65, row, 110, 48, headerColors);
        String title = "Danh gia diem";
        UiPainter.drawText("Danh gia diem", 120, row + 4, 16777215, 399421, 17, 1, g);
        row += height + 5;
        if (revealed == true) {
	        String ratingText = ratings[ratingIndex];
            UiPainter.drawText(ratingText, 120, row, 16711680, 399421, 17, 1, g);
        }
        
        // frameCount % 2 makes the indicator tile bob by one pixel every other frame.
        UiDraw.drawTile(0, 119, totalHeight + panelY - 4 - frameCount % 2, 3, 33);
        
		if (GameCanvas.isPressed(786944) || GameCanvas.isPressed(4098)) {
						
			// The first press jumps straight to the final figures; a later press leaves the
			// screen.
			if (this.revealed == false) {
                this.revealed = true;
			}
			else if (GameCanvas.battle.stageId == 8) {
				SplashScreen.page = 1;
				SplashScreen.textDone = false;
				GameCanvas.setScene((byte) 21);
			}
			else { 
				// The next stage unlocks only when the highest unlocked stage is cleared, so
				// replays of earlier stages unlock nothing.
				if (GameCanvas.battle.stageId == MapMenu.maxUnlocked) {
					GameCanvas.mapInfo.unlockStage(GameCanvas.battle.stageId +1);
				}
				GameCanvas.setScene((byte) 15);
			}
		}
		
		
	}
}
