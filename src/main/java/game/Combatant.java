/*
 * Drives one actor as an abstract per-frame controller. Update latches activation once isReady
 * holds, picks a weighted skill when none is pending, turns the actor toward the target and then
 * hands off to onUpdate. Act either launches the pending skill or steps the actor toward the
 * target, and subclasses decide readiness, acting and finishing.
 */
package game;

public abstract class Combatant {

    /** 允许的移动范围 */
    static short limitX = 300;
    static short limitY = 300;

    /** 与目标的接近距离 */
    short rangeX;
    short rangeY;

    /** 所操控的对象 */
    Actor unit;

    /** 当前目标 */
    Player2 target;

    /** 是否激活 */
    private boolean activated;

    /** 随机执行决定值 */
    int dice;

    /** 计时 */
    private short tick;

    /** 正在使用的技能 */
    private Action skill;

    /** 当前的行为模式 */
    int behavior;

    /** 当前行为已持续的帧数 */
    int behaviorTicks;
    byte[] behaviorChances;

    /**
     * @param actor 控制对象
     */
    Combatant(Actor actor) {
        this.unit = actor;
        this.target = GameCanvas.mapView;
        activated = false;
        tick = 0;
        rollDice();
        skill = null;
    }

    /**
     * 更新逻辑
     */
    void update() {
        // Activation is one-way: once isReady succeeds it stays set, and isReady is not consulted
        // again.
        if (!activated && isReady()) {
            activated = true;
        }
        if (!activated) {
            return;
        }
        if (skill == null) {
            chooseSkill();
        }
        tick++;

        if ((unit.state == 1) || (unit.state == 0)) {

            if (target.x < unit.x) {
                // Facing only changes in states 0 and 1, so other states keep their direction, and
                // an equal x leaves it unchanged.
                unit.faceDirection = 2;
            } else if (target.x > unit.x) {
                unit.faceDirection = 1;
            }
        }

        onUpdate();
    }

    /**
     * 实现的更新逻辑
     */
    abstract void onUpdate();

    /**
     * 选择一个合适的攻击技能
     */
    void chooseSkill() {
        //判断当前阶段
        int curPhase = 0;
        int[] hpLimit = unit.attackPattern.hpThresholds;
        // 判断血量阶段
        for (int i = 0; i < hpLimit.length; i++) {
            if (unit.hp * 100 <= unit.maxHp * hpLimit[i]) {
                // The last threshold met wins: with 40 of 100 hp and thresholds {100, 50}, both
                // checks pass and the phase becomes 1.
                curPhase = i; // 更新当前阶段索引
            }
        }

        byte cumulativeChance = 0; // 概率计数器
        Action[] skillSet = unit.attackPattern.skills;

        int roll = GameUtils.randomInt(0, 100);
        for (int i = 0; i < skillSet.length; i++) {

            cumulativeChance += unit.attackPattern.skillWeights[curPhase][i];
            // The weights of the phase row are summed into bands: with {30, 70}, a roll of 45
            // misses 30 but falls within 100, choosing skill 1 with its approach ranges.
            if (roll <= cumulativeChance) {
                this.skill = unit.attackPattern.skills[i];
                this.rangeX = (short) unit.attackPattern.rangeX[i];
                this.rangeY = (short) unit.attackPattern.rangeY[i];
                break;
            }
        }
        // If no band covers the roll, skill stays null, and a new choice is made on the next
        // update.
        if (this.skill == null) {
            System.out.println("no skill selected,random is : " + roll);
        }
    }

    /**
     * 随机一个数值到dice
     */
    void rollDice() {
        dice = GameUtils.randomInt(0, 100);
    }

    /**
     * 是否可以行动
     */
    abstract boolean canAct();

    /**
     * 行动
     */
    void act() {
        if ((canAct()) && (unit.activeMove == null)) {

            Action action = this.skill;
            if (action == null) {
                System.out.println("null skill here");
                System.out.println(unit.kindId);
                System.out.println(unit.toString());
            }
            action.start();
            // The skill is cleared so that update chooses another, while a non-null activeMove
            // keeps this branch from running again.
            this.skill = null;
            unit.activeMove = action;
            finishAction();
        } else {
            //接近
            //先上下，再左右
            int toDir = -3;
            // Odd dice, or an x range of -1, resolves the vertical gap first; otherwise the
            // horizontal gap goes first. For example, unit.y - target.y = 30 with rangeY 20 gives
            // direction 4, and when both gaps are within range toDir stays -3.
            if ((dice % 2 != 0) || (rangeX == -1)) {
                if (unit.y - target.y >= rangeY) {
                    toDir = 4;
                } else if (unit.y - target.y <= -rangeY) {
                    toDir = 8;
                } else if (unit.x - target.x >= rangeX) {
                    toDir = 2;
                } else if (unit.x - target.x <= -rangeX) {
                    toDir = 1;
                }
            } else {
                if (unit.x - target.x >= rangeX) {
                    toDir = 2;
                } else if (unit.x - target.x <= -rangeX) {
                    toDir = 1;
                } else if (unit.y - target.y >= rangeY) {
                    toDir = 4;
                } else if (unit.y - target.y <= -rangeY) {
                    toDir = 8;
                }
            }

            unit.moveDirection = (byte) toDir;
            //如果已在移动且未忙碌，则不改变状态
            if (!((unit.state == 1) && (!unit.isAnimDone()))) {
                //转换状态
                unit.setState((short) 1);
            }
        }
    }

    /**
     * 原地站立
     *
     * @param type
     */
    final void standStill(int type) {
        if (!((unit.state == 0) && (!unit.isAnimDone()))) {
            unit.setState((short) 0);
        }
        // Standing ends the behaviour only after more than five ticks of it.
        if (this.behaviorTicks > 5) {
            finishAction();
        }
    }

    /**
     * 完成行动
     */
    abstract void finishAction();

    /**
     * 是否允许开始行动
     */
    abstract boolean isReady();
}
