/*
 * Draws the in-battle panel that shows the current stage's mission and a map of its scenes. load
 * lays out the battle's scenes on a grid by walking their neighbour links. paint draws only while
 * a given key is held; it picks the mission, writes its text and calls paintGrid to draw the
 * cells, connectors and current-scene marker. load must run for the current battle before paint,
 * because paintGrid reads columns, rows and cells.
 */
package game;

import game.quest.Quest;
import game.quest.QuestManager;

import javax.microedition.lcdui.Graphics;

public final class MissionPanel {
	/**
	 * Grid size and its row-major cells, each holding a scene index or -1.
	 */
	byte columns;
	byte rows;
	byte[] cells;
	private Quest selectedMission;

	/**
	 * Dựng lưới bản đồ của màn: đặt từng cảnh theo các lối ra (0 lên, 1 trái, 2 xuống, 3 phải), ô trống = -1
	 */
	final void load(int stageId) {
		// Breadth-first walk starting from scene 0, which sits at (0, 0). queue[0] is already 0
		// because new int arrays start zeroed, which is why tail starts at 1.
		MapZone[] zones = GameCanvas.battle.scenes;
		int n = zones.length;
		int[] px = new int[n];
		int[] py = new int[n];
		boolean[] placed = new boolean[n];
		int[] queue = new int[n];
		int head = 0, tail = 1, minX = 0, minY = 0, maxX = 0, maxY = 0;
		placed[0] = true;
		while (head < tail) {
			int i = queue[head++];
			for (int dir = 0; dir < 4; dir++) {
				MapZone next = zones[i].neighbors[dir];
				// Scenes that are already placed are skipped. This keeps loops in the links from
				// revisiting a scene, so each scene is placed once, at the first position reached.
				if (next == null || placed[next.sceneIndex])
					continue;
				int j = next.sceneIndex;
				placed[j] = true;
				// Up and down change y, and left and right change x. For example, scene 0 with
				// scene 1 to its right and scene 2 below gives px[1] = 1 and py[2] = 1, a 2 x 2
				// grid, and cells {0, 1, 2, -1}.
				px[j] = px[i] + (dir == 1 ? -1 : dir == 3 ? 1 : 0);
				py[j] = py[i] + (dir == 0 ? -1 : dir == 2 ? 1 : 0);
				minX = Math.min(minX, px[j]);
				maxX = Math.max(maxX, px[j]);
				minY = Math.min(minY, py[j]);
				maxY = Math.max(maxY, py[j]);
				queue[tail++] = j;
			}
		}
		// The minimums and maximums start at 0 because scene 0 is at the origin. Subtracting them
		// shifts every position to non-negative grid coordinates.
		columns = (byte) (maxX - minX + 1);
		rows = (byte) (maxY - minY + 1);
		cells = new byte[columns * rows];
		for (int i = 0; i < cells.length; i++)
			cells[i] = -1;
		// Scenes the walk never reaches stay off the grid. If two scenes land on the same cell,
		// the higher index, written last, remains.
		for (int i = 0; i < n; i++)
			if (placed[i])
				cells[(py[i] - minY) * columns + px[i] - minX] = (byte) i;
	}
	final void paint(Graphics g) {
		if(!GameCanvas.isHeld(16)) return;
    	g.setFont(Fonts.smallFont);
        
        // chon nhiem vu thuoc man hien tai
        search:
        {
        	// The first accepted stage mission whose stage matches the battle is chosen. Leaving
        	// the block without a match clears selectedMission.
        	if (QuestManager.acceptedCount > 0)//co du lieu
            {
                for (int number = 0; number < QuestManager.acceptedCount; number++)       // duyet danh sach nhiem vu da duoc cho phep tien hanh
                {                	
       
                	if (!QuestManager.acceptedQuests[number].stageMission ||
                        QuestManager.acceptedQuests[number].stageId != GameCanvas.battle.stageId)
                    {
                        continue;
                    }                    
                    selectedMission= QuestManager.acceptedQuests[number];                    
                    break search;                 
                } 
            }
        	selectedMission= null;            
        }
        g.setClip(0,0,240,320);
        g.setColor(0x4a1c05);
        g.fillRect(0,0,240,320);
        g.setClip(0,0,240,320);
        
        UiPainter.drawPanel(g, 4, 4, 232, 106, new int[] { 8944501, 7622205, 2491649, 15915407 }, 3, 2, 15);
        // mission info
        String text;
        if (selectedMission != null)
        {
            StringBuffer temp= new StringBuffer();
            temp.append("\\c").append("fff3bb");     
            temp.append("Nhiem vu:");
            temp.append(selectedMission.name);
            temp.append("\\nmuc tieu:");
            temp.append(selectedMission.getTitle());       
            // The progress count is appended for every mission type except 2.
            if  (selectedMission.type!=2)
           
            	temp.append(selectedMission.progress).append("/").append(selectedMission.targetCount);            
            text= temp.toString();
        }
        else
        {
        	StringBuffer temp= new StringBuffer();
        	
        	temp.append("\\c").append("fff3bb");
        	temp.append("Nhiem vu nay ko hoat dong");
        	text=temp.toString();
           
        }
        GameUtils.drawWrappedText(g, Fonts.smallFont, text, 17, 19, 212, 0, 4);
        
    	UiPainter.drawPanel(g, 4, 112, 232, 155, new int[] { 8944501, 7622205, 2491649, 15915407 }, 3, 2, 15);
    	// map
    	paintGrid(g, 25, 112+27, 232-42, 155-54);
    	// bottom panel with key hints
    	UiPainter.drawPanel(g, 4, 269, 232, 44, new int[] { 8944501, 7622205, 2491649, 15915407 }, 3, 2, 15);
    	// Key hints are laid out left to right, and each item moves x on by its width plus 10
    	// pixels.
    	int x=17;
    	int y=286;
    	UiDraw.drawSprite(16, x, y, 20);
    	x+=UiDraw.getWidth(16)+10;
    	UiPainter.drawText("Ban do", x, 284, 0xFFF3BB, 0x260501, 20, 0, g);
    	x+=g.getFont().stringWidth("Ban do")+10;
    	UiDraw.drawSprite(45, x, 286, 20);
    	x+=UiDraw.getWidth(45)+10;
    	UiPainter.drawText("Nhiem vu", x, 284, 0xFFF3BB, 0x260501, 20, 0, g);
    	x+=g.getFont().stringWidth("Nhiem vu")+10;
    	UiDraw.drawSprite(20, x, 281, 20);
    	x+=UiDraw.getWidth(20)+10;
    	UiPainter.drawText("Lin", x, 284, 0xFFF3BB, 0x260501, 20, 0, g);
    }
	/**
	 * Centres the grid on (120, 189) with a 29-pixel pitch. For example, 3 columns give a width of
	 * 87 and left = 120 - 43 = 77.
	 */
	private void paintGrid(final Graphics g, final int x, final int y, final int w, final int h)
    {
        int gridWidth;
        int gridHeight;
        int left;
        int top;
        int cellIndex;
        int cellX;
    
        int cellY;
        int links;

        gridWidth = 29 * columns;
        gridHeight = 29 * rows;
        left = 120 - gridWidth / 2;
        top = 189 - gridHeight / 2;
        for (int i = 0; i < rows; ++i)
        {
            for (int j = 0; j < columns; ++j)
            {
                cellIndex = i * columns + j;
                if (cells[cellIndex] >= 0)
                {
                    cellX = j * 29 + left;
                    cellY = i * 29 + top;
                    // Bits 1, 2, 4 and 8 mark neighbours up, left, down and right.
                    links = 0;
                    // one bit per connected neighbour
                    if (cells[cellIndex] >= 0)
                    {
                        final MapZone zone = GameCanvas.battle.scenes[cells[cellIndex]];
                        if (zone.neighbors[0] != null)
                        {
                            links = 1;
                        }
                        if (zone.neighbors[1] != null)
                        {
                            links |= 0x2;
                        }
                        if (zone.neighbors[2] != null)
                        {
                            links |= 0x4;
                        }
                        if (zone.neighbors[3] != null)
                        {
                            links |= 0x8;
                        }
                    }
                    // The mission's scene uses sprite 45 instead of 16, matching the legend drawn
                    // under the map.
                    final boolean isMissionCell = (selectedMission != null && selectedMission.sceneId == cells[cellIndex]);
                    int spriteId = isMissionCell ? 45 : 16;
                    g.setColor(0);
                    UiDraw.drawSprite(spriteId, cellX, cellY, 20);
                    g.setColor(16777215);
                        // Only the up and left connectors are drawn: a 2 x 20 bar above the cell
                        // and a 14 x 2 bar to its left.
                        if ((links & 0x1) > 0)
                        {
                            g.fillRect(cellX + 7, cellY - 20, 2, 20);
                        }
                        if ((links & 0x2) > 0)
                        {
                            g.fillRect(cellX - 14, cellY + 4, 14, 2);
                        }

                    // Sprite 20 marks the scene the player is in; it is the same sprite as the
                    // last legend entry.
                    if (cells[cellIndex] == GameCanvas.battle.currentScene.sceneIndex)
                    {
                    	UiDraw.drawSprite(20, j * 29 + left + 2, i * 29 + top + 2, 36);
                    }
                }
            }
        }
    }
}
