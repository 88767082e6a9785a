/*
 * Mutable holder for one purchase: XxAPI.pay reads server, role, product, price and extension into
 * the order request, and writes back the server's order id when the reply's ret is 1.
 */
package com.zennolio.game.sdk;

/**
 * 支付参数
 */
public class XXPayParams {
    /**
     * Set by XxAPI.pay from the order reply before onPayReport runs, so that report carries the
     * server's id.
     */
    private String orderID;
    private String serverId;
    /**
     * serverName, productDesc and roleName have setters only, and pay never sends them.
     */
    private String serverName;
    private String extension;
    private String productId;
    private String productName;
    private String productDesc;
    private String roleId;
    private String roleName;
    /**
     * Read by XxAPI.pay and sent as the money field.
     */
    private float price;
    /**
     * Has no setter, so it always reads 1, and pay does not send it.
     */
    private int buyNum = 1;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    /**
     * Omits serverName, productDesc, roleName and extension.
     */
    @Override
    public String toString() {
        return "XXPayParams{orderID=" + orderID + ", serverId=" + serverId + ", productId=" + productId
                + ", productName=" + productName + ", roleId=" + roleId + ", price=" + price + ", buyNum=" + buyNum + "}";
    }
}
