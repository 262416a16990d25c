package mobi.zendanix.integrate.model;

/**
 * 用户存档上传结果（set_user_mem），服务端不返回需要读取的字段
 */
public class UserMemInfo {
}
