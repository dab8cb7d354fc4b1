/*
 * One purchasable item in the payment data, filled from the JSON keys type, name, amount,
 * total_amount, sale and subject. Each key matches the field of the same name, and the values are
 * stored as received.
 */
package cn.quavatro.xinyu.module.bean.pay;

import cn.quavatro.base.bean.common.BaseBean;

import com.google.gson.annotations.SerializedName;

public class PayGoodsBean extends BaseBean {

    /**
     * Pins the Java serialization identity of this bean so stored instances stay readable.
     */
    private static final long serialVersionUID = 4306159698995727697L;
    @SerializedName("type")
    private int type;
    @SerializedName("name")
    private String name;
    /**
     * Both amount and total_amount are longs kept exactly as received, and nothing here relates
     * one to the other.
     */
    @SerializedName("amount")
    private long amount;
    @SerializedName("total_amount")
    private long total_amount;
    /**
     * Holds sale as text rather than a number, and this class never parses it.
     */
    @SerializedName("sale")
    private String sale;
    @SerializedName("subject")
    private String subject;

    public long getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public String getSale() {
        return sale;
    }

    public String getSubject() {
        return subject;
    }

    public long getTotal_amount() {
        return total_amount;
    }

    public int getType() {
        return type;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSale(String sale) {
        this.sale = sale;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTotal_amount(long total_amount) {
        this.total_amount = total_amount;
    }

    public void setType(int type) {
        this.type = type;
    }
}
