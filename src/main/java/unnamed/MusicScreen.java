/*
 * Two-row menu drawn over the title image that turns music on or off. show() makes it visible,
 * clears the key state and schedules a repeating event 0 every 500 ms; onEvent flips blinkOn,
 * which paintLayer uses to alternate the selected row between two tile sets. handleKey moves the
 * selection, applies it or cancels. Both exits cancel that repeat, set the game state to
 * STATE_TITLE and reload the title screen. musicChoice and musicOn are static, so they keep their
 * values when a new instance is created.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 音乐设置界面
 * 用于管理游戏音乐的开关状态，提供音乐选项的切换功能
 * 继承自Actor类，实现图层绘制和输入处理
 */
public final class MusicScreen extends Actor {

    /** 游戏主视图，用于输入处理和画面切换 */
    private GameCore gameView;

    /** 音乐选项的常规图像资源 */
    private Image musicOnImage;

    /** 音乐选项闪烁时使用的图像资源 */
    private Image musicOffImage;

    /** 常规图像的瓦片集 */
    private TileSet musicOnButton;

    /** 闪烁图像的瓦片集 */
    private TileSet musicOffButton;

    /** 当前选择的音乐模式：0=音乐选项1, 1=音乐选项2 */
    public static int musicChoice = 1;

    /** 音乐模式总数 */
    private int modeCount = 2;

    /** 菜单项之间的垂直间距 */
    private int rowSpacing;

    /** 当前音乐开关状态：1=开启, 0=关闭 */
    public static int musicOn = 1;

    /** 选中项的闪烁状态 */
    private boolean blinkOn;

    /**
     * 构造函数，创建音乐设置界面实例
     * @param gameView 游戏主视图对象，用于处理按键事件和界面切换
     */
    public MusicScreen(GameCore gameView) {
        this.gameView = gameView;
        this.visible = false;
        // If an image fails to load, the stack trace is printed and construction continues.
        try {
            // 加载音乐选项的图像资源
            musicOnImage = Image.createImage("/res/tBAA/music1.png");
            musicOffImage = Image.createImage("/res/tBAA/music2.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 创建音乐按钮瓦片集
        musicOnButton = new TileSet(musicOnImage, 1, 2);
        musicOffButton = new TileSet(musicOffImage, 1, 2);
        // The top row is drawn at (82, 215) and the second row 25 pixels lower, at y 240.
        x = 82;
        y = 215;
        rowSpacing = 25;
    }

    /**
     * 事件处理方法
     * 事件0切换选中项的闪烁状态
     * @param eventType 事件类型
     * @param eventData 事件数据
     */
    public final void onEvent(int eventType, int eventData) {
        switch (eventType) {
            case 0:
                // This runs every 500 ms because of the repeat set up in show(), so the selected
                // row changes tile set each half second.
                blinkOn = !blinkOn;
                break;
            default:
                break;
        }
    }

    /**
     * 关闭音乐设置界面
     * 设置为不可见状态并从图层中移除
     */
    private void close() {
        visible = false;
        // The id 0 matches the scheduleRepeat(this, 0, 500) call in show(), which stops the
        // blinking.
        gameView.cancel(this, 0);
    }

    /**
     * 显示音乐设置界面
     * 设置为可见状态并添加到游戏图层
     */
    public final void show() {
        visible = true;
        // Clearing the key state stops a key still recorded there from being handled by handleKey
        // as soon as the screen opens.
        gameView.keyState = 0;
        gameView.scheduleRepeat(this, 0, 500);
    }

    /**
     * 绘制音乐设置界面图层
     * 绘制背景、两个音乐选项按钮和控制按钮
     * @param g Graphics图形上下文对象
     * @param layer 图层索引
     */
    public final void paintLayer(Graphics g, int layer) {
        if (!visible) {
            return;
        }
        // 绘制背景图像
        g.drawImage(gameView.titleScreen.titleImage, 0, 0, 0);
        // 根据当前选择绘制对应的音乐选项
        if (musicChoice == 0) {
            // 选择音乐选项1
            if (blinkOn) {
                // Only the selected row alternates between the two tile sets; the other row is
                // always drawn from musicOnButton.
                musicOnButton.drawTile(g, 0, x, y);
            } else {
                musicOffButton.drawTile(g, 0, x, y);
            }
            musicOnButton.drawTile(g, 1, x, y + rowSpacing);
        } else if (musicChoice == 1) {
            // 选择音乐选项2
            musicOnButton.drawTile(g, 0, x, y);
            if (blinkOn) {
                musicOnButton.drawTile(g, 1, x, y + rowSpacing);
            } else {
                musicOffButton.drawTile(g, 1, x, y + rowSpacing);
            }
        }
        // 绘制控制按钮
        gameView.titleScreen.cornerSprite.drawTile(g, 1, 2, GameCore.screenHeight - 11);
        gameView.titleScreen.cornerSprite.drawTile(g, 2, GameCore.screenWidth - 14, GameCore.screenHeight - 11);
    }

    /**
     * 按键处理方法
     * 处理音乐选择相关的按键输入
     * @param keyCode 按键代码
     */
    public final void handleKey(int keyCode) {
        if (!visible) {
            return;
        }
        // The keyCode argument is not used; all decisions come from the bits in gameView.keyState.
        int keyState = gameView.keyState;
        // 检查左软键，确认音乐选择
        if ((keyState & 0x2000) != 0) {
            applyMusicChoice();
            return;
        }
        // 检查右软键，取消设置并返回标题画面
        if ((keyState & 0x4000) != 0) {
            // Cancelling rebuilds musicChoice from musicOn, which discards a selection that was
            // moved but not confirmed.
            if (MusicScreen.musicOn == 0) {
                musicChoice = 0;
            } else if (MusicScreen.musicOn == 1) {
                musicChoice = 1;
            }
            close();
            gameView.state = GameCore.STATE_TITLE;
            gameView.titleScreen.load();
            return;
        }
        // 检查上方向键，上移选择
        if ((keyState & 2) != 0 || (keyState & 0x100000) != 0) {
            // The selection wraps: up from row 0 goes to modeCount - 1 = 1, and down from row 1
            // gives (1 + 1) % 2 = 0.
            if (musicChoice > 0) {
                --musicChoice;
            } else {
                musicChoice = modeCount - 1;
            }
            return;
        }
        // 检查下方向键，下移选择
        if ((keyState & 0x40) != 0 || (keyState & 0x4000000) != 0) {
            musicChoice = (musicChoice + 1) % modeCount;
            return;
        }
        // 检查确定键（确定或5键），确认音乐选择
        if ((keyState & 0x100) != 0 || (keyState & 0x800000) != 0) {
            // This key applies the choice in the same way as the 0x2000 bit does.
            applyMusicChoice();
        }
    }

    /**
     * 应用音乐选择
     * 根据当前选择的音乐模式设置游戏音乐状态
     */
    private void applyMusicChoice() {
        // Applying also moves musicChoice to the other row, so the screen reopens on the row that
        // would reverse the current setting. For example, row 0 gives musicOn 1 and musicChoice 1,
        // and a later confirm on row 1 switches music off. The cancel path keeps the same pairing.
        if (musicChoice == 0) {
            // 选择音乐选项1：开启音乐
            musicOn = 1;
            gameView.setMusic(true);
            musicChoice = 1;
        } else if (musicChoice == 1) {
            // 选择音乐选项2：关闭音乐
            musicOn = 0;
            gameView.setMusic(false);
            musicChoice = 0;
        }
        close();
        gameView.state = GameCore.STATE_TITLE;
        gameView.titleScreen.load();
    }
}
