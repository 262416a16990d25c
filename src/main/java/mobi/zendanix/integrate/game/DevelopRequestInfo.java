package mobi.zendanix.integrate.game;

/**
 * 自定义接口 developMethod 的参数
 */
public class DevelopRequestInfo {
}
