/*
 * Carries the figures of one bill for display or printing: amounts due, discount, coupon and card
 * payment, restaurant and table, order number, remark, waiter, pack count and fee, and the ordered
 * and returned dishes. The amounts are split between int fields (total_price, discount,
 * cash_coupon) and String fields (cardpay, discount_cost, card_deposit, pack_price, total_packs),
 * so code doing arithmetic on the String ones must parse them first. Unset String and list fields
 * stay null and unset int fields stay 0, and every getter returns the stored value without any
 * checks or defaults.
 */
package cn.beltalia.bean;

import java.util.List;

public class VipPayBean {
    /** 应付金额 */
    private int total_price;
    /** 优惠折扣 */
    private int discount;
    /** 现金券 */
    private int cash_coupon;
    /** 会员卡支付 */
    private String cardpay;
    /** 实付金额 */
    private String discount_cost;
    /**餐馆的名字*/
    private String ename;
    /**桌号*/
    private String tablename;
    /**设定的账单号 */
    private String long_order_id;
    /** 开通会员使用的金额 */
    private String card_deposit;
    /** 订单消费后返回的消费时间 */
    private String pay_time;
    /**
     * Member card identifier, kept as text.
     */
    private String user_card_id;
    /** 显示在任意桌账单上 用户开台时写的内容 */
    private String orderRemark;
    /** 服务员 */
    private String waiter;
    /** 餐盒数 */
    private String total_packs;
    /** 餐盒费 */
    private String pack_price;

    /**
     * Both dish lists are stored and returned as the same list objects, so changes made through a
     * getter's result also change this bean.
     */
    private List<VipFoodBean> retreat_dishes;//重新打印 退餐的菜品
    private List<VipFoodBean> dishes;//重新打印 菜品

    /**
     * Dish count kept as an int, separate from the size of dishes, and not derived from that list
     * here.
     */
    private int dish_number;
    /**
     * Any value other than 1 is read as an original print, including the default 0.
     */
    private int druplicate;//是否是重复打印 1是
    private String datetime;//订单没有支付完成的时候，以此时间为准，不是现在此刻的时间

    /**
     * Table count; it stays 0 unless set.
     */
    private int table_count;

    public String getPack_price() {
        return pack_price;
    }

    public void setPack_price(String pack_price) {
        this.pack_price = pack_price;
    }

    public String getTotal_packs() {
        return total_packs;
    }

    public void setTotal_packs(String total_packs) {
        this.total_packs = total_packs;
    }

    public String getWaiter() {
        return waiter;
    }

    public void setWaiter(String waiter) {
        this.waiter = waiter;
    }

    public String getOrderRemark() {
        return orderRemark;
    }

    public void setOrderRemark(String orderRemark) {
        this.orderRemark = orderRemark;
    }

    public int getDruplicate() {
        return druplicate;
    }

    public void setDruplicate(int druplicate) {
        this.druplicate = druplicate;
    }

    public List<VipFoodBean> getDishes() {
        return dishes;
    }

    public void setDishes(List<VipFoodBean> dishes) {
        this.dishes = dishes;
    }

    public int getDish_number() {
        return dish_number;
    }

    public void setDish_number(int dish_number) {
        this.dish_number = dish_number;
    }

    public int getTotal_price() {
        return total_price;
    }

    public void setTotal_price(int total_price) {
        this.total_price = total_price;
    }

    public List<VipFoodBean> getRetreat_dishes() {
        return retreat_dishes;
    }

    public void setRetreat_dishes(List<VipFoodBean> retreat_dishes) {
        this.retreat_dishes = retreat_dishes;
    }
    public String getCard_deposit() {
        return card_deposit;
    }

    public void setCard_deposit(String card_deposit) {
        this.card_deposit = card_deposit;
    }
    public String getTablename() {
        return tablename;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }
    public int getTable_count() {
        return table_count;
    }

    public void setTable_count(int table_count) {
        this.table_count = table_count;
    }
    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public String getLong_order_id() {
        return long_order_id;
    }

    public void setLong_order_id(String long_order_id) {
        this.long_order_id = long_order_id;
    }

    public String getCardpay() {
        return cardpay;
    }

    public void setCardpay(String cardpay) {
        this.cardpay = cardpay;
    }

    public int getCash_coupon() {
        return cash_coupon;
    }

    public void setCash_coupon(int cash_coupon) {
        this.cash_coupon = cash_coupon;
    }

    public String getDiscount_cost() {
        return discount_cost;
    }

    public void setDiscount_cost(String discount_cost) {
        this.discount_cost = discount_cost;
    }

    public String getPay_time() {
        return pay_time;
    }

    public String getUser_card_id() {
        return user_card_id;
    }

    public void setUser_card_id(String user_card_id) {
        this.user_card_id = user_card_id;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

}
