/*
 * Plain mutable holder with public fields and no logic; any field not filled keeps its Java
 * default: null for the strings, 0 for months and count, false for isRecommend.
 */
package app.account.sku;

/**
 * One product the user can pay for: a VIP product from getVipConfig (id, title, price, oldPrice,
 * discountTip, months, isRecommend) or a bought-account order (type, name, count, amount, price).
 */
public class SkuItem {
    /** goods_id sent with createOrder */
    public String id;
    public String title;
    /** now_price; for an account order the formatted total */
    public String price;
    public String oldPrice;
    public String discountTip;
    public int months;
    /** is_recommend: the product shown in the large default card */
    public boolean isRecommend;

    /** createOrder's type: "vip" or the account goods type */
    public String type;
    public String name;
    public int count;
    public String amount;
}
