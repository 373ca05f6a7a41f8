package game;

public final class CheatMode {

    public static boolean cheatEnabled = false;
    private static boolean levelCheatArmed = false;

    /**
     * Flips when 8192 is pressed now and keyAt(-1), keyAt(-2) and keyAt(-3) return 2048, 128 and
     * 32. Returns the state after any flip.
     */
    static boolean toggleCheat() {
        if ((GameCanvas.isPressed(8192))
                && GameCanvas.keyAt(-1) == 2048
                && GameCanvas.keyAt(-2) == 128
                && GameCanvas.keyAt(-3) == 32) {
            // This prints the value the flag is about to take.
            System.out.println(new StringBuffer().append("Cheat mode!").append(!cheatEnabled).toString());
            cheatEnabled = !cheatEnabled;

        }
        return cheatEnabled;
    }

    static void handleCheats() {
        int i;
        int newLevel;
        if (levelCheatArmed) {
            // 32768 disarms first, so it overrides the level keys on the same tick.
            if (GameCanvas.isPressed(32768)) {
                levelCheatArmed = false;
            } else if (GameCanvas.isPressed(1)) {
                System.out.println("[Cheat]Change level up");
                GameCanvas.mapView.levelUp();
            } else if (GameCanvas.isPressed(2)) {
                System.out.println("[Cheat]Change level down");
                GameCanvas.mapView.levelDown();
            } else if (GameCanvas.isPressed(4)) {
                System.out.println("[Cheat]Change level up 10");
                // +10 is capped at 60, with one levelUp call per step. Level 55 gives 5 calls.
                int targetLevel = GameCanvas.mapView.level + 10;
                if (targetLevel > 60) {
                    targetLevel = 60;
                }
                for (i = GameCanvas.mapView.level; i < targetLevel; i++) {
                    GameCanvas.mapView.levelUp();
                }
            } else if (GameCanvas.isPressed(8)) {
                System.out.println("[Cheat]Change level down 10");
                // -10 has a floor of 1. Level 4 gives a target of -6, raised to 1, and so 3
                // levelDown calls.
                newLevel = GameCanvas.mapView.level - 10;
                if (newLevel <= 0) {
                    newLevel = 1;
                }
                for (i = GameCanvas.mapView.level; i > newLevel; i--) {
                    GameCanvas.mapView.levelDown();
                }
            }
        }
        // 32768 pressed without 16384 runs the action chosen by keyAt(-1).
        if (!GameCanvas.isPressed(16384) && GameCanvas.isPressed(32768)) {
            if (GameCanvas.keyAt(-1) == 32) {
                GameCanvas.mapView.activeBuff = new CountdownScene(GameCanvas.mapView, 3000);
                GameCanvas.mapView.activeBuff.activate();
            } else if (GameCanvas.keyAt(-1) == 8192) {
                System.out.println("[Cheat]Enable change level");
                levelCheatArmed = true;
            } else if (GameCanvas.keyAt(-1) == 4096) {
                System.out.println("[Cheat]Open all stage");
                MapMenu.maxUnlocked = 8;
            } else if (GameCanvas.keyAt(-1) == 1024) {
                System.out.println("[Cheat]Pass stage");
                GameCanvas.battle.restartScene();
            } else if (GameCanvas.keyAt(-1) == 2048) {
                System.out.println("[Cheat]Give weapon");
                GameCanvas.mapView.inventory.add(ItemDatabase.createItem((short) 1037));
                GameCanvas.mapView.inventory.add(ItemDatabase.createItem((short) 2037));
                GameCanvas.mapView.inventory.add(ItemDatabase.createItem((short) 3037));
                GameCanvas.mapView.inventory.add(ItemDatabase.createItem((short) 4037));
                GameCanvas.mapView.inventory.add(ItemDatabase.createItem((short) 5037));
            }
        }
    }
}
