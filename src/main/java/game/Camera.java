/*
 * Tracks the top-left corner of a fixed 240 by 270 viewport over the map. The corner moves either
 * by raw panning or by centering on a target and clamping to the map edges, and isVisible tests
 * object bounds against that same viewport.
 */
package game;

/**
 * 摄像机对象。游戏内用于确定需要显示的游戏场景画面部分
 *
 */
public final class Camera {

    /** 镜头该显示区域起始点横纵坐标 */
    int cameraX = 0;
    int cameraY = 0;

    /** 镜头目标的坐标 */
    int targetX;

    // 摄像机目标的Y坐标
    int targetY;
    /** 镜头显示的画面宽高 */
    private int viewWidth = 240;
    private int viewHeight = 270;
    int mapWidth, mapHeight;

    Camera(int mapWidth, int mapHeight, int wWin, int hWin) {
    }

    /**
     * 平移镜头
     */
    public final void pan(int dx, int dy) {
        cameraX += dx;
        // Panning applies no clamping, so the viewport can leave the map until the next centerOn.
        cameraY += dy;
    }

    /**
     * 检查一个对象是否在视锥体中
     *
     * @param obj
     * @return 如果对象可见返回true，否则返回false
     */
    final boolean isVisible(GameObject obj) {
        int[] objRect;
        if ((objRect = obj.getBounds()) == null) {
            // 如果对象的边界为空，直接返回 false
            return false;
        }
        // 使用 intersects 方法检查视口和对象边界是否相交
        return GameUtils.intersects(cameraX, cameraY, viewWidth, viewHeight, objRect[0], objRect[1], objRect[2], objRect[3]);
    }

    /**
     * @param obj 需要跟随的对象
     */
    public final void follow(GameObject obj) {
        centerOn(obj.x, obj.y);
    }

    /**
     * 定位相机对象所在的位置 Positions the camera on the target.
     */
    public final void centerOn(int x, int y) {
        targetX = x;
        targetY = y;
        cameraX = targetX - viewWidth / 2;
        // The extra 60 lifts the viewport so the target sits below the middle: a target at (500,
        // 400) gives a corner of (380, 205).
        cameraY = targetY - viewHeight / 2 - 60;

        //不移动出地图边界外
        if (cameraX > mapWidth - viewWidth) {
            cameraX = mapWidth - viewWidth;
        }
        if (cameraY > mapHeight - viewHeight) {
            cameraY = mapHeight - viewHeight;
        }
        // The lower-bound checks run after the upper ones, so a map narrower than the view pins
        // the corner at 0.
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraY < 0) {
            cameraY = 0;
        }
    }
}
