package com.evtenix.mobile.model.local;

import java.util.Objects;

/**
 * A tax line of an order: its name and amount in cents. Two taxes are equal when both match.
 */
public class StripeProductTax
{
    private String name;
    private double price;

    public StripeProductTax(String name, double price)
    {
        this.name = name;
        this.price = price;
    }

    public String getName() { return this.name; }
    public double getPrice() { return this.price; }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        StripeProductTax other = (StripeProductTax) o;
        return Double.compare(this.price, other.price) == 0 && Objects.equals(this.name, other.name);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(this.name, this.price);
    }
}
