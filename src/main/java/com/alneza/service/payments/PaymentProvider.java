/*
 * Declares what a payment channel implementation offers: transfers built from a
 * CreateTransferCommand returning a PaymentCommandResult, completion handling from a
 * DonePaymentCommand, optionally with order snapshots, and a platform transfer for one order.
 */
package com.alneza.service.payments;

import com.alneza.service.payments.commands.CreateTransferCommand;
import com.alneza.service.payments.commands.DonePaymentCommand;
import com.alneza.service.payments.results.PaymentCommandResult;
import com.alneza.service.payments.snapshots.PaymentTradeSnapshot;

import java.util.Collection;

public interface PaymentProvider {

    PaymentCommandResult offlinePayPlatTransfer(CreateTransferCommand command);

    PaymentCommandResult transfer(CreateTransferCommand command);

    String getChannelName();

    void done(DonePaymentCommand command);

    void done(DonePaymentCommand command, Collection<PaymentTradeSnapshot> orders);

    void doForPlatformTransfer(PaymentTradeSnapshot order);
}
