/*
 * Holds a CreateTransferCommand together with the values worked out for the transfer it requests:
 * amount, the in and out account identifiers and wallets, a remark, a trade type, and whether and
 * how much to lock. create starts a snapshot that holds only the command, and every other field
 * stays null or false until its setter runs, so callers fill the rest in afterwards. Unlike
 * PaymentTradeSnapshot, the setters return nothing and cannot be chained. equals, hashCode and
 * toString cover all ten fields, the command included.
 */
package com.alneza.service.payments.snapshots;

import com.alneza.service.payments.commands.CreateTransferCommand;

import java.io.Serializable;

/**
 * {@link com.alneza.service.payments.commands.CreateTransferCommand}
 * 创建转账指令对应的快照信息
 *
 */

public class PaymentTransferSnapshot implements Serializable {

    /**
     * Because the class is Serializable, Java serialization of a snapshot also writes this
     * command, so the command must itself be serializable. It also takes part in equals and
     * hashCode, so two snapshots with the same values but unequal commands are unequal.
     */
    private CreateTransferCommand command;

    // 待创建转账金额
    private String platAmount;
    // 入账账户编号
    private String inAccountUniId;
    // 入账账户钱包
    private String inWalletAccountNo;
    // 出账账户编号
    private String platAccountUniId;
    // 出账账户钱包
    private String platWalletAccountNo;
    // 备注
    private String comment;
    // 交易类型
    private String tradeType;
    // 是否需要转账时同时冻结金额
    private boolean needLockAmount;

    // 冻结金额
    private String lockAmount;

    // init
    public static PaymentTransferSnapshot create(CreateTransferCommand command) {
        // There is no null check, so create(null) returns a snapshot whose getCommand is null.
        // Such a snapshot still compares and hashes, with 43 added in place of the command's hash.
        PaymentTransferSnapshot snapshot = new PaymentTransferSnapshot();
        snapshot.setCommand(command);
        return snapshot;
    }

    // getter
    public CreateTransferCommand getCommand() {
        // Returns the command reference given to create or setCommand, not a copy, so changes made
        // to it also show up in this snapshot's equals and hashCode.
        return command;
    }

    public String getPlatAmount() {
        return platAmount;
    }

    public String getInAccountUniId() {
        return inAccountUniId;
    }

    public String getInWalletAccountNo() {
        return inWalletAccountNo;
    }

    public String getPlatAccountUniId() {
        return platAccountUniId;
    }

    public String getPlatWalletAccountNo() {
        return platWalletAccountNo;
    }

    public String getComment() {
        return comment;
    }

    public String getTradeType() {
        return tradeType;
    }

    /**
     * needLockAmount and lockAmount are set by separate setters and are not checked against each
     * other here. A false flag can sit beside a non-null lockAmount, so readers should decide
     * which of the two they rely on.
     */
    public boolean isNeedLockAmount() {
        return needLockAmount;
    }

    public String getLockAmount() {
        return lockAmount;
    }

    /**
     * Setters return void and do no validation, so any string, whether null or empty, is stored
     * exactly as given.
     */
    public void setCommand(final CreateTransferCommand command) {
        this.command = command;
    }

    public void setPlatAmount(final String platAmount) {
        this.platAmount = platAmount;
    }

    public void setInAccountUniId(final String inAccountUniId) {
        this.inAccountUniId = inAccountUniId;
    }

    public void setInWalletAccountNo(final String inWalletAccountNo) {
        this.inWalletAccountNo = inWalletAccountNo;
    }

    public void setPlatAccountUniId(final String platAccountUniId) {
        this.platAccountUniId = platAccountUniId;
    }

    public void setPlatWalletAccountNo(final String platWalletAccountNo) {
        this.platWalletAccountNo = platWalletAccountNo;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }

    public void setTradeType(final String tradeType) {
        this.tradeType = tradeType;
    }

    public void setNeedLockAmount(final boolean needLockAmount) {
        this.needLockAmount = needLockAmount;
    }

    public void setLockAmount(final String lockAmount) {
        this.lockAmount = lockAmount;
    }

    // equals
    @Override
    public boolean equals(final Object o) {
        // A snapshot compared with itself returns true at once, before any field is read.
        if (o == this) return true;
        if (!(o instanceof PaymentTransferSnapshot)) return false;
        final PaymentTransferSnapshot other = (PaymentTransferSnapshot) o;
        // Checking the other object's canEqual as well as instanceof keeps equals symmetric when a
        // subclass overrides canEqual to refuse plain snapshots.
        if (!other.canEqual(this)) return false;
        // The command is compared through CreateTransferCommand's own equals, which is reference
        // identity unless that class overrides it.
        final Object this$command = this.getCommand();
        final Object other$command = other.getCommand();
        if (this$command == null ? other$command != null : !this$command.equals(other$command)) return false;
        final Object this$platAmount = this.getPlatAmount();
        final Object other$platAmount = other.getPlatAmount();
        if (this$platAmount == null ? other$platAmount != null : !this$platAmount.equals(other$platAmount))
            return false;
        final Object this$inAccountUniId = this.getInAccountUniId();
        final Object other$inAccountUniId = other.getInAccountUniId();
        if (this$inAccountUniId == null ? other$inAccountUniId != null : !this$inAccountUniId.equals(other$inAccountUniId))
            return false;
        final Object this$inWalletAccountNo = this.getInWalletAccountNo();
        final Object other$inWalletAccountNo = other.getInWalletAccountNo();
        if (this$inWalletAccountNo == null ? other$inWalletAccountNo != null : !this$inWalletAccountNo.equals(other$inWalletAccountNo))
            return false;
        final Object this$platAccountUniId = this.getPlatAccountUniId();
        final Object other$platAccountUniId = other.getPlatAccountUniId();
        if (this$platAccountUniId == null ? other$platAccountUniId != null : !this$platAccountUniId.equals(other$platAccountUniId))
            return false;
        final Object this$platWalletAccountNo = this.getPlatWalletAccountNo();
        final Object other$platWalletAccountNo = other.getPlatWalletAccountNo();
        if (this$platWalletAccountNo == null ? other$platWalletAccountNo != null : !this$platWalletAccountNo.equals(other$platWalletAccountNo))
            return false;
        final Object this$comment = this.getComment();
        final Object other$comment = other.getComment();
        if (this$comment == null ? other$comment != null : !this$comment.equals(other$comment)) return false;
        final Object this$tradeType = this.getTradeType();
        final Object other$tradeType = other.getTradeType();
        if (this$tradeType == null ? other$tradeType != null : !this$tradeType.equals(other$tradeType)) return false;
        // The primitive flag is compared with != between the reference fields, in declaration
        // order; two null reference fields count as equal, while a null against a value does not.
        if (this.isNeedLockAmount() != other.isNeedLockAmount()) return false;
        final Object this$lockAmount = this.getLockAmount();
        final Object other$lockAmount = other.getLockAmount();
        if (this$lockAmount == null ? other$lockAmount != null : !this$lockAmount.equals(other$lockAmount))
            return false;
        return true;
    }

    /**
     * Returns true for this class and any subclass, so a subclass that adds fields to equals needs
     * to override this as well.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof PaymentTransferSnapshot;
    }

    // hashCode
    @Override
    public int hashCode() {
        // Starts at 1 and, for each field in declaration order, multiplies by 59 and adds that
        // field's part. The same ten fields as in equals are used, so equal snapshots always hash
        // alike.
        final int PRIME = 59;
        int result = 1;
        final Object $command = this.getCommand();
        // A null field adds 43; for example, a snapshot made by create(null) gets 1 * 59 + 43 =
        // 102 after this first step.
        result = result * PRIME + ($command == null ? 43 : $command.hashCode());
        final Object $platAmount = this.getPlatAmount();
        result = result * PRIME + ($platAmount == null ? 43 : $platAmount.hashCode());
        final Object $inAccountUniId = this.getInAccountUniId();
        result = result * PRIME + ($inAccountUniId == null ? 43 : $inAccountUniId.hashCode());
        final Object $inWalletAccountNo = this.getInWalletAccountNo();
        result = result * PRIME + ($inWalletAccountNo == null ? 43 : $inWalletAccountNo.hashCode());
        final Object $platAccountUniId = this.getPlatAccountUniId();
        result = result * PRIME + ($platAccountUniId == null ? 43 : $platAccountUniId.hashCode());
        final Object $platWalletAccountNo = this.getPlatWalletAccountNo();
        result = result * PRIME + ($platWalletAccountNo == null ? 43 : $platWalletAccountNo.hashCode());
        final Object $comment = this.getComment();
        result = result * PRIME + ($comment == null ? 43 : $comment.hashCode());
        final Object $tradeType = this.getTradeType();
        result = result * PRIME + ($tradeType == null ? 43 : $tradeType.hashCode());
        // The flag adds 79 when true and 97 when false; if a result of 102 from the steps before
        // is carried in with a false flag, the step would give 102 * 59 + 97 = 6115.
        result = result * PRIME + (this.isNeedLockAmount() ? 79 : 97);
        final Object $lockAmount = this.getLockAmount();
        result = result * PRIME + ($lockAmount == null ? 43 : $lockAmount.hashCode());
        return result;
    }

    // toString
    @Override
    public String toString() {
        // Prints all ten fields, the command through its own toString, and nulls as the text null;
        // the amounts and account identifiers appear unmasked in the output.
        return "PaymentTransferSnapshot(command=" + this.getCommand() + ", platAmount=" + this.getPlatAmount() + ", inAccountUniId=" + this.getInAccountUniId() + ", inWalletAccountNo=" + this.getInWalletAccountNo() + ", platAccountUniId=" + this.getPlatAccountUniId() + ", platWalletAccountNo=" + this.getPlatWalletAccountNo() + ", comment=" + this.getComment() + ", tradeType=" + this.getTradeType() + ", needLockAmount=" + this.isNeedLockAmount() + ", lockAmount=" + this.getLockAmount() + ")";
    }
}
