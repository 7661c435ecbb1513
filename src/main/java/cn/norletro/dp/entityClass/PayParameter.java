/*
 * Carries the values of one payment request through getters and setters, including a nested
 * WxPayParameter. Nothing is checked or converted, and every field starts null.
 */
package cn.norletro.dp.entityClass;

public class PayParameter {
    private String payTitle;
    private String payDepict;
    /**
     * Price stays a String, so any numeric parsing or formatting happens wherever it is read.
     */
    private String price;
    private String order_no;
    private String payType;
    /**
     * Kept as text like the other fields; this class never calls or interprets it.
     */
    private String successCallback;
    /**
     * The only field that is not a String; its getter and setter pass the same object reference in
     * and out.
     */
    private  WxPayParameter WXPayParam;
    public WxPayParameter getWXPayParam() {
        return WXPayParam;
    }

    public void setWXPayParam(WxPayParameter WXPayParam) {
        this.WXPayParam = WXPayParam;
    }

    public String getSuccessCallback() {
        return successCallback;
    }

    public void setSuccessCallback(String successCallback) {
        this.successCallback = successCallback;
    }
    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }
    public String getPayTitle() {
        return payTitle;
    }

    public void setPayTitle(String payTitle) {
        this.payTitle = payTitle;
    }

    public String getPayDepict() {
        return payDepict;
    }

    public void setPayDepict(String payDepict) {
        this.payDepict = payDepict;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
