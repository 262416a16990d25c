package mobi.zendanix.integrate.game;

/**
 * 游戏币获得或消耗的信息，由渠道子类的 onGameCoinEvent 读取
 */
public class GameCoinInfo {
}
