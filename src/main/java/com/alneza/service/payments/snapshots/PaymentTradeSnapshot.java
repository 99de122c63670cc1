/*
 * Carries the extra values of a wallet trade on top of the fields inherited from HuifuWalletTrade:
 * commission exemption, account identifiers, locked and outgoing amounts kept as strings, the
 * seller fee option, a remark and a platform transfer still to be created. Setters return the same
 * instance, so a caller can fill one snapshot in a chained expression and read the values back
 * through the getters. equals, hashCode and toString all work on the eight fields declared in this
 * class, and equals and hashCode use the same fields, so snapshots that are equal here also hash
 * the same.
 */
package com.alneza.service.payments.snapshots;

import com.alneza.common.dto.HuifuWalletTransferDto;
import com.alneza.common.model.huifu.HuifuWalletTrade;

import io.swagger.annotations.ApiModel;

/**
 * The Swagger annotation only labels this model for generated API documentation; it does not
 * change how fields are stored, compared or printed.
 */
@ApiModel(value = "HuifuWalletTrade对象", description = "企业钱包账户交易记录")
public class PaymentTradeSnapshot extends HuifuWalletTrade {

    // 企业是否商家无需平台收取交易佣金
    private boolean platformFree;
    // 入账会员账户编号
    private String inAccountUniId;
    // 冻结金额
    private String lockAmount;
    // 出账金额
    private String platAmount;
    // 平台账户编号
    private String platAccountUniId;
    // 卖家扣费方式
    private String sellFeePriority;
    // 挂单或交易备注
    private String comment;
    // 待创建的商户账户转账订单快照
    private HuifuWalletTransferDto platformTransfer;

    // getter and setter
    public boolean isPlatformFree() {
        // The field is a primitive boolean, so this returns false until setPlatformFree is called.
        return platformFree;
    }

    public String getInAccountUniId() {
        return inAccountUniId;
    }

    /**
     * Amounts are held as raw strings, and no parsing, scale or sign check happens on the way in
     * or out, so callers must agree on the number format themselves.
     */
    public String getLockAmount() {
        return lockAmount;
    }

    public String getPlatAmount() {
        return platAmount;
    }

    public String getPlatAccountUniId() {
        return platAccountUniId;
    }

    public String getSellFeePriority() {
        return sellFeePriority;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Returns the held reference itself, so a change made through it is seen by this snapshot,
     * including by its equals and hashCode.
     */
    public HuifuWalletTransferDto getPlatformTransfer() {
        return platformTransfer;
    }

    /**
     * Each setter assigns the value and returns this, so calls can be chained; none checks for
     * null, so any reference field may be left or set to null.
     */
    public PaymentTradeSnapshot setPlatformFree(final boolean platformFree) {
        this.platformFree = platformFree;
        return this;
    }

    public PaymentTradeSnapshot setInAccountUniId(final String inAccountUniId) {
        this.inAccountUniId = inAccountUniId;
        return this;
    }

    public PaymentTradeSnapshot setLockAmount(final String lockAmount) {
        this.lockAmount = lockAmount;
        return this;
    }

    public PaymentTradeSnapshot setPlatAmount(final String platAmount) {
        this.platAmount = platAmount;
        return this;
    }

    public PaymentTradeSnapshot setPlatAccountUniId(final String platAccountUniId) {
        this.platAccountUniId = platAccountUniId;
        return this;
    }

    public PaymentTradeSnapshot setSellFeePriority(final String sellFeePriority) {
        this.sellFeePriority = sellFeePriority;
        return this;
    }

    public PaymentTradeSnapshot setComment(final String comment) {
        this.comment = comment;
        return this;
    }

    public PaymentTradeSnapshot setPlatformTransfer(final HuifuWalletTransferDto platformTransfer) {
        this.platformTransfer = platformTransfer;
        return this;
    }

    @Override
    public String toString() {
        // Prints only the fields declared in this class, a null as the text null, and the nested
        // transfer through its own toString.
        return "PaymentTradeSnapshot(platformFree=" + isPlatformFree() + ", inAccountUniId=" + getInAccountUniId() + ", lockAmount=" + getLockAmount() + ", platAmount=" + getPlatAmount() + ", platAccountUniId=" + getPlatAccountUniId() + ", sellFeePriority=" + getSellFeePriority() + ", comment=" + getComment() + ", platformTransfer=" + getPlatformTransfer() + ")";
    }

    // equal
    @Override
    public boolean equals(final Object o) {
        // A snapshot compared with itself returns true at once, without reading any field.
        if (o == this) return true;
        if (!(o instanceof PaymentTradeSnapshot)) return false;
        final PaymentTradeSnapshot other = (PaymentTradeSnapshot) o;
        // Asking the other object's canEqual as well as checking instanceof means a subclass that
        // narrows canEqual is refused in both directions, which keeps equals symmetric.
        if (!other.canEqual(this)) return false;
        // The primitive flag is compared with !=, and each reference field after it is compared
        // null-safely: two nulls match, while a null against a value does not.
        if (this.isPlatformFree() != other.isPlatformFree()) return false;
        final Object this$inAccountUniId = this.getInAccountUniId();
        final Object other$inAccountUniId = other.getInAccountUniId();
        if (this$inAccountUniId == null ? other$inAccountUniId != null : !this$inAccountUniId.equals(other$inAccountUniId))
            return false;
        final Object this$lockAmount = this.getLockAmount();
        final Object other$lockAmount = other.getLockAmount();
        if (this$lockAmount == null ? other$lockAmount != null : !this$lockAmount.equals(other$lockAmount))
            return false;
        final Object this$platAmount = this.getPlatAmount();
        final Object other$platAmount = other.getPlatAmount();
        if (this$platAmount == null ? other$platAmount != null : !this$platAmount.equals(other$platAmount))
            return false;
        final Object this$platAccountUniId = this.getPlatAccountUniId();
        final Object other$platAccountUniId = other.getPlatAccountUniId();
        if (this$platAccountUniId == null ? other$platAccountUniId != null : !this$platAccountUniId.equals(other$platAccountUniId))
            return false;
        final Object this$sellFeePriority = this.getSellFeePriority();
        final Object other$sellFeePriority = other.getSellFeePriority();
        if (this$sellFeePriority == null ? other$sellFeePriority != null : !this$sellFeePriority.equals(other$sellFeePriority))
            return false;
        final Object this$comment = this.getComment();
        final Object other$comment = other.getComment();
        if (this$comment == null ? other$comment != null : !this$comment.equals(other$comment)) return false;
        final Object this$platformTransfer = this.getPlatformTransfer();
        final Object other$platformTransfer = other.getPlatformTransfer();
        // The nested transfer is compared through HuifuWalletTransferDto's own equals, which is
        // reference identity unless that class overrides it.
        if (this$platformTransfer == null ? other$platformTransfer != null : !this$platformTransfer.equals(other$platformTransfer))
            return false;
        return true;
    }

    /**
     * Returns true for this class and any subclass; a subclass that adds fields to equals can
     * override this to return false for plain snapshots.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof PaymentTradeSnapshot;
    }

    // hash
    @Override
    public int hashCode() {
        // Folds each field into the running result by multiplying by 59 and adding that field's
        // part, so the field order changes the result; int overflow wraps around and is harmless
        // here.
        final int PRIME = 59;
        int result = 1;
        // The flag adds 79 when true and 97 when false; for example, with platformFree true the
        // first step gives 1 * 59 + 79 = 138.
        result = result * PRIME + (this.isPlatformFree() ? 79 : 97);
        final Object $inAccountUniId = this.getInAccountUniId();
        // A null field adds a fixed 43, so nulls still move the hash. Every field folded in here
        // must also be compared in equals, or two equal snapshots could hash differently.
        result = result * PRIME + ($inAccountUniId == null ? 43 : $inAccountUniId.hashCode());
        final Object $lockAmount = this.getLockAmount();
        result = result * PRIME + ($lockAmount == null ? 43 : $lockAmount.hashCode());
        final Object $platAmount = this.getPlatAmount();
        result = result * PRIME + ($platAmount == null ? 43 : $platAmount.hashCode());
        final Object $platAccountUniId = this.getPlatAccountUniId();
        result = result * PRIME + ($platAccountUniId == null ? 43 : $platAccountUniId.hashCode());
        final Object $sellFeePriority = this.getSellFeePriority();
        result = result * PRIME + ($sellFeePriority == null ? 43 : $sellFeePriority.hashCode());
        final Object $comment = this.getComment();
        result = result * PRIME + ($comment == null ? 43 : $comment.hashCode());
        final Object $platformTransfer = this.getPlatformTransfer();
        result = result * PRIME + ($platformTransfer == null ? 43 : $platformTransfer.hashCode());
        return result;
    }
}
