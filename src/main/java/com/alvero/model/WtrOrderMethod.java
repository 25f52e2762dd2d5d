package com.alvero.model;

/**
 * Ways a restaurant takes orders. Values are bits of a restaurant's supported_order_methods mask;
 * UNKNOWN is the empty mask.
 */
public enum WtrOrderMethod {
    ORDER_METHOD_UNKNOWN(0),
    ORDER_METHOD_DINE_IN(1),
    ORDER_METHOD_CARRYOUT(2),
    ORDER_METHOD_DELIVERY(4),
    ORDER_METHOD_BAR(8);

    private final int mValue;

    WtrOrderMethod(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
