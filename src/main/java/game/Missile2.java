/*
 * Represents a dropped item lying on the map. It picks an icon by item type, keeps a centered
 * bounding box in step with its position, and simulates a bounce in groundOffset until it settles
 * at zero.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * 掉落在地上的道具（弹起后可拾取）
 *
 */
final public class Missile2 extends GameObject {

    /** 道具数据 */
    Item spec;

    /** 竖直方向速度 */
    public byte velocity;

    /** 显示的图标序号（ui 图集模块） */
    private int iconId;

    /** 道具区域 */
    private int[] bounds = new int[4];

    private static int[] iconIds = null;

    /**
     * @param x 位置x坐标
     * @param y 位置Y坐标
     */
    Missile2(Graphics g, Camera cam, short x, short y, Item spec) {
        //position
        this.spec = spec;
        this.x = x;
        this.y = y;

        //frameID 是图片编号
        if (spec.type <= 4) {
            // initIcons must run before any construction, since iconIds is read here; types 0 to 4
            // map to their own slot and any higher type shares slot 5.
            iconId = iconIds[spec.type];
        } else {
            iconId = iconIds[5];
        }

        //bounds因居中绘图原因而+-1/2宽/高
        bounds[0] = x - UiDraw.getWidth(iconId) / 2;
        bounds[1] = y - UiDraw.getHeight(iconId) / 2;
        bounds[2] = UiDraw.getWidth(iconId);
        bounds[3] = UiDraw.getHeight(iconId);

    }

    //初始化该实体持有物品的frameID
    public static void initIcons() {
        iconIds = new int[]{66, 65, 64, 63, 62, 67};
    }

    /**
     * 绘制实体
     */
    public final void updateScreenPos() {
        // The superclass call runs first so the icon is drawn at the screen position it computes.
        super.updateScreenPos();
        /// 绘制持有物品
        UiDraw.drawSprite(iconId, this.screenX, this.screenY, 3);
    }

    public final int getY() {
        return y;
    }

    public final int[] getBounds() {
        // The same array is refilled and returned on every call, so earlier callers see the
        // updated values.
        bounds[0] = x - UiDraw.getWidth(iconId) / 2;
        bounds[1] = y - UiDraw.getHeight(iconId) / 2;
        bounds[2] = UiDraw.getWidth(iconId);
        bounds[3] = UiDraw.getHeight(iconId);
        return bounds;
    }

    public final void updateView() {
        // Each call subtracts 5 as gravity: starting at velocity 15, the offset goes 10, 15, 15,
        // 10, then 0, where the item lands.
        this.velocity -= 5;
        this.groundOffset += velocity;
        if (groundOffset <= 0) {
            this.velocity = 0;
            groundOffset = 0;
        }
    }

    public final void tick() {
    }

    public final void reset() {
        if (groundOffset <= 0) {
            this.moveStep = 0;
        }

    }
}
