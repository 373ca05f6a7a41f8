/*
 * Holds one stage's scenes, triggers, script and mission panel, and moves the player between
 * scenes. loadStage runs in two calls: step 0 parses the stage file, and step 1 loads the first
 * map and the script and resets player stats. changeScene records the old and new scenes and
 * switches to a transition screen. handleEvent's steps 0, 1 and 2 then unload, load and place the
 * player, and they rely on those fields being set first. GC drops the scenes, so loadStage must
 * run again after it.
 */
package game;

import game.script.ScriptRunner;

import java.io.DataInputStream;

public final class Stage {
	private short sceneCount;

	public MapZone[] scenes = null;
	public MapZone currentScene = null;

	public int stageId;
	public ObjectList triggers;
	MissionPanel minimap;
	
	public ScriptRunner script;
	
	MapZone fromScene;
	MapZone toScene;
	private byte entryDirection;

	Stage(int stage) {
		this.stageId = stage;
	}

	final void loadStage(int step) {
		switch (step) {
		case 0:
			String stageFile = "/Stage" + stageId + ".stage";

			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(stageFile));
			try {

			// Stage file layout: a short scene count, each scene's data in order, then a byte
			// trigger count and six shorts per trigger.
			sceneCount = in.readShort();
			System.out.println("scene count="+sceneCount);

			scenes = new MapZone[sceneCount];
			int i;
			for (i = 0; i < sceneCount; i++) {
				scenes[i] = new MapZone(GameCanvas.graphics, GameCanvas.viewport, this);
				scenes[i].sceneIndex = i;
			}
			// All scenes read from the one stream in index order, so that order must match the
			// file.
			for (i = 0; i < sceneCount; i++)
				scenes[i].loadFromStream(in);

			triggers = new ObjectList();
			// Signed byte: a count above 127 reads as negative and loads no triggers.
			byte count = in.readByte();
			for (i = 0; i < count; i++) {
				short value0 = in.readShort();
				short value1 = in.readShort();
				short value2 = in.readShort();
				short value3 = in.readShort();
				short value4 = in.readShort();
				short value5 = in.readShort();
				FrameData od = new FrameData();
				od.sceneIndex = value0;
				od.minY = value1;
				od.maxY = value2;
				od.minX = value3;
				od.maxX = value4;
				od.triggerId = value5;

				triggers.add(od);
			}

		} catch (Exception e) {
			// Any read error stops parsing here; scenes and triggers keep whatever was read.
			e.printStackTrace();
		 } finally {
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
			break;
		case 1:
			scenes[0].loadMap();
		 currentScene  = scenes[0];
		 
		script = new ScriptRunner(); 
		// The "_1" script is used for stage ids up to 1, and only when isFirstRun is false.
		if(stageId <= 1 && !Player2.isFirstRun)
		    script.load("/Script" + stageId + "_1");         // Tải script ở đường đi "/Script" + 1 + "_1" -> "Script1_1"
		else  	
		 script.load("/Script" + stageId); 
		script.controller = this;
		
		ResultScreen.resetStats();
		minimap = new MissionPanel();
		minimap.load(stageId);
		Player2 player = GameCanvas.mapView;
		// Every stage start restores full hp, clears energy, recomputes stats and sets three
		// continues.
		player.hp = player.maxHp;
		player.energy = 0;
		player.recalcStats();
		Player2.continuesLeft = 3;
		GameCanvas.messageLog.clear();
			 break;
			 
		} //End Switch
		
		
		long now = System.currentTimeMillis();   // Lấy thời gian hiện tại 
	}

	public final void changeScene(byte sceneIndex, byte direction) {
		beginTransition(scenes[sceneIndex], currentScene, direction);
	}

	final void beginTransition(MapZone newScene, MapZone oldScene,
			byte direction) {
		fromScene = oldScene;
		toScene = newScene;
		entryDirection = direction;

		MainMenuScreen.pickRandomTutorial();

		 GameCanvas.setScene((byte) 14);
		 GameCanvas.comboHolder.reset();
	}
	
	public final void handleEvent(int eventType) {
	    int startX = 0;
	    int startY = 0;
	    
	    switch (eventType) {
	        case 0:
	            System.out.println("[Stage] Swith scene");
	           fromScene.unload();
	           break;
	           
	           case 1:
	           toScene.loadMap();
	           break;
	           
	           case 2:
	               currentScene = toScene;
	               
	               
	               // Directions 0 and 2 centre x on the entry range and sit near the top or bottom
	               // edge; directions 1 and 3 centre y and sit near the left or right edge. For
	               // example, rangeStart 4 and rangeEnd 7 give 11 / 2 = 5 cells. Any other
	               // direction leaves the player at 0,0.
	               switch (entryDirection) {
	                   case 0:
	                       startX = (toScene.rangeStart[0] + toScene.rangeEnd[0]) / 2 * Fonts.cellSize;
	                       startY = toScene.rangeY[0] * Fonts.cellPad;
	                       break;
	                   case 1:
	                       startX = toScene.rangeY[1] * Fonts.cellSize;
	                       startY = (toScene.rangeStart[1] + toScene.rangeEnd[1]) / 2 * Fonts.cellPad;
	                       break;
	                   case 2:
	                       startX = (toScene.rangeStart[2] + toScene.rangeEnd[2]) / 2 * Fonts.cellSize;
	                       // Subtracting from mapHeight measures rangeY from the bottom edge, and
	                       // the - 1 keeps y one unit short of that edge.
	                       startY = (toScene.tileMap.mapHeight - toScene.rangeY[2]) * Fonts.cellPad - 1;
	                       break;
	                   case 3:
	                       startX = (toScene.tileMap.mapWidth - toScene.rangeY[3]) * Fonts.cellSize - 1;
	                       startY = (toScene.rangeStart[3] + toScene.rangeEnd[3]) / 2 * Fonts.cellPad;
	                       break;
	               }
	              
	              GameCanvas.mapView.lastTarget = null;
	              GameCanvas.mapView.x = (short) startX;
	              GameCanvas.mapView.y = (short) startY;
	              GameCanvas.viewport.centerOn(startX, startY);
	              
	              // isFirstRun is cleared on any entry in stage 1 or into scene index 3.
	              if (stageId == 1 || toScene.sceneIndex == 3) { 
	                  Player2.isFirstRun = false;
	              }
	              break;
	    }
	}
	
	public final void restartScene() {
		currentScene.collectDrops();
		GameCanvas.setScene((byte) 18);
	}

	/**
	 * Giải phóng màn chơi trước khi mở bản đồ
	 */
	final void GC() {
		// The null check lets GC run twice or before step 1; afterwards scenes is null, and
		// loadStage step 0 is needed again.
		if (currentScene != null)
			currentScene.unload();
		ImageCache.clearMapCaches();
		scenes = null;
		currentScene = null;
	}
}
