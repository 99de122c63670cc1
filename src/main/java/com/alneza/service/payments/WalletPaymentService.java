/*
 * Declares two boolean-returning dispatch entry points, one for creating a payment and one for
 * replenishing an order's platform fee.
 */
package com.alneza.service.payments;

import com.alneza.service.payments.commands.CreatePaymentCommand;
import com.alneza.service.payments.commands.ReplenishOrderPlatformFeeCommand;

public interface WalletPaymentService {

    boolean dispatch(CreatePaymentCommand command);


    boolean dispatch(ReplenishOrderPlatformFeeCommand command);

}
