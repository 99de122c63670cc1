/*
 * Common supertype for the payment command classes; it declares no members.
 */
package com.alneza.service.payments.commands;

public abstract class CommandAbstract {
}
