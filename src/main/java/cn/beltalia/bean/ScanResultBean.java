/*
 * Holds the result of a scan: a restaurant id, a member id, a voucher count and an order number
 * kept as text.
 */
package cn.beltalia.bean;

public class ScanResultBean {

    /** 餐馆id */
    private int eid;
    /** 会员id */
    private int memberId;
    /** 数量 */
    private int vouchers;
    /**
     * Order number kept as a String, not a number.
     */
    private String long_order_id;

    public int getEid() {
        return eid;
    }

    public void setEid(int eid) {
        this.eid = eid;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getVouchers() {
        return vouchers;
    }

    public void setVouchers(int vouchers) {
        this.vouchers = vouchers;
    }

    public String getLong_order_id() {
        return long_order_id;
    }

    public void setLong_order_id(String long_order_id) {
        this.long_order_id = long_order_id;
    }
	
	
}
