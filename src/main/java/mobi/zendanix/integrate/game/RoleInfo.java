/*
 * Mutable record of one role event that the game reports through saveRoleInfo. roleType names the
 * event, and the other fields give the role's state at that moment. Every field except
 * roleCreateTime is a String, so level, vip and coin values arrive as text. toString prints all
 * thirteen fields.
 */
package mobi.zendanix.integrate.game;

/**
 * 游戏上报的角色信息（saveRoleInfo）
 */
public class RoleInfo {

    /**
     * Free text: nothing in this class checks it against the listed event names.
     */
    private String roleType;  //createRole、levelUp、enterServer、exitServer、castleRank
    private String roleId;  //角色ID
    private String roleName;  //角色名
    private String level;  //角色等级
    private String areaId;  //区服ID
    private String area;  //区服名称
    /**
     * A primitive long, so an unset creation time reads as 0 rather than null; the unit is
     * whatever the caller uses.
     */
    private long roleCreateTime;  //角色创建时间
    private String openId;
    private String vip;  //vip等级
    private String totalCoin;  //游戏币余额
    private String sociaty;  //公会
    private String extInfo;  //扩展信息
    /**
     * castleRank is both one of the roleType event names and a field of its own.
     */
    private String castleRank;  //城堡等级

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getTotalCoin() {
        return totalCoin;
    }

    public void setTotalCoin(String totalCoin) {
        this.totalCoin = totalCoin;
    }

    public String getSociaty() {
        return sociaty;
    }

    public void setSociaty(String sociaty) {
        this.sociaty = sociaty;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getCastleRank() {
        return castleRank;
    }

    public void setCastleRank(String castleRank) {
        this.castleRank = castleRank;
    }

    /**
     * Unset String fields print as "null". A fresh object prints roleType=null and so on, with
     * roleCreateTime=0.
     */
    @Override
    public String toString() {
        return "RoleInfo{roleType=" + roleType + ", roleId=" + roleId + ", roleName=" + roleName
                + ", level=" + level + ", areaId=" + areaId + ", area=" + area
                + ", roleCreateTime=" + roleCreateTime + ", openId=" + openId + ", vip=" + vip
                + ", totalCoin=" + totalCoin + ", sociaty=" + sociaty + ", extInfo=" + extInfo
                + ", castleRank=" + castleRank + "}";
    }
}
