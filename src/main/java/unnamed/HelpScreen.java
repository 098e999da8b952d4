/*
 * Shows a fixed block of help text in a centred text box, hidden until show() is called. Each
 * paintLayer call draws the backdrop, the text through the TextLabel superclass and a corner tile,
 * then reads the game's current key state to either hide itself and reload the title screen or
 * scroll the text by 4 pixels. Input is handled inside painting, so scrolling happens once per
 * repaint while a key is held.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏帮助界面
 * 显示游戏操作说明、规则介绍、按键说明等帮助信息
 * 继承自TextLabel类，用于显示多行文本内容
 */
public final class HelpScreen extends TextLabel {

    /** 游戏帮助文本内容，包含游戏规则、操作说明等 */
    private static String helpText = "游戏帮助：\n玩家培养一个马拉松运动员，经过一段时间锻炼，使他赢得七个城市的马拉松赛冠军，游戏胜利！\n＊规则介绍：\n运动员属性包括姓名，年龄，身高，体重，肌肉率，疲劳度，体质，饮水度，体能，心率，平衡度，速度，400米、100米、模拟跑成绩。其中肌肉率越高速度越快，疲劳度越高实际体能越低，体能越高体质越好，饮水度低、心率太高或平衡度低在比赛中容易摔倒，体能越高在比赛中耐力越持久。可以在比赛前期测试400米，100米速度，这两个速度越大，比赛中运动员可以达到的平均速度越大，还可以定期通过模拟跑测试自己的成绩，比赛中可以根据运动员的实际体能，心率、平衡度、饮水度来灵活操纵运动员。适当的补充水分（比赛过程中赛道旁边会有放水的桌子，走近它按确定或键5可以喝到水），降低速度可恢复心率、体能、平衡度，避免心率过快、体能消耗过大，通过冲撞可能使其他平衡度低的选手或自己摔倒。\n运动员可以在比赛前期通过锻炼增强肌肉率，获得更高的速度。\n注意合理饮食休息，保持充沛的体能，降低疲劳度。可以随时查看运动员的状态。\n记得每天查看日程表，不要误了比赛，如果运动员的身体锻炼的很棒，就可以去参加比赛了。\n游戏没有天数限制，每一次锻炼、比赛、吃饭、休息都要消耗一天，最后要赢得七个城市的马拉松赛冠军，每个城市每月举行一次比赛，错过了就只能等到下个月了。\n＊按键说明：\n上或键2　光标上移或比赛中运动员上移\n下或键8　光标下移或比赛中运动员下移\n左或键4　比赛中运动员减速\n右或键6　比赛中运动员加速\n确定或键5　确定或比赛中冲撞对手或比赛中喝水\n左软键　菜单或确定\n右软键　返回或放弃比赛";

    /** 游戏主视图，用于输入处理和画面切换 */
    private GameCore gameView;

    /**
     * 构造函数，创建帮助界面实例
     * @param gameView 游戏主视图对象，用于处理按键事件和界面切换
     */
    public HelpScreen(GameCore gameView) {
        // The box is 12 pixels narrower and 20 shorter than the screen, so centring it leaves 6
        // pixels at each side and 10 at top and bottom; on a 240x320 screen it is 228x300.
        super(helpText, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
                GameCore.screenWidth - 12, GameCore.screenHeight - 20);
        setAnchor(Graphics.HCENTER | Graphics.VCENTER);
        setPosition(GameCore.screenWidth / 2, GameCore.screenHeight / 2);
        setColor(0xF5DC08);
        this.gameView = gameView;
        // While hidden, paintLayer returns at once, so no keys are read either.
        this.visible = false;
    }

    /**
     * 显示帮助界面
     * 设置可见性为true
     */
    public final void show() {
        visible = true;
    }

    /**
     * 绘制帮助界面图层
     * 绘制背景、帮助文本内容和控制按钮
     * @param g Graphics图形上下文对象
     * @param layer 图层索引
     */
    public final void paintLayer(Graphics g, int layer) {
        if (!visible) {
            return;
        }
        // Resets the clip to the whole screen so the fills below cover everything, whatever clip
        // an earlier layer left.
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        // 绘制背景矩形
        g.setColor(0xFBC74D);
        g.drawRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        // 绘制内部矩形
        g.setColor(0x61620A);
        // The inner panel starts 2 pixels in and ends 3 pixels short of the right and bottom edges
        // (2 + width - 5).
        g.drawRect(2, 2, GameCore.screenWidth - 5, GameCore.screenHeight - 5);
        g.fillRect(2, 2, GameCore.screenWidth - 5, GameCore.screenHeight - 5);
        // 绘制帮助文本内容
        super.paintLayer(g, layer);
        // 绘制角落精灵（返回按钮）
        gameView.titleScreen.cornerSprite.drawTile(g, 2, GameCore.screenWidth - 14, GameCore.screenHeight - 11);
        // 处理按键输入
        int keyState = gameView.keyState;
        // 左软键按下时不处理其他按键
        if ((keyState & 0x2000) != 0) {
            // While the 0x2000 bit is set, this frame neither closes nor scrolls.
            return;
        }
        // 检查是否按下返回键（右软键）
        if ((keyState & 0x4000) != 0) {
            // Hiding first makes the next paint return early once the title screen takes over.
            visible = false;
            gameView.titleScreen.load();
            return;
        }
        // 处理文本滚动
        if ((keyState & 2) != 0 || (keyState & 0x100000) != 0) {
            // 向上滚动文本
            if (scrollY > 0) {
                super.scroll(-4);
            }
        } else if ((keyState & 0x40) != 0 || (keyState & 0x4000000) != 0) {
            // 向下滚动文本
            if (scrollY + GameCore.screenHeight - 25 < contentHeight) {
                // Up is tested first, so holding up and down together only scrolls up. On a
                // 320-pixel screen with contentHeight 600, scrolling down continues while scrollY
                // + 295 < 600, so the last step runs from scrollY 304.
                super.scroll(4);
            }
        }
    }
}
