package com.evtenix.mobile.model.local;

/**
 * A fee line of an order. OrderState keeps a list of them; no fee is added anywhere yet.
 */
public class StripeProductFee
{
}
